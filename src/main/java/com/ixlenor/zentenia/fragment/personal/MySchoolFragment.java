/*
 * Lists the schools collected in the current family circle and lets the user open a school's
 * introduction or remove a collection they made. onCreateView attaches MyAdapter to the list and
 * calls getData, which posts firstResult, maxResult and the current circle id. handleHttpMessage
 * replaces dataList with the reply, refreshes the adapter and rebuilds the application-wide
 * schoolIds collection from it. Confirming a delete posts cancelCollectSchool, and a successful
 * reply fetches the list again; a CHANGE_COLLECT_STATUS bus event also triggers a refetch. The
 * adapter reads the fragment's dataList field directly, so that field must be replaced before
 * notifyDataSetChanged is called.
 */
package com.ixlenor.zentenia.fragment.personal;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.introduction.UniversityIntroduction;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.SchoolBean;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.bean.bus.EventConstat;
import com.ixlenor.zentenia.fragment.BaseFragment;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class MySchoolFragment extends BaseFragment {
    /**
     * Inner class, so it reads the enclosing fragment's dataList, netHelper and openActivity
     * rather than holding its own data.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private Context context;
        /**
         * Map exposed only through getIsSelected and setIsSelected; getView does not read it.
         */
        private HashMap<Integer, Boolean> isSelected;
        private MyAdapter MyAdapter;

        public MyAdapter(Context context, String[] beans) {

        }

        /**
         * Caches a LayoutInflater from the given context for inflating rows in getView.
         */
        public MyAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            isSelected = new HashMap<>();
        }

        @Override
        public int getCount() {
            // Reads the fragment's current dataList on each call, so the count follows the list
            // assigned in handleHttpMessage.
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows use the holder pattern: a new row is inflated and its child views stored in a
            // tag, and a recycled row reuses that tag.
            final SchoolBean schoolBean = dataList.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.fragment_school_item, null);
                holder.school_item_tv = (TextView) convertView.findViewById(R.id.school_item_tv);
                holder.school_item_tv1 = (TextView) convertView.findViewById(R.id.school_item_tv1);
                holder.school_item_tv2 = (TextView) convertView.findViewById(R.id.school_item_tv2);
                holder.school_item_rb = (ImageView) convertView.findViewById(R.id.school_item_rb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Alternating backgrounds by position: 0 and 2 get coll_item_1, 1 and 3 get
            // coll_item_2. Setting one on every call stops a recycled row from keeping the other.
            if ((position % 2) == 0) {
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.coll_item_1));
            } else {
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.coll_item_2));
            }
            // Listeners are attached again on every getView so that the captured schoolBean
            // matches the row's current position even when the view is recycled.
            holder.school_item_rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(MySchoolFragment.this.context)
                            .theme(Theme.LIGHT)
                            .title(R.string.hint)
                            .content(R.string.delete_hint1)
                            .positiveText(R.string.confirm)
                            .negativeText(R.string.cancel)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The cancel request sends the row's schoolId and the
                                    // collecting user's id; its reply is matched by
                                    // CANCEL_COLLECT_SCHOOL in handleHttpMessage.
                                    showProgressDialog(R.string.canceling);
                                    Map<String, String> params = new HashMap<>();
                                    params.put("schoolId", schoolBean.getSchoolId());
                                    params.put("userId", schoolBean.getUserId());
                                    netHelper.postStringRequest(NetConstant.cancelCollectSchool, params, NetConstant.CANCEL_COLLECT_SCHOOL);
                                }
                            })
                            .show();
                }
            });
            // Tapping the row itself opens the introduction screen with the school's id and
            // Chinese name.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("schoolId", schoolBean.getSchoolId());
                    bundle.putString("schoolName", schoolBean.getChineseName());
                    openActivity(UniversityIntroduction.class, bundle);
                }
            });
            // The delete icon shows only when the collection belongs to the logged-in user.
            // INVISIBLE keeps the icon's space, so text stays aligned across rows.
            if (MyApplication.getInstance().getUserInfo().getId().equals(schoolBean.getUserId()))
                holder.school_item_rb.setVisibility(View.VISIBLE);
            else
                holder.school_item_rb.setVisibility(View.INVISIBLE);
            holder.school_item_tv.setText(schoolBean.getChineseName());
            holder.school_item_tv1.setText(schoolBean.getEnglishName());
            holder.school_item_tv2.setText(schoolBean.getNickname());
            return convertView;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }

        public class ViewHolder {
            public TextView school_item_tv, school_item_tv1, school_item_tv2;
            public ImageView school_item_rb;
        }
    }

    ListView listView;
    MyAdapter adapter;
    List<SchoolBean> dataList = new ArrayList<>();
    /**
     * Never changed in this class, so every getData call asks for the list starting at offset 0.
     */
    int firstResult = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myschool, container, false);

        listView = (ListView) view.findViewById(R.id.school_lv);
        adapter = new MyAdapter(getContext());
        listView.setAdapter(adapter);
        getData();

        return view;
    }

    public void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("firstResult", firstResult + "");
        params.put("maxResult", maxResult + "");
        // Scoped by the current circle id, so the list can include schools collected by other
        // members, which is why getView compares user ids.
        params.put("familyId", MyApplication.getInstance().getCurrentCircleId());
        netHelper.postStringRequest(NetConstant.collectSchoolList, params, NetConstant.COLLECT_SCHOOL_LIST);
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);
        // Another screen changing a collection posts this event; the list is reloaded to stay in
        // step.
        if (EventConstat.CHANGE_COLLECT_STATUS.equals(event.getMsg())) {
            getData();
        }
    }

    @Override
    public void handleHttpMessage(BaseBean result) {
        boolean isSuccess = result.isSuccess();
        int requestCode = result.getRequestCode();
        String errorMsg = result.getReplyMsg();
        int errcode = result.getReplyCode();
        try {
            if (isSuccess) {
                if (NetConstant.RESULT_OK == errcode) {
                    if (NetConstant.COLLECT_SCHOOL_LIST == requestCode) {
                        Gson gson = new Gson();
                        // Expected reply shape: resultData.collectSchools, an array of school
                        // objects, converted with ValidateUtil.convertToChinese before Gson maps
                        // it.
                        JSONArray jsonSchools = result.getJsonObject().getJSONObject("resultData").getJSONArray("collectSchools");
                        Type listType = new TypeToken<ArrayList<SchoolBean>>() {
                        }.getType();
                        dataList = gson.fromJson(ValidateUtil.convertToChinese(jsonSchools.toString()), listType);
                        adapter.notifyDataSetChanged();
                        // schoolIds is cleared and refilled so it holds exactly the school ids in
                        // the list just loaded.
                        MyApplication.getInstance().schoolIds.clear();
                        for (SchoolBean schoolBean : dataList) {
                            MyApplication.getInstance().schoolIds.add(schoolBean.getSchoolId());
                        }
                    } else if (NetConstant.CANCEL_COLLECT_SCHOOL == requestCode) {
                        // After a successful cancel the list is fetched again, which also rebuilds
                        // schoolIds.
                        ToastUtil.showToast(getContext(), R.string.cancel_success);
                        getData();
                    }
                } else {
                    // A failed request or a non-OK reply code shows the reply message as a toast.
                    ToastUtil.showToast(getContext(), errorMsg);
                }
            } else {
                ToastUtil.showToast(getContext(), errorMsg);
            }
        } catch (Exception e) {
            // Parsing exceptions are only printed; dataList and the adapter keep their previous
            // contents.
            e.printStackTrace();
        }
    }

}
