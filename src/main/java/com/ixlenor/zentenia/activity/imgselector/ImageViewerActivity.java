package com.ixlenor.zentenia.activity.imgselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.util.ToastUtil;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

/**
 * 文件描述：图片查看的activity
 */

public class ImageViewerActivity extends BaseActivity implements FindView,View.OnClickListener {
    public static final int REQUEST_CODE = 1101;

    @Resize(id = R.id.ivPic,onClick = true)
    private ImageView ivImg;

    @Resize(id = R.id.tvDel,onClick = true,enable = true,textEnable = true)
    private TextView tvDel;

    private String filePath;

    /**
     * Opens the viewer for a result under REQUEST_CODE. The caller reads the "is_del" extra in its
     * onActivityResult.
     */
    public static final void start(Activity ctx,String url){
        Intent intent = new Intent(ctx,ImageViewerActivity.class);
        intent.putExtra("url",url);
        ctx.startActivityForResult(intent,REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = getIntent().getStringExtra("url");
        // A missing or empty path finishes before setContentView, so initView never runs with a
        // null path.
        if(TextUtils.isEmpty(filePath)){
            ToastUtil.toast("参数丢失");
            finish();
            return;
        }
        setContentView(R.layout.activity_image_viewer);
        // ivImg and tvDel are assigned only through their @Resize fields here. This must follow
        // setContentView, because IfindView relies on findViewById.
        LayoutUtils.reSize(this,this);
        initView();
    }

    private void initView(){
        MyApplication.getInstance().getImageLoader().displayImage("file://"+filePath,ivImg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivPic:
                finish();
                break;
            case R.id.tvDel:
                // Only the delete button sets a result. Tapping the image finishes without one, so
                // the caller gets RESULT_CANCELED.
                Intent intent = new Intent();
                intent.putExtra("is_del",true);
                setResult(Activity.RESULT_OK,intent);
                finish();
                break;
        }
    }

    @Override
    public View IfindView(int resourceId) {
        return findViewById(resourceId);
    }
}
