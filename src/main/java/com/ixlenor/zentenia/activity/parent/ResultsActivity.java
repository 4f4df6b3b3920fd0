/*
 * Shows a result message passed in the intent and, on confirm, opens the next screen chosen by the
 * "type" extra, then closes itself.
 */
package com.ixlenor.zentenia.activity.parent;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.ToolBarActivity;

/**
 * 结果页：课程辅导\作业辅导\老师辅导
 */
public class ResultsActivity extends ToolBarActivity {

    TextView resu_tv;
    Button result_sure,return_bt;
    String result,type;
    LinearLayout resul_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        resu_tv=(TextView) findViewById(R.id.resu_tv);
        result_sure=(Button) findViewById(R.id.result_sure);
        return_bt=(Button) findViewById(R.id.return_bt);
        resul_ll=(LinearLayout) findViewById(R.id.resul_ll);

        // Both extras are read with getString, so a value stored under another type, such as an
        // int "type", comes back null here.
        result=getIntent().getExtras().getString("result");
        type=getIntent().getExtras().getString("type");
        resu_tv.setText(result);

        result_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "1" opens CourseAssActivity and "2" opens HwAssActivity; any other value,
                // including a null type, falls through to TeacherAssActivity. finish removes this
                // page so pressing back does not return to it.
                if ("1".equals(type)) {
                    openActivity(CourseAssActivity.class);
                    finish();
                } else if("2".equals(type)){
                    openActivity(HwAssActivity.class);
                    finish();
                }else {   //老师辅导成功
                  openActivity(TeacherAssActivity.class);
                   finish();
                }
            }
        });


        return_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }
}
