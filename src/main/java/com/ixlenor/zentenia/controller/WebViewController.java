/*
 * Hosts a WebView inside a controller layout and ties its page events to a HintView status: a page
 * start sets 0, an error sets -1, and a finish sets 2 only if the status is still 0. Only status 2
 * shows the WebView; any other status sets it to GONE. The last URL passed to load is kept so that
 * a tap on the hint view can request it again.
 */
package com.ixlenor.zentenia.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.widget.HintView;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

public class WebViewController extends BaseController implements FindView,View.OnClickListener {
    private final String TAG = WebViewController.class.getSimpleName();
    @Resize(id = R.id.wvContent)
    private WebView wvContent;

    @Resize(enable = true,id=R.id.hintView,onClick = true)
    private HintView hintView;
    private String previousLoadUrl;

    public WebViewController(Activity context) {
        super(context, R.layout.web_controller);
        // initView uses wvContent, and the client callbacks use hintView; both are @Resize fields
        // that nothing else here assigns, so reSize comes before initView.
        LayoutUtils.reSize(context,this);
        initView();
    }

    /**
     * Keeps hintView and the WebView in step: the page is visible only for status 2, while 0 and
     * -1 hide it.
     */
    private void setLoadStatu(int statu){
        hintView.updateState(statu);
        wvContent.setVisibility(statu==2?View.VISIBLE:View.GONE);
    }

    private void initView(){
        wvContent.getSettings().setDefaultTextEncodingName("utf-8");
        wvContent.getSettings().setJavaScriptEnabled(true);
        wvContent.getSettings().setAllowFileAccess(true);
        wvContent.getSettings().setTextZoom(100);
        wvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        wvContent.getSettings().setAllowContentAccess(true);
        wvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wvContent.setWebChromeClient(new WebChromeClient() {

        });
        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                setLoadStatu(0);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The error state stays, so a tap on hintView reloads.
                setLoadStatu(-1);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Checks for 0, the value onPageStarted set, so a -1 from onReceivedError during
                // the same load is not replaced by 2.
                if (hintView.getStatus() == 0) {
                    setLoadStatu(2);
                }
            }
        });

    }

    /**
     * The URL is stored before loading so that the hint view click can request it again.
     */
    public void load(String url){
        previousLoadUrl = url;
        wvContent.loadUrl(previousLoadUrl);
    }
    @Override
    public View IfindView(int id) {
        return getView().findViewById(id);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View view) {

        switch(view.getId()){
            case R.id.hintView:
                load(previousLoadUrl);
                break;
            default:
                break;
        }
    }
}
