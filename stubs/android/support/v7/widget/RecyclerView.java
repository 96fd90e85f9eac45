/*
 * Stand-in for the support library's RecyclerView (android.support.v7.widget), which no registry
 * serves. A real, simple list: it creates and binds a view holder for every item of its adapter,
 * lays the items out one after another along its LinearLayoutManager's orientation with the
 * offsets of its item decorations, draws the decorations and scrolls by touch. It does not recycle
 * views. Only the members the app calls are here.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private final List<ItemDecoration> mDecorations = new ArrayList<ItemDecoration>();
    private final List<ViewHolder> mHolders = new ArrayList<ViewHolder>();
    private final State mState = new State();
    private final Rect mTmpRect = new Rect();
    private final int mTouchSlop;
    private int mContentExtent;
    private float mLastTouch;
    private boolean mDragging;

    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mObservers.remove(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mObservers.add(mObserver);
        }
        scrollTo(0, 0);
        rebuild();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        mDecorations.add(decoration);
        requestLayout();
        invalidate();
    }

    private boolean isVertical() {
        return !(mLayout instanceof LinearLayoutManager)
                || ((LinearLayoutManager) mLayout).getOrientation() == LinearLayoutManager.VERTICAL;
    }

    /** Makes and binds one holder per item, in order. */
    @SuppressWarnings("unchecked")
    private void rebuild() {
        removeAllViews();
        mHolders.clear();
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            int type = mAdapter.getItemViewType(i);
            ViewHolder holder = mAdapter.onCreateViewHolder(this, type);
            holder.mItemViewType = type;
            holder.mPosition = i;
            holder.mItemId = mAdapter.getItemId(i);
            mAdapter.onBindViewHolder(holder, i);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            LayoutParams rlp = lp instanceof LayoutParams ? (LayoutParams) lp
                    : lp == null ? generateDefaultLayoutParams() : new LayoutParams(lp);
            rlp.mViewHolder = holder;
            if (holder.itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
            }
            addViewInLayout(holder.itemView, -1, rlp, true);
            mHolders.add(holder);
        }
        requestLayout();
        invalidate();
    }

    public int getChildAdapterPosition(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return lp instanceof LayoutParams && ((LayoutParams) lp).mViewHolder != null
                ? ((LayoutParams) lp).mViewHolder.mPosition : NO_POSITION;
    }

    private void offsets(View child, Rect out) {
        out.set(0, 0, 0, 0);
        Rect r = new Rect();
        for (ItemDecoration d : mDecorations) {
            r.set(0, 0, 0, 0);
            d.getItemOffsets(r, child, this, mState);
            out.left += r.left;
            out.top += r.top;
            out.right += r.right;
            out.bottom += r.bottom;
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean vertical = isVertical();
        int pad = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int along = pad;
        int across = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            offsets(child, mTmpRect);
            int hUsed = getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + mTmpRect.left + mTmpRect.right;
            int vUsed = getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + mTmpRect.top + mTmpRect.bottom;
            int cw = vertical ? getChildMeasureSpec(widthSpec, hUsed, lp.width)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int ch = vertical ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : getChildMeasureSpec(heightSpec, vUsed, lp.height);
            if (!vertical && lp.width >= 0) {
                cw = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            }
            if (vertical && lp.height >= 0) {
                ch = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            }
            child.measure(cw, ch);
            if (vertical) {
                along += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + mTmpRect.top + mTmpRect.bottom;
                across = Math.max(across, child.getMeasuredWidth() + hUsed);
            } else {
                along += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + mTmpRect.left + mTmpRect.right;
                across = Math.max(across, child.getMeasuredHeight() + vUsed);
            }
        }
        mContentExtent = along;
        int w = resolveSize(vertical ? across : along, widthSpec);
        int h = resolveSize(vertical ? along : across, heightSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = isVertical();
        int pos = vertical ? getPaddingTop() : getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            offsets(child, mTmpRect);
            if (vertical) {
                int left = getPaddingLeft() + lp.leftMargin + mTmpRect.left;
                int top = pos + lp.topMargin + mTmpRect.top;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                pos = top + child.getMeasuredHeight() + lp.bottomMargin + mTmpRect.bottom;
            } else {
                int top = getPaddingTop() + lp.topMargin + mTmpRect.top;
                int left = pos + lp.leftMargin + mTmpRect.left;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                pos = left + child.getMeasuredWidth() + lp.rightMargin + mTmpRect.right;
            }
        }
        clampScroll();
    }

    private int maxScroll() {
        int size = isVertical() ? getHeight() : getWidth();
        return Math.max(0, mContentExtent - size);
    }

    private void clampScroll() {
        if (isVertical()) {
            scrollTo(0, Math.max(0, Math.min(getScrollY(), maxScroll())));
        } else {
            scrollTo(Math.max(0, Math.min(getScrollX(), maxScroll())), 0);
        }
    }

    public void scrollToPosition(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        View child = getChildAt(position);
        if (isVertical()) {
            scrollTo(0, Math.max(0, Math.min(child.getTop() - getPaddingTop(), maxScroll())));
        } else {
            scrollTo(Math.max(0, Math.min(child.getLeft() - getPaddingLeft(), maxScroll())), 0);
        }
    }

    public void smoothScrollToPosition(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                scrollToPosition(position);
            }
        });
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return isVertical() && (direction < 0 ? getScrollY() > 0 : getScrollY() < maxScroll());
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return !isVertical() && (direction < 0 ? getScrollX() > 0 : getScrollX() < maxScroll());
    }

    private float coord(MotionEvent e) {
        return isVertical() ? e.getY() : e.getX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouch = coord(e);
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(coord(e) - mLastTouch) > mTouchSlop && maxScroll() > 0) {
                    mDragging = true;
                    mLastTouch = coord(e);
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouch = coord(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (mLastTouch - coord(e));
                mLastTouch = coord(e);
                if (isVertical()) {
                    scrollTo(0, Math.max(0, Math.min(getScrollY() + delta, maxScroll())));
                } else {
                    scrollTo(Math.max(0, Math.min(getScrollX() + delta, maxScroll())), 0);
                }
                return true;
            default:
                mDragging = false;
                return true;
        }
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration d : mDecorations) {
            d.onDraw(c, this, mState);
        }
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        for (ItemDecoration d : mDecorations) {
            d.onDrawOver(c, this, mState);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return isVertical() ? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    // ------------------------------------------------------------------ nested types

    /** Makes, binds and counts the items of the list, and tells the list when they change. */
    public abstract static class Adapter<VH extends ViewHolder> {

        final List<AdapterDataObserver> mObservers = new ArrayList<AdapterDataObserver>();
        private boolean mHasStableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public void setHasStableIds(boolean hasStableIds) {
            mHasStableIds = hasStableIds;
        }

        public final boolean hasStableIds() {
            return mHasStableIds;
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver o : new ArrayList<AdapterDataObserver>(mObservers)) {
                o.onChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }
    }

    abstract static class AdapterDataObserver {
        public abstract void onChanged();
    }

    /** One item's view and where it stands in the adapter. */
    public abstract static class ViewHolder {

        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType;
        long mItemId = NO_ID;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mPosition;
        }

        public final int getLayoutPosition() {
            return mPosition;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }

        public final long getItemId() {
            return mItemId;
        }
    }

    /** How the items are placed; the list knows only LinearLayoutManager. */
    public abstract static class LayoutManager {
    }

    /** Draws around the items and gives each its offsets. */
    public abstract static class ItemDecoration {

        public void onDraw(Canvas c, RecyclerView parent, State state) {
            onDraw(c, parent);
        }

        @Deprecated
        public void onDraw(Canvas c, RecyclerView parent) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
            onDrawOver(c, parent);
        }

        @Deprecated
        public void onDrawOver(Canvas c, RecyclerView parent) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    /** The list's state handed to decorations. */
    public static class State {
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        ViewHolder mViewHolder;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
