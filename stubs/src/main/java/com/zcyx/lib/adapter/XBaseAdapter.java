// Stand-in for com.zcyx.lib (a private utility library), written from the app's callers.
package com.zcyx.lib.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over datas: each row inflates getLayout(position) once, then bindData fills it. */
public abstract class XBaseAdapter<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> datas = new ArrayList<T>();

	public XBaseAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public XBaseAdapter(Context context, List<T> datas) {
		this(context);
		addDatas(datas);
	}

	protected abstract int getLayout(int position);

	protected abstract void bindData(T item, int position, ViewModel vm);

	/** Called once for each new row view. */
	protected void initContentView(ViewModel vm) {
	}

	public void setDatas(List<T> datas) {
		setDatas(datas, true);
	}

	public void setDatas(List<T> datas, boolean isNotify) {
		this.datas.clear();
		if (datas != null)
			this.datas.addAll(datas);
		if (isNotify)
			notifyDataSetChanged();
	}

	public void addData(T item) {
		datas.add(item);
	}

	public void addDatas(List<T> items) {
		if (items != null)
			datas.addAll(items);
	}

	public List<T> getDatas() {
		return datas;
	}

	public void clear() {
		datas.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewModel vm;
		if (convertView == null) {
			vm = new ViewModel(inflater.inflate(getLayout(position), parent, false));
			vm.view.setTag(vm);
			initContentView(vm);
		} else {
			vm = (ViewModel) convertView.getTag();
		}
		bindData(getItem(position), position, vm);
		return vm.view;
	}

	/** One row: its view and the child views looked up in it so far. */
	public class ViewModel {
		private final View view;
		private final SparseArray<View> views = new SparseArray<View>();

		ViewModel(View view) {
			this.view = view;
		}

		public View getView() {
			return view;
		}

		public <V extends View> V getViewForRes(int id, Class<V> cls) {
			View v = views.get(id);
			if (v == null) {
				v = view.findViewById(id);
				views.put(id, v);
			}
			return cls.cast(v);
		}

		public TextView getViewForResTv(int id) {
			return getViewForRes(id, TextView.class);
		}

		public ImageView getViewForResIv(int id) {
			return getViewForRes(id, ImageView.class);
		}
	}
}
