/*
 * Stand-in for the DiscreteScrollView library (not served): wraps an adapter so that its items
 * repeat without end in both directions. Adapter positions are virtual; getRealPosition maps one
 * back to the wrapped list and getClosestPosition finds the virtual position of a list index
 * nearest the picker's current item.
 */
package com.yarolegovich.discretescrollview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private static final int CENTER = Integer.MAX_VALUE / 2;

    private final RecyclerView.Adapter<T> wrapped;
    private RecyclerView recyclerView;

    private InfiniteScrollAdapter(RecyclerView.Adapter<T> wrapped) {
        this.wrapped = wrapped;
    }

    public static <T extends RecyclerView.ViewHolder> InfiniteScrollAdapter<T> wrap(RecyclerView.Adapter<T> adapter) {
        return new InfiniteScrollAdapter<>(adapter);
    }

    public int getRealPosition(int position) {
        return Math.floorMod(position - CENTER, wrapped.getItemCount());
    }

    public int getClosestPosition(int realPosition) {
        int size = wrapped.getItemCount();
        int current = CENTER;
        if (recyclerView instanceof DiscreteScrollView && ((DiscreteScrollView) recyclerView).getCurrentItem() != RecyclerView.NO_POSITION) {
            current = ((DiscreteScrollView) recyclerView).getCurrentItem();
        }
        int candidate = current - getRealPosition(current) + realPosition;
        if (candidate - current > size / 2) candidate -= size;
        else if (current - candidate > size / 2) candidate += size;
        return candidate;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        wrapped.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        wrapped.onBindViewHolder(holder, getRealPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(getRealPosition(position));
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount() == 0 ? 0 : Integer.MAX_VALUE;
    }
}
