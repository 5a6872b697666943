/*
 * Stand-in for the DiscreteScrollView library (not served): a picker on RecyclerView. The item
 * nearest the centre snaps there and is the current item; listeners hear of each new current item
 * (after a drag, or after scrollToPosition / smoothScrollToPosition), and the transformer scales
 * the items by their distance from the centre. Only the members this app calls.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    private final List<OnItemChangedListener> listeners = new ArrayList<>();
    private final LinearLayoutManager layoutManager;
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private DiscreteScrollItemTransformer transformer;
    /**
     * Stays NO_POSITION until a drag settles or a scroll call runs, so listeners hear nothing at
     * first; the library's view also reports its first current item after its first layout.
     */
    private int currentItem = NO_POSITION;
    private boolean dragged;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_DRAGGING) {
                    dragged = true;
                } else if (newState == SCROLL_STATE_IDLE && dragged) {
                    dragged = false;
                    View centre = snapHelper.findSnapView(layoutManager);
                    if (centre != null) setCurrentItem(getChildAdapterPosition(centre));
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                transformItems();
            }
        });
    }

    public void setOrientation(DSVOrientation orientation) {
        layoutManager.setOrientation(orientation.recyclerOrientation);
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        listeners.add(listener);
    }

    /** The snap animation keeps RecyclerView's own timing; the value is accepted. */
    public void setItemTransitionTimeMillis(int millis) {
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.transformer = transformer;
    }

    /** A fling always ends on the item that the snap helper picks; the value is accepted. */
    public void setSlideOnFling(boolean slideOnFling) {
    }

    /**
     * Package-private here, where the library's getter is public; InfiniteScrollAdapter reads it
     * to find the virtual position nearest the centre.
     */
    int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void scrollToPosition(int position) {
        layoutManager.scrollToPositionWithOffset(position, 0);
        post(new CurrentItemSetter(position));
    }

    @Override
    public void smoothScrollToPosition(int position) {
        super.smoothScrollToPosition(position);
        post(new CurrentItemSetter(position));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        transformItems();
    }

    @SuppressWarnings("unchecked")
    private void setCurrentItem(int position) {
        if (position == NO_POSITION || position == currentItem) return;
        currentItem = position;
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        for (OnItemChangedListener listener : new ArrayList<>(listeners)) {
            listener.onCurrentItemChanged(holder, position);
        }
    }

    private void transformItems() {
        if (transformer == null) return;
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float width = Math.max(1, child.getWidth());
            float offset = ((child.getLeft() + child.getRight()) / 2f - centre) / width;
            transformer.transformItem(child, Math.max(-1f, Math.min(1f, offset)));
        }
    }

    private class CurrentItemSetter implements Runnable {
        private final int position;

        CurrentItemSetter(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            setCurrentItem(position);
        }
    }
}
