/*
 * Shows the "适应力及潜力评估" archive card. onRefresh posts the selected student's id to findCharacters,
 * and the shared handler in ArchiveControllerItem passes the parsed ArchiveAdapterReq to
 * instantiateItem. instantiateItem builds one row per character and stores each row's file path as
 * a tag on its tvMore view. Tapping a row's tvMore reads that tag, downloads the file under a
 * progress dialog and opens it. The title gets no arrow and no listener.
 */
package com.ixlenor.zentenia.controller.archive;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.bean.CharacterBean;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.manager.FileDownloadManager;
import com.ixlenor.zentenia.model.ArchiveAdapterReq;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.net.rawhttp.FileDownloadCallBack;
import com.ixlenor.zentenia.util.ListUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.hyphenate.util.FileUtils;
import com.zcyx.lib.layout.LayoutUtils;
import com.zcyx.lib.panim.ViewUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.FileUtil;

public class AdapterArchiveItem extends ArchiveControllerItem<ArchiveAdapterReq> {

    /**
     * Returned by getTag(); it is still null while the base constructor runs, because subclass
     * field initializers run after super(...).
     */
    private final String TAG = AdapterArchiveItem.class.getSimpleName();

    public AdapterArchiveItem(Activity context, View rootView) {
        super(context, rootView);
        // No title arrow or title click listener, so onClick only receives the row views
        // registered in instantiateItem.
        setTitle("适应力及潜力评估", false);
    }

    @Override
    public void onRefresh() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", ZenteNiaUsersManager.getInstance().getSelectedStudentId());
        requestData(NetConstant.findCharacters, params);
    }

    @Override
    Type getType() {
        return ArchiveAdapterReq.class;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The title has no listener here, so this case covers every click this item registers.
            case R.id.tvMore:
                // The tag key is the view's own id, which matches setTag(R.id.tvMore, item.path)
                // in instantiateItem.
                String path = view.getTag(view.getId()) + "";
                // The temp location is derived from the download path, so each row's file gets its
                // own save path.
                String savePath = FileUtil.getTempPath(path);
                // The dialog stays up until one of the two callbacks below dismisses it, so both
                // branches must call DialogManager.dismiss().
                DialogManager.showProgressDiaog(this.mContext, "正在下载请稍等...");
                FileDownloadManager.getInstance().downloadFile(path, savePath, new FileDownloadCallBack() {
                    @Override
                    public void onSuccess(String path) {
                        DialogManager.dismiss();
                        FileUtils.openFile(new File(path), mContext);
                    }

                    @Override
                    public void onError() {
                        DialogManager.dismiss();
                        ToastUtil.toast("下载失败，请重试!");
                    }
                });
                break;
        }
    }


    @Override
    void instantiateItem(LinearLayout container, ArchiveAdapterReq result) {
        // A missing resultData and an empty characters list are handled the same way: the whole
        // card is hidden and the old rows are left in place.
        if (result.resultData == null || ListUtil.isListEmpty(result.resultData.characters)) {
            getView().setVisibility(View.GONE);
        } else {
            getView().setVisibility(View.VISIBLE);
            // Clears rows from an earlier refresh, so a second response replaces the list instead
            // of appending to it.
            container.removeAllViews();
            for (CharacterBean item : result.resultData.characters) {
                View subItem = LayoutInflater.from(mContext).inflate(R.layout.archive_item_item, null);
                container.addView(subItem);
                LayoutUtils.setTextSizeForSp(ViewUtils.getViewForClsInParent(subItem, R.id.tvTitle, TextView.class));
                LayoutUtils.setTextSizeForSp(ViewUtils.getViewForClsInParent(subItem, R.id.tvMore, TextView.class));
                ViewUtils.getViewForClsInParent(subItem, R.id.tvTitle, TextView.class).setText(item.projectName);
                // Unlike the other archive items, tvMore keeps its compound drawables here and is
                // the only clickable view in each row.
                ViewUtils.getViewForClsInParent(subItem, R.id.tvMore, TextView.class).setText(item.result);
                // The tag key must stay R.id.tvMore, because onClick reads the tag back with
                // view.getId().
                ViewUtils.getViewForClsInParent(subItem, R.id.tvMore, TextView.class).setTag(R.id.tvMore, item.path);
                ViewUtils.getViewForClsInParent(subItem, R.id.tvMore, TextView.class).setOnClickListener(this);
            }
        }
    }

    @Override
    public void onDestory() {
        // Unregisters the dialog manager before the base teardown so the progress dialog is
        // released together with this item.
        DialogManager.unRegist();
        super.onDestory();
    }


    @Override
    protected String getTag() {
        return TAG;
    }
}
