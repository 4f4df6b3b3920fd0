/*
 * onCreate fills images by walking both public folders recursively, after an optional null camera
 * entry, and shows them in a grid through ImageLoader. onItemClick either returns the tapped path
 * through done or starts the camera. The camera's thumbnail comes back in onActivityResult, is
 * written as a JPEG into the cache folder and returned the same way. Every return from done is a
 * one-item list.
 */
package com.ixlenor.zentenia.activity.imgselector;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.ixlenor.zentenia.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Picks one image from the phone's Pictures and DCIM folders: a tap returns it. Extra "show_camera":
 * a first cell takes a photo. Returns RESULT_OK with the path in "select_result".
 */
public class MultiImageSelectorActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final int REQUEST_CAMERA = 100;
	// null stands for the camera cell
	private final ArrayList<String> images = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_selector);
		if (getIntent().getBooleanExtra("show_camera", false)) {
			// Added before any file, so the camera cell is always position 0.
			images.add(null);
		}
		// Pictures is scanned before DCIM, so its images come first, each folder in listFiles
		// order.
		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		XBaseTitle title = new XBaseTitle(this, findViewById(R.id.ilHeader));
		title.setArrayVisible(false);
		title.setName("选择图片");
		title.setSubmitBtnVisible(false);
		title.addOnTitleListener(new XBaseTitle.XTitleOnClickListener() {
			@Override
			public void onBackClicked() {
				finish();
			}

			@Override
			public void onNameClicked() {
			}

			@Override
			public void onSubmit() {
			}
		});
		// Each row is one third of the screen width tall, e.g. 1080 px wide gives 360 px rows; the
		// layout sets the column count.
		final int cell = getResources().getDisplayMetrics().widthPixels / 3;
		BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object getItem(int position) {
				return images.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// A recycled view is reused as is, and only a new ImageView gets the size and crop
				// settings. The cast expects every recycled view to come from this adapter.
				ImageView iv = (ImageView) view;
				if (iv == null) {
					iv = new ImageView(MultiImageSelectorActivity.this);
					iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell));
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				String path = images.get(position);
				MyApplication.getInstance().getImageLoader().displayImage(path == null ? "drawable://" + android.R.drawable.ic_menu_camera : "file://" + path, iv);
				return iv;
			}
		};
		GridView grid = (GridView) findViewById(R.id.gridView);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	private void findImages(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a folder that is missing or unreadable, and such a folder adds
		// nothing.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				findImages(f);
			} else if (f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
				images.add(f.getAbsolutePath());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = images.get(position);
		if (path == null) {
			// The capture intent names no output file, so the result carries only a small bitmap
			// in its "data" extra.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			return;
		}
		done(path);
	}

	/**
	 * The camera's photo (its "data" bitmap) is saved to a file in the cache folder and returned.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or a result without data leaves the screen open for another pick.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null) {
			// The millisecond time gives each capture its own file name.
			File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				// If the write fails, the toast shows and the screen stays open.
				ToastUtil.showToast(this, "照片保存失败");
				return;
			}
			done(file.getAbsolutePath());
		}
	}

	private void done(String path) {
		ArrayList<String> selected = new ArrayList<String>();
		selected.add(path);
		// The single path goes in a string ArrayList under "select_result", the form callers read
		// back.
		setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", selected));
		finish();
	}
}
