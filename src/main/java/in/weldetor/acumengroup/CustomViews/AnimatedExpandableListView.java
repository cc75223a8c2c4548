package in.weldetor.acumengroup.CustomViews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose groups can slide open and shut. While a group animates, its adapter
 * reports one child: a container holding the real child views, whose height is animated.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final long ANIMATION_DURATION = 300;

    private AnimatedExpandableListAdapter mAdapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Animation is only available with an AnimatedExpandableListAdapter.
     */
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter instanceof AnimatedExpandableListAdapter
                ? (AnimatedExpandableListAdapter) adapter : null;
    }

    /**
     * Expands the group at once (listeners fire now), then slides its children open.
     */
    public boolean expandGroupWithAnimation(int groupPos) {
        if (isGroupExpanded(groupPos) || !canAnimate(groupPos)) {
            return expandGroup(groupPos);
        }
        mAdapter.startAnimation(groupPos, 0f);
        boolean expanded = expandGroup(groupPos);
        startHeightAnimation(groupPos, true);
        return expanded;
    }

    /**
     * Slides the children of the group shut, then collapses it.
     */
    public boolean collapseGroupWithAnimation(int groupPos) {
        if (!isGroupExpanded(groupPos) || !canAnimate(groupPos)) {
            return collapseGroup(groupPos);
        }
        mAdapter.startAnimation(groupPos, 1f);
        mAdapter.notifyDataSetChanged();
        startHeightAnimation(groupPos, false);
        return true;
    }

    /**
     * True when the group has children, is not animating, and its first child row is on screen.
     */
    private boolean canAnimate(int groupPos) {
        if (mAdapter == null || mAdapter.mStates.get(groupPos) != null
                || mAdapter.getRealChildrenCount(groupPos) == 0) {
            return false;
        }
        int flatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
        return flatPos >= getFirstVisiblePosition() && flatPos < getLastVisiblePosition();
    }

    private void startHeightAnimation(final int groupPos, final boolean expand) {
        final AnimatedExpandableListAdapter adapter = mAdapter;
        final AnimationState state = adapter.mStates.get(groupPos);
        ValueAnimator animator = expand ? ValueAnimator.ofFloat(0f, 1f) : ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                state.fraction = (Float) animation.getAnimatedValue();
                if (state.dummy != null) {
                    state.dummy.requestLayout();
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                adapter.mStates.remove(groupPos);
                // After setAdapter with a new adapter, the old one is only refreshed.
                if (expand || adapter != mAdapter || !collapseGroup(groupPos)) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        animator.start();
    }

    /** Progress of one animating group, read by its dummy view. */
    private static class AnimationState {
        float fraction;
        DummyView dummy;
    }

    /**
     * Stacks the real child views and shows the animated fraction of their total height,
     * clipping the rest. The total is capped at the list height.
     */
    private static class DummyView extends ViewGroup {

        AnimationState state;

        DummyView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int childWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? widthMeasureSpec : MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int total = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                int childHeightSpec = lp != null && lp.height > 0
                        ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                child.measure(childWidthSpec, childHeightSpec);
                total += child.getMeasuredHeight();
            }
            if (getParent() instanceof View && ((View) getParent()).getHeight() > 0) {
                total = Math.min(total, ((View) getParent()).getHeight());
            }
            float fraction = state != null ? state.fraction : 1f;
            setMeasuredDimension(width, Math.round(total * fraction));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int top = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
                top += child.getMeasuredHeight();
            }
        }
    }

    /**
     * Adapter for AnimatedExpandableListView. Subclasses give their children through
     * getRealChildView and getRealChildrenCount.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        private final SparseArray<AnimationState> mStates = new SparseArray<>();

        public abstract View getRealChildView(int groupPosition, int childPosition,
                                              boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        private void startAnimation(int groupPosition, float fraction) {
            AnimationState state = new AnimationState();
            state.fraction = fraction;
            mStates.put(groupPosition, state);
        }

        /**
         * Real children use type 0; the dummy of an animating group has type 1, so the list
         * never recycles one into the other.
         */
        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return mStates.get(groupPosition) != null ? 1 : 0;
        }

        @Override
        public int getChildTypeCount() {
            return 2;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return mStates.get(groupPosition) != null ? 1 : getRealChildrenCount(groupPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            AnimationState state = mStates.get(groupPosition);
            if (state == null) {
                return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }
            DummyView dummy = convertView instanceof DummyView
                    ? (DummyView) convertView : new DummyView(parent.getContext());
            dummy.removeAllViews();
            // Swallows taps, so a sliding row is not taken as a click on the first child.
            dummy.setClickable(true);
            dummy.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int count = getRealChildrenCount(groupPosition);
            for (int i = 0; i < count; i++) {
                dummy.addView(getRealChildView(groupPosition, i, i == count - 1, null, dummy));
            }
            dummy.state = state;
            state.dummy = dummy;
            return dummy;
        }
    }
}
