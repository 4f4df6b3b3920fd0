/*
 * Shows an HTML string from the intent extras in a WebView, with the title extra as top bar text;
 * the extras must be present, since getExtras() is read without a check.
 */
package com.ixlenor.zentenia.activity.college;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.ToolBarActivity;

public class CollegeABCItemActivity extends ToolBarActivity implements View.OnClickListener{
	WebView schoolDesc1;
	String contentId;
	String title;
	String content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_college_abc_item);
		
		schoolDesc1 =  (WebView) findViewById(R.id.schoolDesc1);
		contentId = getIntent().getExtras().getString("contentId");
		title = getIntent().getExtras().getString("title");
		setTopBar(title);
		
		content = getIntent().getExtras().getString("content");
		// With a null base URL, the content has no base to resolve relative links or images
		// against.
		schoolDesc1.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}
	
	@Override
	public void onClick(View view) {
		
	}
}
