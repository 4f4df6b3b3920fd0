/*
 * Collects filter choices for a school simulation search and starts the result screen with them.
 * onCreateView builds the view once and wires four rows to multi-choice dialogs; each dialog
 * writes into one boolean array and, on confirm, shows the checked labels in a text view. Two
 * other rows start pick screens, and their answers return through onActivityResult as a city id
 * and a major id. The submit button reads all four arrays, maps each checked index to fixed bounds
 * or type codes, and sends them with the two ids in a Bundle. The arrays and ids are the state
 * shared between dialogs, pick results and submit.
 */
package com.ixlenor.zentenia.fragment.univ;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.select.LocationActivity;
import com.ixlenor.zentenia.activity.simulation.SimulationActivity;
import com.ixlenor.zentenia.activity.special.SpecialistActivity;
import com.ixlenor.zentenia.activity.special.SpecialistRankingActivity;
import com.ixlenor.zentenia.fragment.BaseFragment;

public class SimulationSchoolFragment extends BaseFragment {
    View view;
    /**
     * Written only by onActivityResult for request code 0 and read when the submit button is
     * pressed.
     */
    String cityId;
    /**
     * Holds the display name returned with cityId. It is shown in textview3 and not sent on
     * submit.
     */
    String territoryname;
    /**
     * Written only by onActivityResult for request code 1 and sent on submit; majorName is only
     * displayed.
     */
    String majorId;
    String majorName;
    Button button;
    Button buttonSpecial;
    RelativeLayout relativeLayout, relativeLayout2, relativeLayout4, relativeLayout5;
    /**
     * Checked flags for the tuition dialog. Index i matches label i in that dialog and row i of
     * xuefeis, so these three sizes must change together.
     */
    boolean[] checkXfPos = new boolean[3];
    /**
     * Checked flags for the TOEFL dialog, indexed the same way as its five labels and the five
     * rows of toefl.
     */
    boolean[] checkToeflPos = new boolean[5];
    /**
     * Checked flags for the SAT dialog, indexed the same way as its four labels and the four rows
     * of sat.
     */
    boolean[] checkSatPos = new boolean[4];
    /**
     * Checked flags for the school type dialog; index i picks code school[i][0] on submit.
     */
    boolean[] checkSchoolTypePos = new boolean[2];
    /**
     * Summary fields: 1 school type, 2 tuition, 3 city, 4 major, 5 TOEFL, 6 SAT. Dialogs and pick
     * results write into them.
     */
    TextView textview1,textview2,textview3,textview4,textview5,textview6;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and cached, so the listeners and the checked options
        // survive while the fragment instance lives. Later calls return the same view without
        // rebinding anything.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_simulation, container, false);
            button = (Button) view.findViewById(R.id.simu_bt1);
            buttonSpecial = (Button) view.findViewById(R.id.simu_bt);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.simu_ll);
            relativeLayout2 = (RelativeLayout) view.findViewById(R.id.simu_ll_2);
            relativeLayout4 = (RelativeLayout) view.findViewById(R.id.simu_ll_4);
            relativeLayout5 = (RelativeLayout) view.findViewById(R.id.simu_ll_5);
            textview1 = (TextView) view.findViewById(R.id.simu_text1);
            textview2 = (TextView) view.findViewById(R.id.simu_text2);
            textview3 = (TextView) view.findViewById(R.id.simu_text3);
            textview4 = (TextView) view.findViewById(R.id.simu_text4);
            textview5 = (TextView) view.findViewById(R.id.simu_text5);
            textview6 = (TextView) view.findViewById(R.id.simu_text6);
            // Must run after buttonSpecial is assigned, because initListener registers a listener
            // on that field.
            initListener(view);

            // Each row holds the {min, max} bounds of the matching dialog option
            final String[][] xuefeis=new String[3][2];
            xuefeis[0][0]="0";
            xuefeis[0][1]="25000";
            xuefeis[1][0]="25000";
            xuefeis[1][1]="40000";
            xuefeis[2][0]="40000";
            xuefeis[2][1]="10000000";

            final String[][] toefl=new String[5][2];
            toefl[0][0]="0";
            toefl[0][1]="75";
            toefl[1][0]="75";
            toefl[1][1]="80";
            toefl[2][0]="81";
            toefl[2][1]="90";
            toefl[3][0]="91";
            toefl[3][1]="100";
            toefl[4][0]="100";
            toefl[4][1]="10000000";

            final String[][] sat=new String[4][2];
            sat[0][0]="0";
            sat[0][1]="1700";
            sat[1][0]="1700";
            sat[1][1]="1800";
            sat[2][0]="1800";
            sat[2][1]="2000";
            sat[3][0]="2000";
            sat[3][1]="10000000";
            // Single-column table of the codes sent for the two school type options: "0" for
            // option 0 and "1" for option 1.
            final String[][] school=new String[2][1];
            school[0][0]="0";
            school[1][0]="1";

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();

                    // Codes are joined with no separator, so checking both options gives "01",
                    // checking only the second gives "1", and checking neither gives "".
                    String schoolType="";
                    for (int i = 0; i < checkSchoolTypePos.length; i++) {
                        boolean isCheck = checkSchoolTypePos[i];
                        if (isCheck) {
                            schoolType += school[i][0];

                        }
                    }

                    // Each checked row adds its bound plus a trailing comma. With options 0 and 2
                    // checked, tuitionMin is "0,40000," and tuitionMax is "25000,10000000,"; with
                    // none checked, both stay "".
                    String tuitionMin="";
                    String tuitionMax="";
                    for (int i = 0; i < checkXfPos.length; i++) {
                        boolean isCheck = checkXfPos[i];
                        if (isCheck) {
                            tuitionMin +=xuefeis[i][0]+",";
                            tuitionMax +=xuefeis[i][1]+",";

                        }
                    }

                    // Built like the tuition pair. With options 1 and 2 checked, min is "75,81,"
                    // and max is "80,90,".
                    String toeflRequirementMin="";
                    String toeflRequirementMax="";
                    for (int i = 0; i < checkToeflPos.length; i++) {
                        boolean isCheck = checkToeflPos[i];
                        if (isCheck) {
                            toeflRequirementMin +=toefl[i][0]+",";
                            toeflRequirementMax +=toefl[i][1]+",";

                        }
                    }

                    // Built like the tuition pair. With only option 3 checked, min is "2000," and
                    // max is "10000000,".
                    String satRequirementMin="";
                    String satRequirementMax="";
                    for (int i = 0; i < checkSatPos.length; i++) {
                        boolean isCheck = checkSatPos[i];
                        if (isCheck) {
                            satRequirementMin +=sat[i][0]+",";
                            satRequirementMax +=sat[i][1]+",";
                        }
                    }

                    // The keys below are the names the result screen reads from the bundle;
                    // renaming one here breaks that link.
                    bundle.putString("tuitionMin",tuitionMin);
                    bundle.putString("tuitionMax",tuitionMax);
                    bundle.putString("toeflRequirementMin",toeflRequirementMin);
                    bundle.putString("toeflRequirementMax",toeflRequirementMax);
                    bundle.putString("satRequirementMin",satRequirementMin);
                    bundle.putString("satRequirementMax",satRequirementMax);
                    bundle.putString("schoolType",schoolType);
                    // cityId and majorId are null until a pick returns, and "" after a pick is
                    // cancelled. Both are passed on as they are.
                    bundle.putString("cityId",cityId);
                    bundle.putString("majorId",majorId);

                    openActivity(SimulationActivity.class, bundle);
                }
            });
            relativeLayout2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("学费");
                    // Label order must match the row order of xuefeis, because submit maps the
                    // checked index straight to that row.
                    final String[] labels = {"$25000以下", "$25000~$40000", "$40000以上"};
                    // The array gives the initially checked items, so reopening the dialog shows
                    // the last stored choices. Its length must stay equal to labels.length, since
                    // which indexes both.
                    builder.setMultiChoiceItems(labels, checkXfPos,
                            new DialogInterface.OnMultiChoiceClickListener() {
                                StringBuffer s = new StringBuffer(100);

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which, boolean isChecked) {
                                    // Each toggle is stored as soon as it happens, so the array
                                    // holds it whether the dialog is later confirmed or cancelled.
                                    checkXfPos[which] = isChecked;


                                }
                            });

                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Collects the checked labels as a comma-joined list for textview2, or
                            // puts back the prompt text when nothing is checked.
                            StringBuffer s = new StringBuffer(100);
                            for (int i = 0; i < checkXfPos.length; i++) {
                                boolean isCheck = checkXfPos[i];
                                if (isCheck) {
                                    s.append(labels[i] + ",");

                                }
                                if (s.length() > 0) {
                                    textview2.setText(s.substring(0, s.length() - 1));
                                } else {
                                    textview2.setText("请选择");
                                }
                            }

                        }
                    });

                    // The choices were already written by the toggle listener, so this button only
                    // closes the dialog.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                        }
                    });

                    builder.show();
                    // 已经显示出对话框
                }
            });
            relativeLayout4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("TOEFL成绩");
                    // Label order must match the rows of toefl for the mapping in the submit
                    // handler.
                    final String[] labels = {"75以下", "75~80", "81~90", "91~100", "100以上"};
                    builder.setMultiChoiceItems(labels, checkToeflPos,
                            new DialogInterface.OnMultiChoiceClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which, boolean isChecked) {
                                    // The choice is stored at once, as in the tuition dialog.
                                    checkToeflPos[which] = isChecked;


                                }
                            });

                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Appends "label," for each checked option, then cuts the last comma.
                            StringBuffer s = new StringBuffer(100);
                            for (int i = 0; i < checkToeflPos.length; i++) {
                                boolean isCheck = checkToeflPos[i];
                                if (isCheck) {
                                    s.append(labels[i] + ",");

                                }
                            }

                            // With options 1 and 3 checked, s is "75~80,91~100," and the text
                            // becomes "75~80,91~100". An empty buffer means nothing is checked, so
                            // the prompt is shown again.
                            if (s.length() > 0) {
                                textview5.setText(s.substring(0, s.length() - 1));
                            } else {
                                textview5.setText("请选择");
                            }
                        }
                    });

                    // Closes the dialog only; the toggles have already been stored in
                    // checkToeflPos.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                        }
                    });

                    builder.show();
                    // 已经显示出对话框
                }
            });
            relativeLayout5.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("SAT");
                    // Label order must match the rows of sat for the mapping in the submit
                    // handler.
                    final String[] labels = {"1700以下", "1700-1800", "1800-2000", "2000以上"};
                    builder.setMultiChoiceItems(labels, checkSatPos,
                            new DialogInterface.OnMultiChoiceClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which, boolean isChecked) {
                                    // The choice is stored at once, as in the tuition dialog.
                                    checkSatPos[which] = isChecked;


                                }
                            });

                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StringBuffer s = new StringBuffer(100);
                            for (int i = 0; i < checkSatPos.length; i++) {
                                boolean isCheck = checkSatPos[i];
                                if (isCheck) {
                                    s.append(labels[i] + ",");

                                }
                            }

                            // Same join as the TOEFL dialog. With options 0 and 1 checked, the
                            // text reads "1700以下,1700-1800".
                            if (s.length() > 0) {
                                textview6.setText(s.substring(0, s.length() - 1));
                            } else {
                                textview6.setText("请选择");
                            }
                        }
                    });

                    // Closes the dialog only; the toggles have already been stored in checkSatPos.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                        }
                    });

                    builder.show();
                    // 已经显示出对话框
                }
            });
            relativeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {



                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("学校类型");
                    // Index 0 and 1 here line up with codes "0" and "1" in school, so swapping
                    // labels would swap the codes sent.
                    final String[] labels = {"公立", "私立"};
                    builder.setMultiChoiceItems(labels, checkSchoolTypePos,
                            new DialogInterface.OnMultiChoiceClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which, boolean isChecked) {
                                    // The choice is stored at once, as in the other dialogs.
                                    checkSchoolTypePos[which] = isChecked;


                                }
                            });

                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StringBuffer s = new StringBuffer(100);
                            for (int i = 0; i < checkSchoolTypePos.length; i++) {
                                boolean isCheck = checkSchoolTypePos[i];
                                if (isCheck) {
                                    s.append(labels[i] + ",");

                                }
                            }

                            // Both options checked show both labels joined by a comma; none
                            // checked shows the prompt again.
                            if (s.length() > 0) {
                                textview1.setText(s.substring(0, s.length() - 1));
                            } else {
                                textview1.setText("请选择");
                            }
                        }
                    });

                    // Closes the dialog only; the toggles have already been stored in
                    // checkSchoolTypePos.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                        }
                    });

                    builder.show();
                    // 已经显示出对话框
                }
            });

        }

        return view;
    }

    /**
     * Registers this fragment as the click handler for the city row, the major row and
     * buttonSpecial. onClick then sorts the clicks by view id.
     */
    public void initListener(View view) {
        view.findViewById(R.id.simu_ll_1).setOnClickListener(this);
        view.findViewById(R.id.simu_ll_3).setOnClickListener(this);
        buttonSpecial.setOnClickListener(this);

    }



    @Override
    public void onClick(View v) {
        // The superclass handler runs first for every click; the id checks below then act only on
        // the three views registered in initListener.
        super.onClick(v);
        if(v.getId()== R.id.simu_ll_1){
            Bundle bundle = new Bundle();
            // Request code 0 marks the city pick; onActivityResult uses it to store cityId and
            // fill textview3.
            openActivityResult(LocationActivity.class, bundle, 0);
        }else if(v.getId() == R.id.simu_ll_3){
            Bundle bundle = new Bundle();
            // The flag goes to SpecialistActivity as false. Request code 1 routes its answer to
            // the major fields.
            bundle.putBoolean("isHot",false);
            openActivityResult(SpecialistActivity.class, bundle, 1);
        }else if(v.getId() == R.id.simu_bt){
            // Started without a request code, so no result comes back to this fragment.
            openActivity(SpecialistRankingActivity.class);
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 0 and 1 match the ones used in onClick.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 0) {
                // Assumes the returned Intent carries extras, with the city id under "Id" and its
                // name under "territoryname".
                cityId = data.getExtras().getString("Id");
                territoryname = data.getExtras().getString("territoryname");
                textview3.setText(territoryname);
            } else if(1 == requestCode){
                majorName = data.getExtras().getString("name");
                // The name shown under "name" and the id sent on submit under "majorId" come back
                // in the same Intent.
                majorId = data.getExtras().getString("majorId");
                textview4.setText(majorName);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 0) {
                // A cancelled city pick clears the earlier choice, so submit then sends "" as
                // cityId, and the prompt text is shown again.
                cityId = "";
                territoryname = "";
                textview3.setText("请选择所在地");

            } else if(1 == requestCode){
                // A cancelled major pick clears the earlier choice, so submit then sends "" as
                // majorId, and the prompt text is shown again.
                majorName = "";
                majorId = "";
                textview4.setText("请选择专业");
            }
        }

    }
}
