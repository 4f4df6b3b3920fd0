package com.ixlenor.zentenia.activity.analyze;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.bean.ExamResult;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.model.ScoreReq;
import com.ixlenor.zentenia.net.HttpRequestHelper;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.net.ObjectAsyncHttpHandler;
import com.ixlenor.zentenia.util.ListUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.widget.GpaCompareView;
import com.ixlenor.zentenia.widget.HintView;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;
import com.zcyx.lib.utils.MyHandler;
import com.zcyx.lib.utils.NetChecker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the selected student's GPA analysis. The data is requested once, when the page is created.
 */
public class AnalyzeActivity extends BaseActivity implements FindView, MyHandler.HandleMessageListener {

  private final String TAG = AnalyzeActivity.class.getSimpleName();
  @Resize(id = R.id.hintView)
  private HintView hintView;

  private boolean isRequesting = false;

  private XBaseTitle mTitle;

  @Resize(id = R.id.hsvContent)
  private View hsvContent;
  @Resize(id = R.id.ilHeader)
  private View ilHeader;
  @Resize(enable = true, id = R.id.tvGpyValue, textEnable = true)
  private TextView tvGpyValue;
  @Resize(enable = true, id = R.id.tvGpa, textEnable = true)
  private TextView tvGpa;
  @Resize(id = R.id.vGpaCompare)
  private GpaCompareView vGpaCompare;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.transcript_analyze);
    LayoutUtils.reSize(this, this);

    initTitle();
    requestDatas();
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onPageStart("gpa");
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("gpa");
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  XBaseTitle.XTitleOnClickListener mOnTitleClick = new XBaseTitle.XTitleOnClickListener() {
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

  void initTitle() {
    mTitle = new XBaseTitle(this, ilHeader);
    mTitle.setArrayVisible(false);
    mTitle.setSubmitBtnVisible(false);
    mTitle.setName("GPA分析");
    mTitle.addOnTitleListener(mOnTitleClick);
  }

  /**
   * There are three outcomes. With no network, a toast appears after 4 seconds. With an empty
   * school year, hint state 1 is shown. Otherwise the request is posted and hint state 0 is shown
   * while it runs.
   */
  private void requestDatas() {
    if (NetChecker.getInstance().isNetworkAvailable(mContext)) {
      String schoolYear = ZenteNiaUsersManager.getInstance().getSelectedStudentSchoolYearsAndTerm();
      if (!TextUtils.isEmpty(schoolYear)) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", ZenteNiaUsersManager.getInstance().getSelectedStudentId());
        // Only the text before the first "_" is sent, e.g. "2015-2016_1" becomes "2015-2016".
        params.put("schoolYear", schoolYear.substring(0, schoolYear.indexOf("_")));
        params.put("term", "1,4");
        HttpRequestHelper.getInstance().postStringRequest(NetConstant.gpaAnalyse, params, mHttpRequestCallback);
        updateHintStatu(0);
        setOnNetRequesting();
      } else {
        updateHintStatu(1);
      }
    } else {
      // handleMessage ignores the message code, so any message on this handler shows the network
      // toast.
      getHandler().sendEmptyMessageDelayed(0, 4000);
    }
  }

  MyHandler mHandler = null;

  /**
   * The handler is created on first use and reused after that.
   */
  private MyHandler getHandler() {
    if (mHandler == null) {
      mHandler = new MyHandler(this);
    }
    return mHandler;
  }

  @Override
  public void handleMessage(Message message) {
    ToastUtil.toast("请检查网络连接");
    setOnNetRequested();
  }

  private ObjectAsyncHttpHandler<ScoreReq> mHttpRequestCallback = new ObjectAsyncHttpHandler<ScoreReq>(ScoreReq.class, TAG) {

    // This truncates rather than rounds to two decimals, e.g. 3.456 gives floor(345.6) / 100 =
    // 3.45.
    public double formatDouble1(double d) {
      return Math.floor(d * 100) / 100;
    }

    @Override
    public void onSuccess(ScoreReq result) {
      // Data counts as present only when the exam list is non-empty. A null result or an empty
      // list shows hint state 1.
      boolean hasData = (result != null && result.resultData != null && !ListUtil.isListEmpty(result.resultData.examResults));
      updateHintStatu(hasData ? 2 : 1);
      if (hasData) {
        vGpaCompare.update(result.resultData.examResults);
        tvGpyValue.setText(formatDouble1(getAverageGPA(result.resultData.examResults)) + "");
      }
    }

    @Override
    public void onFailure(Exception ex) {
      updateHintStatu(-1);
      setOnNetRequested();
    }
  };

  /**
   * 更新提示状态
   */
  private void updateHintStatu(int status) {
    // Status codes used in this class are -1 for failure, 0 for loading, 1 for no data and 2 for
    // data. The content view is visible only at 2.
    hintView.updateState(status);
    hsvContent.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
  }

  protected void setOnNetRequested() {
    isRequesting = false;
  }

  protected void setOnNetRequesting() {
    isRequesting = true;
  }

  @Override
  public View IfindView(int id) {
    return findViewById(id);
  }

  /**
   * 获得绩点平均值
   */
  private double getAverageGPA(List<ExamResult> scoreList) {
    // Sums each entry's scale as a float. A blank scale adds 0 but still counts in the divisor,
    // e.g. "3.5", "" and "4.0" give 7.5 / 3 = 2.5.
    float allGPA = 0.0f;
    int end = (scoreList == null) ? 0 : scoreList.size();
    for (ExamResult gpa : scoreList) {
      float scale = TextUtils.isEmpty(gpa.scale) ? 0.0f : Float.parseFloat(gpa.scale);
      allGPA += scale;
    }
    float gpaAverage = allGPA / end;
    return gpaAverage;
  }
}
