package com.ixlenor.zentenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.ixlenor.zentenia.util.ConstData;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

/**
 * Shows one URL in a WebView under a title bar. Callers open it through start(), which supplies
 * the title, URL and analytics type.
 */
public class WebActivity extends BaseActivity implements FindView {

  private XBaseTitle titlebar;

  private String mId;
  private String mUrl;
  private boolean mIsCallJs;
  private String mTitle;
  private int mType;

  /**
   * The extra keys "title", "url" and "type" must match the ones read in onCreate. The type only
   * selects the analytics page name.
   */
  public static void start(Activity act, String title, String url, int type) {
    Intent intent = new Intent(act, WebActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("url", url);
    intent.putExtra("type", type);
    act.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mUrl = getIntent().getStringExtra("url");
    mTitle = getIntent().getStringExtra("title");
    mType = getIntent().getIntExtra("type", 0);
    setContentView(R.layout.web_activity);
    // This runs after setContentView so IfindView can find the @Resize views. initTitleBar reads
    // ilHeader, which this class never assigns itself, so initTitleBar must come after this call.
    LayoutUtils.reSize(this, this);
    initTitleBar();
    initView();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // onPause passes the same page name to onPageEnd, so the start and end of each visit pair up.
    MobclickAgent.onPageStart(ConstData.MobclickAgent.Name.getWebPageName(mType));
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(ConstData.MobclickAgent.Name.getWebPageName(mType));
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  private void initView() {
    wvContent = (WebView) findViewById(R.id.wvContent);
    wvContent.getSettings().setDefaultTextEncodingName("utf-8");
    wvContent.getSettings().setJavaScriptEnabled(true);
    wvContent.getSettings().setAllowFileAccess(true);
    // Fixing the zoom at 100 keeps the system font size setting from scaling the page text.
    wvContent.getSettings().setTextZoom(100);// 设置网页固定字体大小
    wvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

    // setMixedContentMode exists only from API 21, hence the version check.
    if (Build.VERSION.SDK_INT >= 21) {
      wvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    wvContent.setWebChromeClient(new WebChromeClient());

    wvContent.setWebViewClient(new WebViewClient() {
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
      }

      // Any SSL error cancels the load, so a page with a certificate problem is never shown.
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
      }

    });

    wvContent.getSettings().setJavaScriptEnabled(true);
    wvContent.loadUrl(mUrl);

  }

  /**
   * 初始化标题栏
   */
  private void initTitleBar() {
    titlebar = new XBaseTitle(this, ilHeader);
    titlebar.setName(mTitle);
    titlebar.setArrayVisible(false);
    titlebar.addOnTitleListener(mOnTitlebarListener);
  }

  @Resize(enable = true, id = R.id.ilHeader)
  private View ilHeader;
  @Resize(enable = true, id = R.id.wvContent)
  private WebView wvContent;

  private XBaseTitle.XTitleOnClickListener mOnTitlebarListener = new XBaseTitle.XTitleOnClickListener() {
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
  };

  @Override
  public View IfindView(int id) {
    return findViewById(id);
  }
}
