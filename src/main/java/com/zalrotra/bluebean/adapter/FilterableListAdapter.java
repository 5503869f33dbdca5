package com.zalrotra.bluebean.adapter;

import android.widget.BaseAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the full list and a filtered view of it. getCount and rows see only the filtered items.
 */
public abstract class FilterableListAdapter<T> extends BaseAdapter {

    protected List<T> allItems = new ArrayList<>();
    protected List<T> visibleItems = new ArrayList<T>();
    
    public void stringSet(CharSequence s) {
        filter.filter(s);
    }
    
    public void stringSet(String s) {
        filter.filter(s);
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    /**
     * Adding items resets the visible list to all items, dropping any active filter.
     */
    public void addItems(T... list) {
        if (list != null) {
            for (T t : list)
                allItems.add(t);
            visibleItems.clear();
            visibleItems.addAll(allItems);
        }
    }

    public void cleanItems() {
        allItems.clear();
        visibleItems.clear();
    }

    public List<T> getAllItems() {
        return allItems;
    }

    public List<T> getVisibleItems() {
        return visibleItems;
    }

    /**
     * Called once per item for each non-empty filter text.
     */
    protected abstract boolean matchesFilter(String filterText, T item);

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
        	
            String filterText = charSequence.toString();
            
            // Empty text shows every item again.
            if (filterText == null || filterText.isEmpty()) {
                FilterResults all = new FilterResults();
                all.values = new ArrayList<T>(allItems);
                all.count = allItems.size();
                return all;
            }

            List<T> filtered = new ArrayList<T>();
            for (T item : allItems) {
                if (matchesFilter(filterText, item))
                    filtered.add(item);
            }
            
            // The filtered items are returned in FilterResults and publishResults copies them
            // into the visible list before notifying.
            FilterResults results = new FilterResults();
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence s, FilterResults r) {
            if (r != null && r.values != null) {
                visibleItems.clear();
                visibleItems.addAll((List<T>) r.values);
            }
            if (visibleItems == null) 
                notifyDataSetInvalidated();
            else
                notifyDataSetChanged();
        }
    };
}
