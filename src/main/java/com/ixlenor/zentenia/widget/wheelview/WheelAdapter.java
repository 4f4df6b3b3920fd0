/*
 * Supplies wheel items as strings, with a count and a maximum length.
 */
package com.ixlenor.zentenia.widget.wheelview;

/**
 * 有元素，自带测量方式
 */
public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);

    int getMaximumLength();
}
