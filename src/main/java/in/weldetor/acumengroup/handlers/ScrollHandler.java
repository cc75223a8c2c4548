/*
 * Hides a bottom navigation bar while content scrolls down and shows it again on scroll up, as a
 * CoordinatorLayout behavior attached to that bar. The coordinator calls onStartNestedScroll to
 * ask whether to follow a scroll, then passes each delta to onNestedPreScroll before the scrolling
 * view uses it.
 */
package in.weldetor.acumengroup.handlers;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

//ScrollBehaviour for bottom navigation view
public class ScrollHandler extends CoordinatorLayout.Behavior<BottomNavigationView> {
    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull BottomNavigationView child, @NonNull View dependency) {
        return dependency instanceof FrameLayout;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull BottomNavigationView child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // This is an equality test, not a bit test, so a scroll whose axes also include horizontal
        // is not followed.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull BottomNavigationView child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Nothing is written to consumed, so the content still scrolls the full distance, and a
        // delta of zero leaves the bar where it is.
        if (dy < 0) { //scrolling up
            showBottomNavigationView(child);
        } else if (dy > 0) { //scrolling down
            hideBottomNavigationView(child);
        }
    }

    private void hideBottomNavigationView(BottomNavigationView view){
        // Shifting the bar down by its own height moves it fully below its laid-out position;
        // before layout getHeight is 0 and nothing moves.
        view.animate().translationY(view.getHeight());
    }

    private void showBottomNavigationView(BottomNavigationView view){
        view.animate().translationY(0);
    }
}
