/*
 * Generic wrapper carrying a list of T under the field subjects.
 */
package com.ixlenor.zentenia.bean;

import java.util.List;

public class ListRequestBean<T> {
    public List<T> subjects;
}
