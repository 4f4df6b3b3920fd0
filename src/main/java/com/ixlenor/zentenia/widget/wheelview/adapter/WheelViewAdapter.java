package com.ixlenor.zentenia.widget.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter interface for WheelView
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Gets a View that displays the data at the specified position in the data set
     *
     * @param index        the item index
     * @param cachedView   the old view to reuse if possible
     * @param parent       the parent that this view will eventually be attached to
     * @return the wheel item View
     */
    public View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Gets a View that displays an empty wheel item placed before the first
     * or after the last wheel item.
     *
     * @param cachedView the old view to reuse if possible
     * @param parent     the parent that this view will eventually be attached to
     * @return the empty item View
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * Registers an observer on the adapter
     *
     * @param observer the object that gets notified when the adapter changes
     **/
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregisters an observer from the adapter
     *
     * @param observer the object to unregister
     **/
    public void unregisterDataSetObserver(DataSetObserver observer);
}
