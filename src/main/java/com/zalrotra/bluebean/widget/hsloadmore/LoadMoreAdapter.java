/*
 * Adapts a list to a RecyclerView and adds one extra row at the end, the load-more bar taken from
 * a LoadMoreRecyclerView. Positions 0 to size-1 are items of view type 1, created and bound by the
 * subclass. Position size is the footer, view type 2, which is never bound. A null list counts as
 * empty, which leaves only the footer.
 */
package com.zalrotra.bluebean.widget.hsloadmore;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class LoadMoreAdapter<T, Y extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> items;

    private View loadMoreBar;

    /**
     * The bar is fetched once here, so the recycler view must exist first, and every footer holder
     * wraps that same view.
     */
    public LoadMoreAdapter(List<T> items, LoadMoreRecyclerView loadMoreRecyclerView) {
        this.items = items;
        this.loadMoreBar = loadMoreRecyclerView.getLoadMoreBar();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder viewHolder;
        if (type == 1) {
            viewHolder = createItemViewHolder(viewGroup);
        } else if (type == 2) {
            if (loadMoreBar == null) {
                throw new RuntimeException("null loadmorebar");
            } else {
                viewHolder = new FooterViewHolder(loadMoreBar);
            }
        } else {
            throw new RuntimeException("There\u00a0is\u00a0no\u00a0type\u00a0that\u00a0matches\u00a0the\u00a0type\u00a0"
                    + type + "\u00a0+\u00a0make\u00a0sure\u00a0your\u00a0using\u00a0types\u00a0correctly");
        }
        return viewHolder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (!isFooterPosition(i)) { // 底部也会进这个方法
            // The holder came from createItemViewHolder, so that method must return a Y; otherwise
            // the subclass's bind fails with a ClassCastException.
            Y bodyViewHolder = (Y) viewHolder;
            T item = items.get(i);
            bindItemViewHolder(bodyViewHolder, item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            return 2;
        } else {
            return 1;
        }
    }

    public int getBasicItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemCount() {
        // One row more than the items, for the footer. For example, 5 items give 6 rows with the
        // footer at position 5, and an empty or null list still shows the footer.
        return getBasicItemCount() + 1;
    }

    private boolean isFooterPosition(int position) {
        int size = items == null ? 0 : items.size();
        return position == size;
    }

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup);

    protected abstract void bindItemViewHolder(Y holder, T item);

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        private FooterViewHolder(View view) {
            super(view);
        }
    }

}
