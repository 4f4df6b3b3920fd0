/*
 * Provides the shared base for the archive cards, each of which fetches one kind of student data
 * and shows it as rows inside llContent. A subclass supplies the response Type, the request in
 * onRefresh and the row building in instantiateItem. requestData sends the POST through the single
 * mHttpResult handler, which notifies the optional ArchiveItemCallBack and then calls
 * instantiateItem on success. The card starts hidden. Only instantiateItem makes it visible again.
 */
package com.ixlenor.zentenia.controller.archive;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.controller.BaseController;
import com.ixlenor.zentenia.net.HttpRequestHelper;
import com.ixlenor.zentenia.net.ObjectAsyncHttpHandler;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

import java.lang.reflect.Type;
import java.util.Map;

public abstract class ArchiveControllerItem<T> extends BaseController implements FindView, View.OnClickListener {

    /**
     * llContent and tvTitle are not assigned anywhere else in this class. They rely on the
     * reSizeInParent call in the constructor, which locates views through IfindView.
     */
    @Resize(id = R.id.llContent)
    private LinearLayout llContent;

    @Resize(id = R.id.tvTitle, enable = true, textEnable = true)
    private TextView tvTitle;

    /**
     * Only one listener is kept; a second addCallBack replaces the first.
     */
    private ArchiveItemCallBack mCallBack;

    // getTag() reads a subclass field that is not set yet here; each returns its class's name.
    private ObjectAsyncHttpHandler<T> mHttpResult = new ObjectAsyncHttpHandler<T>(getType(), getClass().getSimpleName()) {
        @Override
        public void onSuccess(T result) {
            // The callback fires before the rows are built, on success as well as on failure. On
            // failure the card keeps whatever visibility and rows it already had.
            if (mCallBack != null) {
                mCallBack.onSuccess();
            }
            instantiateItem(llContent, result);
        }

        @Override
        public void onFailure(Exception ex) {
            if (mCallBack != null) {
                mCallBack.onFail();
            }
        }
    };

    public ArchiveControllerItem(Activity context, View rootView) {
        super(context, rootView);
        // Must run before any setTitle call. Subclass constructors call setTitle right after
        // super(...), and tvTitle would be unset otherwise.
        LayoutUtils.reSizeInParent(context, this);
        // Stays hidden until instantiateItem decides from the response whether there is anything to
        // show.
        rootView.setVisibility(View.GONE);
    }

    public void addCallBack(ArchiveItemCallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * Called from the mHttpResult field initializer before subclass fields exist, so
     * implementations must return a constant such as a class literal.
     */
    abstract Type getType();

    public abstract void onRefresh();

    /**
     * 请求数据
     *
     * @param url
     */
    public void requestData(final String url, Map<String, String> params) {
        // Every request of this item shares mHttpResult, so each successful response ends in
        // instantiateItem.
        HttpRequestHelper.getInstance().postStringRequest(url, params, mHttpResult);
    }

    abstract void instantiateItem(LinearLayout container, T result);

    @Override
    public View IfindView(int id) {
        return getView().findViewById(id);
    }

    public void setTitle(String title) {
        setTitle(title, true);
    }

    /**
     * When showArray is false, the title's compound drawables are removed and no click listener is
     * set. When it is true, the drawables stay and title clicks reach this item's onClick.
     */
    public void setTitle(String title, boolean showArray) {
        tvTitle.setText(title);
        if (!showArray) {
            tvTitle.setCompoundDrawables(null, null, null, null);
        }
        if (showArray) {
            tvTitle.setOnClickListener(this);
        }
    }

    public interface ArchiveItemCallBack {

        void onSuccess();

        void onFail();

    }
}
