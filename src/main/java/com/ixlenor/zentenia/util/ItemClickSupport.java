/*
 * Attaches one shared click listener to each item view as the RecyclerView attaches it. A click
 * calls whatever OnItemClickListener is set at that moment, so the listener can be set or replaced
 * any time after addTo.
 */
package com.ixlenor.zentenia.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds item clicks to a RecyclerView: every attached item view reports its adapter position.
 */
public class ItemClickSupport {
	private final RecyclerView mRecyclerView;
	private OnItemClickListener mListener;

	private final View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mListener != null) {
				// The position is looked up at click time, so it follows inserts and moves; it is
				// RecyclerView.NO_POSITION (-1) when the view has no adapter position.
				mListener.onItemClicked(mRecyclerView, mRecyclerView.getChildAdapterPosition(v), v);
			}
		}
	};

	private ItemClickSupport(RecyclerView recyclerView) {
		mRecyclerView = recyclerView;
		recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View view) {
				view.setOnClickListener(mOnClick);
			}

			@Override
			public void onChildViewDetachedFromWindow(View view) {
			}
		});
	}

	public static ItemClickSupport addTo(RecyclerView view) {
		return new ItemClickSupport(view);
	}

	public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
		return this;
	}

	public interface OnItemClickListener {
		void onItemClicked(RecyclerView recyclerView, int position, View v);
	}
}
