package com.ixlenor.zentenia.activity.base;

import android.app.ActionBar;
import android.view.MenuItem;

/**
 * Base of the screens titled in the action bar, whose home button closes the screen.
 */
public class ToolBarActivity extends BaseActivity {

	public void setTopBar(int resId) {
		setTopBar(getString(resId));
	}

	public void setTopBar(String title) {
		setTitle(title);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
