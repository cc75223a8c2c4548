// Stand-in for the showcase-view library's GuideListener, written for this project.
package smartdevelop.ir.eram.showcaseviewlib.listener;

import android.view.View;

public interface GuideListener {
    /** Called after the overlay is removed, with the view it pointed at. */
    void onDismiss(View view);
}
