/*
 * A tab item that inflates its own layout into this LinearLayout. It reads the tabTitle attribute,
 * scales the title view through LayoutUtils and shows the title. The attribute is read before
 * inflation and applied after the view lookup, so the title is set once at construction. A missing
 * attribute leaves the title null.
 */
package com.ixlenor.zentenia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.zcyx.lib.layout.LayoutUtils;

public class ZenteNiaTabItem extends LinearLayout {
    private String mTitle;

    private TextView tvTitle;

    public ZenteNiaTabItem(Context context) {
        this(context, null);
    }

    public ZenteNiaTabItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZenteNiaTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The title must be parsed first because mTitle is used at the end of the constructor.
        parseAttr(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.transport_tab_item, this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);

        // Scaling is applied before the text is set.
        LayoutUtils.rateScale(getContext(), tvTitle, true, true);

        tvTitle.setText(mTitle);
    }

    private void parseAttr(Context ctx, AttributeSet attrs) {
        TypedArray attr = ctx.obtainStyledAttributes(attrs, R.styleable.Transport_Item, 0, 0);
        if (attr != null) {
            mTitle = attr.getString(R.styleable.Transport_Item_tabTitle);
            // The TypedArray is recycled right after the single read and is not used again.
            attr.recycle();
        }
    }
}
