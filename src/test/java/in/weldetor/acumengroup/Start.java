/*
 * Launches HomeActivity with launchHome(), prints the fragment it shows, the top menu's left and
 * right titles, and the titles of the research, trade-now, report and drawer option lists. It then
 * renders the window into a bitmap and writes it out as PNG.
 */
package in.weldetor.acumengroup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import in.weldetor.acumengroup.activity.HomeActivity;
import in.weldetor.acumengroup.pojo.Option;
import in.weldetor.acumengroup.utils.Utils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): launches the app on Robolectric as a device would and saves a screenshot
 * of the screen it shows to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppHost {

    @Test
    public void start() throws Exception {
        HomeActivity home = launchHome();
        System.out.println("Screen: " + home.getClass().getSimpleName() + " showing "
                + HomeActivity.CURRENT_FRAGMENT.getClass().getSimpleName());
        System.out.println("Top menu: " + Utils.topMenu.getPosition_left().getTitle() + ", "
                + Utils.topMenu.getPosition_right().getTitle());
        System.out.println("Research tabs: " + titles(Utils.researchOptions(home)));
        System.out.println("Trade now tabs: " + titles(Utils.tradeOptions(home)));
        System.out.println("Reports tabs: " + titles(Utils.reportOptions(home)));
        System.out.println("Drawer: " + titles(Utils.drawerExpandMenu.getTabs()));

        View screen = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. At the qualifiers above (360 x 640 dp
        // at 2 px per dp), a full-screen window gives 720 x 1280 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing produces real pixels because of the native graphics mode set on the class.
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a missing target folder makes this
        // throw FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }

    private static List<String> titles(List<Option> options) {
        List<String> titles = new ArrayList<>();
        for (Option option : options) {
            titles.add(option.getTitle());
        }
        return titles;
    }
}
