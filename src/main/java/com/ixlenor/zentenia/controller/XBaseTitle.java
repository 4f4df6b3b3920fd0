/*
 * Controls a title bar built from an existing view. It sets the name and menu texts, toggles the
 * arrow and the menu area, and forwards taps on the back, name and menu areas to a single
 * XTitleOnClickListener. Taps made before a listener is set are ignored. The constructor sets the
 * arrow's first visibility from the user manager, and setArrayVisible can override it afterwards.
 */
package com.ixlenor.zentenia.controller;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

public class XBaseTitle extends BaseController implements FindView,View.OnClickListener {

    @Resize(enable = true,id = R.id.llName,onClick = true)
    private View llName;

    @Resize(enable = true,id = R.id.llBack,onClick = true)
    private View llBack;

    @Resize(enable = true,id = R.id.ivArray)
    private View ivArray;

    @Resize(enable = true,id = R.id.tvName,textEnable = true)
    private TextView tvName;

    @Resize(id = R.id.llMenu,onClick = true)
    private View llMenu;

    @Resize(enable = true,id = R.id.tvMenu,textEnable = true)
    private TextView tvMenu;

    private XTitleOnClickListener mTitleListener;
    public XBaseTitle(Activity context,View view){
        super(context,view);
        // reSize fills the @Resize fields, so ivArray can be used only after this call.
        LayoutUtils.reSize(context,this);
        //设置title 中向下的箭头显示状态，非学生本人身份时才显示，否则是隐藏的
        ivArray.setVisibility(ZenteNiaUsersManager.getInstance().isSelfStudent()?View.GONE:View.VISIBLE);
    }

    /**
     * Replaces any earlier listener rather than adding to it; only one is kept.
     */
    public void addOnTitleListener(XTitleOnClickListener titleListener){
        this.mTitleListener = titleListener;
    }

    public void setName(String name){
        this.tvName.setText(name);
    }

    /**
     * Sets the arrow's selected state, which is separate from its visibility.
     */
    public void updateArrayState(boolean select){
        ivArray.setSelected(select);
    }

    public void setArrayVisible(boolean visible){
        this.ivArray.setVisibility(visible?View.VISIBLE:View.GONE);
    }


    public void setSubmitBtnVisible(boolean visible){
        // llMenu is the tappable area that triggers onSubmit, so hiding it also stops submit taps.
        this.llMenu.setVisibility(visible?View.VISIBLE:View.GONE);
    }
    public void setSubmitBtnTxt(String txt){
        this.tvMenu.setText(txt);
    }

    @Override
    public View IfindView(int id) {
        return getView().findViewById(id);
    }

    @Override
    protected String getTag() {
        return "XBaseTitle";
    }

    public static interface XTitleOnClickListener{
        public void onBackClicked();
        public void onNameClicked();
        public void onSubmit();
    }

    @Override
    public void onClick(View view) {
        // The three ids match the @Resize fields marked onClick = true. The null checks make taps
        // do nothing until addOnTitleListener is called.
        switch (view.getId()){
            case R.id.llBack:
                if(mTitleListener!=null)
                    mTitleListener.onBackClicked();
                break;
            case R.id.llName:
                if(mTitleListener!=null)
                    mTitleListener.onNameClicked();
                break;
            case R.id.llMenu:
                if(mTitleListener!=null)
                    mTitleListener.onSubmit();
                break;
            default:
                break;
        }
    }
}
