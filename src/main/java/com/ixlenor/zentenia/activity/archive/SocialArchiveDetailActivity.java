package com.ixlenor.zentenia.activity.archive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.adapter.PractiseDetailAdapter;
import com.ixlenor.zentenia.bean.PractiseBean;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.ixlenor.zentenia.util.ListUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 社会实践及才艺详情页面
 */
public class SocialArchiveDetailActivity extends BaseActivity implements FindView {


  @Resize(id = R.id.ilHeader)
  private View ilHeader;
  @Resize(id = R.id.lvContent)
  private ListView lvContent;

  private PractiseDetailAdapter mAdapter;
  private List<PractiseBean> mDatas;

  /**
   * The cast to Serializable throws ClassCastException if the caller's list type is not
   * Serializable.
   */
  public static void start(Context ctx, List<PractiseBean> items) {
    Intent intent = new Intent(ctx, SocialArchiveDetailActivity.class);
    intent.putExtra("list", (Serializable) items);
    ctx.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This is an unchecked cast of the extra stored by start() under the same key.
    mDatas = (List<PractiseBean>) getIntent().getSerializableExtra("list");
    // A null or empty list toasts and closes the page before setContentView, so no views or
    // adapter are set up.
    if (ListUtil.isListEmpty(mDatas)) {
      ToastUtil.toast("无社会实践及才艺详情");
      finish();
      return;
    }
    // This layout is shared with the planning detail page. Its top section is left as the layout
    // defines it here.
    setContentView(R.layout.social_archive_detail_activity);
    LayoutUtils.reSize(this, this);

    initTitle();
    initViews();
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onPageStart("practicedetail");
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("practicedetail");
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    DialogManager.unRegist();
  }

  private XBaseTitle mTitleController = null;

  void initTitle() {
    mTitleController = new XBaseTitle(this, ilHeader);
    mTitleController.setArrayVisible(false);
    mTitleController.setSubmitBtnVisible(false);
    mTitleController.setName("社会实践及才艺");
    mTitleController.addOnTitleListener(onTitleListener);
  }

  XBaseTitle.XTitleOnClickListener onTitleListener = new XBaseTitle.XTitleOnClickListener() {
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


  void initViews() {

    // The adapter is given the same list read from the intent.
    mAdapter = new PractiseDetailAdapter(this, mDatas);
    lvContent.setAdapter(mAdapter);
  }

  @Override
  public View IfindView(int id) {
    return findViewById(id);
  }
}
