package com.ixlenor.zentenia.activity.archive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.adapter.PlanningDetailAdapter;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.ixlenor.zentenia.manager.ArchiveFileManager;
import com.ixlenor.zentenia.model.PlanningReq;
import com.ixlenor.zentenia.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

/**
 * 升学规划及指导详情页面
 */
public class PlanningArchiveDetailActivity extends BaseActivity implements FindView {


  @Resize(id = R.id.ilHeader)
  private View ilHeader;
  @Resize(id = R.id.lvContent)
  private ListView lvContent;
  @Resize(enable = true, id = R.id.tvTopDetail, textEnable = true)
  private TextView tvTopDetail;
  @Resize(enable = true, id = R.id.tvTopTitle, textEnable = true)
  private TextView tvTopTitle;
  @Resize(id = R.id.llTopContent)
  private View llTopContent;
  @Resize(id = R.id.vSpit)
  private View vSpit;
  @Resize(id = R.id.llImageContent)
  private LinearLayout llImageContent;

  private PlanningDetailAdapter mAdapter;
  private PlanningReq.ResultData mPlanResult;

  /**
   * The result travels as a Serializable extra under "list" and is read back with
   * getSerializableExtra under the same key.
   */
  public static void start(Context ctx, PlanningReq.ResultData result) {
    Intent intent = new Intent(ctx,PlanningArchiveDetailActivity.class);
    intent.putExtra("list", result);
    ctx.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mPlanResult = ((PlanningReq.ResultData) getIntent().getSerializableExtra("list"));
    // Without a result the page toasts and closes. No layout is set, so initTitle and
    // initViews never run.
    if(mPlanResult == null){
      ToastUtil.toast("无升学规划及指导详情");
      finish();
      return;
    }
    // This page reuses the social archive layout. The top section and separator are made visible
    // in initViews.
    setContentView(R.layout.social_archive_detail_activity);
    LayoutUtils.reSize(this, this);

    initTitle();
    initViews();
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onPageStart("educationplanning");
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("educationplanning");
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
    mTitleController.setName("升学规划及指导");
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
    llTopContent.setVisibility(View.VISIBLE);
    vSpit.setVisibility(View.VISIBLE);
    if(mPlanResult.data != null){
      // The adapter is created only when data is non-null. Its rows come from contents, not from
      // data.
      mAdapter = new PlanningDetailAdapter(this, mPlanResult.contents);
      lvContent.setAdapter(mAdapter);
      // The path is split on commas, with one entry per attached file, e.g. "a.jpg,b.pdf" gives two
      // entries. Appending "" turns a null path into the text "null".
      ArchiveFileManager.addImage2Container(this, llImageContent, (mPlanResult.data.path + "").split(","), mOnclickListener);
    }
  }

  View.OnClickListener mOnclickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // The clicked view's tag is used as the file URL. Appending "" gives "null" when the view
      // has no tag.
      String fileUrl = v.getTag() + "";
      ArchiveFileManager.viewFileByUrl(PlanningArchiveDetailActivity.this, fileUrl);
    }
  };

  @Override
  public View IfindView(int id) {
    return findViewById(id);
  }
}
