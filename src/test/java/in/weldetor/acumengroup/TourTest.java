/*
 * Walks the first-start tour: after launchHome(), a GuideView overlay sits on the decor view, each
 * step's title must match the next expected one, and a tap at the centre moves on. After six steps
 * no overlay remains, and a second launch shows none.
 */
package in.weldetor.acumengroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.weldetor.acumengroup.activity.HomeActivity;

import org.junit.Test;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

public class TourTest extends AppHost {

    /**
     * Only direct children of the decor view are searched, which is where GuideView.show() adds
     * itself; null means no tour step is on screen.
     */
    private static GuideView guide(HomeActivity home) {
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) {
                return (GuideView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** A tap in the middle of the screen, away from every target of the tour. */
    private static void tapOutside(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Down and up share one timestamp, and the overlay acts on the up event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void tourStepsThroughBarBellAndSearchOnlyOnFirstStart() {
        HomeActivity home = launchHome();
        for (String title : new String[]{"Markets", "Research", "Trade now", "Reports", "Notifications", "Search"}) {
            GuideView step = guide(home);
            // The overlay's first child is its text box, and the box's first child is the title.
            assertEquals(title, ((TextView) ((ViewGroup) step.getChildAt(0)).getChildAt(0)).getText().toString());
            tapOutside(step);
        }
        assertNull(guide(home));

        assertNull(guide(launchHome()));
    }
}
