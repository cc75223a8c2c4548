// Stand-in for the showcase-view library's GuideView (and its Builder), written for this project.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

/**
 * A dark translucent overlay on the activity's decor view that leaves the target uncovered and
 * shows a title and a content text beside it (below, or above when there is no room below).
 * With no target, the text is centred on the screen and any touch counts as outside.
 */
public class GuideView extends FrameLayout {

    private final View target;
    private final Gravity gravity;
    private final DismissType dismissType;
    private final GuideListener listener;
    private final LinearLayout box;
    private final Rect targetRect = new Rect();
    private final Paint shade = new Paint();
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int margin;

    private GuideView(Context context, Builder b) {
        super(context);
        target = b.targetView;
        gravity = b.gravity;
        dismissType = b.dismissType;
        listener = b.guideListener;
        margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        shade.setColor(0xB3000000);
        outline.setStyle(Paint.Style.STROKE);
        outline.setColor(Color.WHITE);
        outline.setStrokeWidth(margin / 4f);
        setWillNotDraw(false);
        setClickable(true);

        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(margin, margin, margin, margin);
        box.addView(text(context, b.title, b.titleTextSize, Typeface.BOLD));
        box.addView(text(context, b.contentText, b.contentTextSize, Typeface.NORMAL));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        addView(box, lp);
    }

    private static TextView text(Context context, String s, int sizeSp, int style) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextColor(Color.BLACK);
        tv.setTypeface(null, style);
        if (sizeSp > 0) tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        if (s == null || s.isEmpty()) tv.setVisibility(GONE);
        return tv;
    }

    /** Adds the overlay over the whole decor view of the activity behind the builder's context. */
    public void show() {
        // The library's show() adds the view to the activity's decor and fades it in. This stub
        // adds it with no animation and silently skips a context that is not an activity, or an
        // overlay already added, where adding again would throw.
        Context c = getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        if (!(c instanceof Activity) || getParent() != null) return;
        ViewGroup decor = (ViewGroup) ((Activity) c).getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Re-reads the target's position and lays the text out again. */
    public void updateGuideViewLocation() {
        readTargetRect();
        requestLayout();
        invalidate();
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
        // A missing target cannot be reported (callers read its id), so the tour just ends.
        if (listener != null && target != null) listener.onDismiss(target);
    }

    private void readTargetRect() {
        if (target == null) { targetRect.setEmpty(); return; }
        int[] mine = new int[2], its = new int[2];
        getLocationOnScreen(mine);
        target.getLocationOnScreen(its);
        int left = its[0] - mine[0], top = its[1] - mine[1];
        targetRect.set(left, top, left + target.getWidth(), top + target.getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        readTargetRect();
        int width = r - l, height = b - t;
        int w = box.getMeasuredWidth(), h = box.getMeasuredHeight();
        int x, y;
        if (targetRect.isEmpty()) {
            x = (width - w) / 2;
            y = (height - h) / 2;
        } else {
            x = gravity == Gravity.center ? targetRect.centerX() - w / 2 : targetRect.left;
            y = targetRect.bottom + margin + h <= height ? targetRect.bottom + margin : targetRect.top - margin - h;
        }
        x = Math.max(margin, Math.min(x, width - w - margin));
        y = Math.max(0, Math.min(y, height - h));
        box.layout(x, y, x + w, y + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (targetRect.isEmpty()) { canvas.drawRect(0, 0, w, h, shade); return; }
        Rect r = targetRect;
        canvas.drawRect(0, 0, w, r.top, shade);
        canvas.drawRect(0, r.bottom, w, h, shade);
        canvas.drawRect(0, r.top, r.left, r.bottom, shade);
        canvas.drawRect(r.right, r.top, w, r.bottom, shade);
        canvas.drawRect(r, outline);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean inside = targetRect.contains((int) event.getX(), (int) event.getY());
            if (dismissType == DismissType.anywhere || (dismissType == DismissType.targetView) == inside) dismiss();
        }
        return true;
    }

    public static class Builder {
        private final Context context;
        private View targetView;
        private String title, contentText;
        private int titleTextSize, contentTextSize;
        private Gravity gravity = Gravity.auto;
        private DismissType dismissType = DismissType.outside;
        private GuideListener guideListener;

        public Builder(Context context) { this.context = context; }

        public Builder setTargetView(View view) { targetView = view; return this; }
        public Builder setTitle(String title) { this.title = title; return this; }
        public Builder setContentText(String text) { contentText = text; return this; }
        public Builder setTitleTextSize(int sizeSp) { titleTextSize = sizeSp; return this; }
        public Builder setContentTextSize(int sizeSp) { contentTextSize = sizeSp; return this; }
        public Builder setGravity(Gravity gravity) { this.gravity = gravity; return this; }
        public Builder setDismissType(DismissType type) { dismissType = type; return this; }
        public Builder setGuideListener(GuideListener listener) { guideListener = listener; return this; }

        public GuideView build() { return new GuideView(context, this); }
    }
}
