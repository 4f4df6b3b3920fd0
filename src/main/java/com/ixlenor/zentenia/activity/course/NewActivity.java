/*
 * Lets the current user create either an activity (type "1") or a course (type "2") and post it to
 * the server as a one-element ActivityItems array through the inherited netHelper. onCreate binds
 * the views and fills all eight date and time labels with the current time read in GMT+8. It also
 * attaches validation to the submit buttons, and four Calendar and picker pairs then let the user
 * overwrite single labels. addActivity and addCourse read the label texts, not the calendars, so
 * whatever a label shows is what gets sent. The address field and its image button open a map
 * chooser whose result fills the address and the lon/lat fields, and handleHttpMessage closes the
 * screen once the server accepts the item.
 */
package com.ixlenor.zentenia.activity.course;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.base.ToolBarActivity;
import com.ixlenor.zentenia.activity.select.MapChooseActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewActivity extends ToolBarActivity implements View.OnClickListener{
    /**
     * editText holds the activity address and editText1 the course name; textView and textView1,
     * despite their names, are EditTexts holding the remind time sent for the activity and the
     * course respectively.
     */
    EditText				editText, editText1, textView, textView1;
    EditText				activitName;
    /**
     * Each date/time pair has its own formatter, so the four pickers never share formatter state;
     * the date patterns give "yyyy-MM-dd" and the time patterns give 24-hour "HH:mm", matching the
     * text onCreate writes first.
     */
    DateFormat  fmtDate = new SimpleDateFormat("yyyy-MM-dd");
    DateFormat	fmtDate1= new SimpleDateFormat("yyyy-MM-dd");
    DateFormat	fmtDate2= new SimpleDateFormat("yyyy-MM-dd");
    DateFormat	fmtDate3= new SimpleDateFormat("yyyy-MM-dd");
    DateFormat	fmtTime	= new SimpleDateFormat("HH:mm");
    DateFormat	fmtTime1= new SimpleDateFormat("HH:mm");
    DateFormat	fmtTime2= new SimpleDateFormat("HH:mm");
    DateFormat	fmtTime3= new SimpleDateFormat("HH:mm");
    /**
     * These are bound in onCreate to the same view ids as txtTime4 to txtTime11, so they are the
     * same label objects under a second name. Pair 0 feeds the activity "time", pair 2 the
     * activity "cnTime", pair 1 the course "time" and pair 3 the course "cnTime".
     */
    TextView	txtDate = null, txtTime = null, txtDate1 = null, txtTime1 = null,txtDate2 = null, txtTime2 = null,txtDate3 = null, txtTime3 = null;
    ArrayList<Map<String, Object>> data;
    
    /**
     * Backing value for each picker pair: a date pick changes only year, month and day, and a time
     * pick changes only hour and minute, so the other half is kept between picks. They are created
     * when the instance is constructed, not in GMT+8.
     */
    Calendar	dateAndTime = Calendar.getInstance(Locale.CHINA);
    Calendar	dateAndTime1 = Calendar.getInstance(Locale.CHINA);
    Calendar	dateAndTime2 = Calendar.getInstance(Locale.CHINA);
    Calendar	dateAndTime3 = Calendar.getInstance(Locale.CHINA);
    /**
     * Read once in onCreate to build the default text for every label.
     */
    Calendar	cal;
    Button button;
    Button	submitActivity;
    Button	submitActivity1,submitCourse;
    CheckBox	checkBox,checkBox1,checkBox2;
    LinearLayout linearLayout,bottomLayout,bottomLayout1;
    ListView listView;
    ImageButton new_ib2;
    View view;
    String type1;
    
    private List<String> data_list;
    private List<String> data_list1;
    private List<String> data_list2;
    private List<String> data_list3;
    private static final String TAG = "TimeDate";
    private static final String TAG1 = "TimeDate1";
    private static final String TAG2 = "TimeDate2";
    private static final String TAG3 = "TimeDate3";
    /**
     * Scratch strings used only to build my_time_1 (date) and my_time_2 (hour and minute) in
     * onCreate.
     */
    String year,month,day,hour,minute,second;
    String my_time_1, my_time_2;
    /**
     * Used only to write the initial text; they refer to the same labels as txtDate to txtTime3.
     */
    TextView txtTime4,txtTime5,txtTime6,txtTime7,txtTime8,txtTime9,txtTime10,txtTime11;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_newactivities);
        
        activitName = (EditText)findViewById(R.id.activitName);
        button = (Button) findViewById(R.id.submitActivity);
        textView=(EditText)findViewById(R.id.new_tv);
        textView1=(EditText)findViewById(R.id.new_tv1);
        submitCourse = (Button) findViewById(R.id.submitCourse);
        checkBox=(CheckBox)findViewById(R.id.new_cb);
        checkBox1=(CheckBox)findViewById(R.id.new_cb1);
        checkBox2=(CheckBox)findViewById(R.id.new_cb2);
        listView=(ListView)findViewById(R.id.listview);
        editText1 = (EditText) findViewById(R.id.new_tt1);
        editText = (EditText) findViewById(R.id.new_et1);
        
        // The ids here match the ones bound again further down, so setting the text through these
        // names is visible through txtDate, txtTime and the rest.
        txtTime4 = (TextView)findViewById(R.id.txtDate);
        txtTime5 = (TextView)findViewById(R.id.txtTime);
        txtTime6 = (TextView)findViewById(R.id.txtDate1);
        txtTime7 = (TextView)findViewById(R.id.txtTime1);
        txtTime8 = (TextView)findViewById(R.id.txtDate2);
        txtTime9 = (TextView)findViewById(R.id.txtTime2);
        txtTime10 = (TextView)findViewById(R.id.txtDate3);
        txtTime11 = (TextView)findViewById(R.id.txtTime3);
       
        cal = Calendar.getInstance();
        bottomLayout=(LinearLayout)findViewById(R.id.bottomLayout);
        bottomLayout1=(LinearLayout)findViewById(R.id.bottomLayout1);
        view=findViewById(R.id.new_view);
        // The launching intent must carry extras; type1 is stored from the "type1" key.
        Bundle bundle=this.getIntent().getExtras();
        this.type1=bundle.getString("type1");
        linearLayout=(LinearLayout)findViewById(R.id.new_ll1);
        submitActivity1 = (Button)findViewById(R.id.submitActivity1);
        // The same checks as the submitActivity listener, in this order: name, then remind time,
        // then address. Only the first empty field is reported, and addActivity runs only when all
        // three are filled.
        submitActivity1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(activitName.getText()))
				{
					ToastUtil.showToast(getApplicationContext(), R.string.more_no1_empty);
					
				}
				else if(TextUtils.isEmpty(textView.getText())){
					ToastUtil.showToast(getApplicationContext() , R.string.more_no3_empty);
				}
				else if(TextUtils.isEmpty(editText.getText())){
					ToastUtil.showToast(getApplicationContext() , R.string.more_no2_empty);
				}
				else
					addActivity();
			}
		});
        // The zone is set before any field is read, so the default text shows the GMT+8 wall-clock
        // time whatever the device zone is.
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        
        year = String.valueOf(cal.get(Calendar.YEAR));
        month = String.format("%02d", cal.get(Calendar.MONTH) + 1);
        day = String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));
        // HOUR runs 0 to 11, so adding 12 after noon gives the 24-hour value. At 2:05 PM, HOUR is
        // 2 and hour becomes "14"; at 12:30 AM, HOUR is 0 and hour becomes "00".
        if (cal.get(Calendar.AM_PM) == Calendar.AM)
        	hour = String.format("%02d", cal.get(Calendar.HOUR));
        else
        	hour = String.format("%02d", cal.get(Calendar.HOUR) + 12);
        // Zero-padded like the pickers' formatters, so 14:05 on the 7th of March shows as "14:05"
        // with a date ending "-03-07", and the submitted string reads yyyy-MM-dd HH:mm:ss either way.
        minute = String.format("%02d", cal.get(Calendar.MINUTE));
        my_time_2 = hour + ":" + minute;
        my_time_1 = year + "-" + month + "-" + day;
        
        // All four date labels and all four time labels start with the same "now". A request sends
        // these exact strings for any pair the user never picks.
        txtTime4.setText(my_time_1);
        txtTime6.setText(my_time_1);
        txtTime8.setText(my_time_1);
        txtTime10.setText(my_time_1);
        txtTime5.setText(my_time_2);
        txtTime7.setText(my_time_2);
        txtTime9.setText(my_time_2);
        txtTime11.setText(my_time_2);
        
        setTopBar(R.string.new_activity);
        submitActivity = (Button)findViewById(R.id.submitActivity);
        new_ib2=(ImageButton)findViewById(R.id.new_ib2);
        // Both the address field and this image button route to this class's onClick, which opens
        // the map chooser.
        new_ib2.setOnClickListener(this);
        editText.setOnClickListener(this);
        
        // checkBox and checkBox1 both write remindSwitch, so the last box toggled decides the
        // value sent for either kind of item. Until one is toggled, the field is null, and
        // org.json's put then leaves the "remindSwitch" key out of the request.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					remindSwitch="O";
				}else{
					remindSwitch="C";
				}
			}
		});
        
        // Shares remindSwitch with checkBox: "O" when checked, "C" when unchecked.
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					remindSwitch="O";
				}else{
					remindSwitch="C";
				}
			}
		});
        
        // Sets arriveRemindSwitch, which only addCourse sends. If the box is never toggled, the
        // value stays null and the key is left out.
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					arriveRemindSwitch="O";
				}else{
					arriveRemindSwitch="C";
				}
			}
		});
        // button and submitActivity are bound to the same R.id.submitActivity view. This listener
        // replaces any set earlier on that view and repeats the checks used for submitActivity1.
        submitActivity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(activitName.getText()))
				{
					ToastUtil.showToast(getApplicationContext(), R.string.more_no1_empty);
					
				}
				else if(TextUtils.isEmpty(textView.getText())){
					ToastUtil.showToast(getApplicationContext() , R.string.more_no3_empty);
				}
				else if(TextUtils.isEmpty(editText.getText())){
					ToastUtil.showToast(getApplicationContext() , R.string.more_no2_empty);
				}
				else
					addActivity();
			}
		});
        
        // Course submission requires a name in editText1 and a remind time in textView1. The
        // course date and time labels always hold text from onCreate, so they are not checked.
        submitCourse.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View view) {
				// This listener is attached only to submitCourse, so the id test holds and both
				// checks run. Either empty field shows its toast and returns before addCourse.
				if (view.getId() == R.id.submitCourse)
				{
					String name = editText1.getText().toString();
					if (TextUtils.isEmpty(name))
					{
						ToastUtil.showToast(getApplicationContext(), R.string.more_no_empty);
						return;
					}
					if(TextUtils.isEmpty(textView1.getText())){
						ToastUtil.showToast(getApplicationContext(), R.string.more_no3_empty);
						return;
					}
				}	
				addCourse();
			}
		});
        
        listView=(ListView)findViewById(R.id.listview);
        // The four lists each get the same two unit labels.
        data_list=new ArrayList<String>();
        data_list.add("小时");
        data_list.add("分钟");
        Log.d(TAG,"onCreate");
        
        data_list1=new ArrayList<String>();
        data_list1.add("小时");
        data_list1.add("分钟");
        Log.d(TAG1,"onCreate");
        
        data_list2=new ArrayList<String>();
        data_list2.add("小时");
        data_list2.add("分钟");
        Log.d(TAG2,"onCreate");
        
        data_list3=new ArrayList<String>();
        data_list3.add("小时");
        data_list3.add("分钟");
        Log.d(TAG3,"onCreate");
        //编辑日期
        txtDate = (TextView) findViewById(R.id.txtDate);
        txtDate.setClickable(true);
        txtDate.setFocusable(true);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtTime.setClickable(true);
        txtTime.setFocusable(true);
        
        txtDate2 = (TextView) findViewById(R.id.txtDate2);
        txtDate2.setClickable(true);
        txtDate2.setFocusable(true);
        txtTime2 = (TextView) findViewById(R.id.txtTime2);
        txtTime2.setClickable(true);
        txtTime2.setFocusable(true);
        
        txtDate3 = (TextView) findViewById(R.id.txtDate3);
        txtDate3.setClickable(true);
        txtDate3.setFocusable(true);
        txtTime3 = (TextView) findViewById(R.id.txtTime3);
        txtTime3.setClickable(true);
        txtTime3.setFocusable(true);
        
        txtDate1 = (TextView) findViewById(R.id.txtDate1);
        txtDate1.setClickable(true);
        txtDate1.setFocusable(true);
        txtTime1 = (TextView) findViewById(R.id.txtTime1);
        txtTime1.setClickable(true);
        txtTime1.setFocusable(true);
        //向文本框添加时间触发时间编辑
        txtDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG,"txtDate click start");
                DatePickerDialog dateDlg = new DatePickerDialog(
                        NewActivity.this, R.style.DateTheme,
                        dateListener, dateAndTime.get(Calendar.YEAR),
                        dateAndTime.get(Calendar.MONTH),
                        dateAndTime.get(Calendar.DAY_OF_MONTH));
                dateDlg.show();
                Log.d(TAG,"Date show");
            }
        });
        // The final true asks for a 24-hour picker, so the hour comes back as HOUR_OF_DAY from 0
        // to 23. It matches the "HH:mm" formatter.
        txtTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG,"txtTime click start");
				
                Log.d(TAG,"Date show");
                TimePickerDialog timeDlg = new TimePickerDialog(
                        NewActivity.this, R.style.DateTheme , timeListener,
                        dateAndTime.get(Calendar.HOUR_OF_DAY),
                        dateAndTime.get(Calendar.MINUTE), true);
                timeDlg.show();
            }
        });
        
        
        txtDate1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG1,"txtDate1 click start");
				 
				
                
                DatePickerDialog dateDlg = new DatePickerDialog(
                        NewActivity.this, R.style.DateTheme,
                        dateListener1, dateAndTime1.get(Calendar.YEAR),
                        dateAndTime1.get(Calendar.MONTH),
                        dateAndTime1.get(Calendar.DAY_OF_MONTH));
                dateDlg.show();
                Log.d(TAG1,"Date1 show");
            }
        });
        txtTime1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG1,"txtTime1 click start");
                
				
                Log.d(TAG1,"Date1 show");
                TimePickerDialog timeDlg = new TimePickerDialog(
                        NewActivity.this, R.style.DateTheme, timeListener1,
                        dateAndTime1.get(Calendar.HOUR_OF_DAY),
                        dateAndTime1.get(Calendar.MINUTE), true);
                timeDlg.show();
            }
        });
        
        txtDate2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG2,"txtDate2 click start");
				 
                DatePickerDialog dateDlg = new DatePickerDialog(
                        NewActivity.this, R.style.DateTheme,
                        dateListener2, dateAndTime2.get(Calendar.YEAR),
                        dateAndTime2.get(Calendar.MONTH),
                        dateAndTime2.get(Calendar.DAY_OF_MONTH));
                dateDlg.show();
                Log.d(TAG2,"Date2 show");
            }
        });
        txtTime2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG2,"txtTime2 click start");
				
                Log.d(TAG2,"Date2 show");
                TimePickerDialog timeDlg = new TimePickerDialog(
                        NewActivity.this, R.style.DateTheme, timeListener2,
                        dateAndTime2.get(Calendar.HOUR_OF_DAY),
                        dateAndTime2.get(Calendar.MINUTE), true);
                timeDlg.show();
            }
        });
        
        txtDate3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG3,"txtDate3 click start");
				
                DatePickerDialog dateDlg = new DatePickerDialog(
                        NewActivity.this, R.style.DateTheme,
                        dateListener3, dateAndTime3.get(Calendar.YEAR),
                        dateAndTime3.get(Calendar.MONTH),
                        dateAndTime3.get(Calendar.DAY_OF_MONTH));
                dateDlg.show();
                Log.d(TAG3,"Date3 show");
            }
        });
        txtTime3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG3,"txtTime3 click start");
				
                Log.d(TAG3,"Date3 show");
                TimePickerDialog timeDlg = new TimePickerDialog(
                        NewActivity.this, R.style.DateTheme, timeListener3,
                        dateAndTime3.get(Calendar.HOUR_OF_DAY),
                        dateAndTime3.get(Calendar.MINUTE), true);
                timeDlg.show();
            }
        });
    }
    
    //获取日期
    private void upDateDate() {
        // Formats the whole calendar but the pattern keeps only the date. A later time pick
        // therefore leaves this label unchanged.
        txtDate.setText(fmtDate.format(dateAndTime.getTime()));
    }
    private void upDateDate1() {
        txtDate1.setText(fmtDate1.format(dateAndTime1.getTime()));
    }
    private void upDateDate2() {
        txtDate2.setText(fmtDate2.format(dateAndTime2.getTime()));
    }
    private void upDateDate3() {
        txtDate3.setText(fmtDate3.format(dateAndTime3.getTime()));
    }
    
    //获取时间
    private void upDateTime() {
        // The "HH:mm" pattern shows only hour and minute, so a 9:05 pick is written as "09:05".
        txtTime.setText(fmtTime.format(dateAndTime.getTime()));
    }
    private void upDateTime1() {
        txtTime1.setText(fmtTime1.format(dateAndTime1.getTime()));
    }
    private void upDateTime2() {
        txtTime2.setText(fmtTime2.format(dateAndTime2.getTime()));
    }
    private void upDateTime3() {
        txtTime3.setText(fmtTime3.format(dateAndTime3.getTime()));
    }
    
    /**
     * DatePicker's month is zero-based like Calendar.MONTH, so it is stored as is. Picking March
     * gives monthOfYear 2, and fmtDate prints "-03-".
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            // Year, month and day are set one by one on a lenient Calendar, so the hour and minute
            // from an earlier time pick are kept.
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            upDateDate();
        }
    };
    
    /**
     * Same steps as dateListener, but for the course start pair (dateAndTime1 and txtDate1).
     */
    DatePickerDialog.OnDateSetListener dateListener1 = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year1, int monthOfYear1,
                int dayOfMonth1) {
            dateAndTime1.set(Calendar.YEAR, year1);
            dateAndTime1.set(Calendar.MONTH, monthOfYear1);
            dateAndTime1.set(Calendar.DAY_OF_MONTH, dayOfMonth1);
            upDateDate1();
        }
    };
    
    /**
     * Same steps for the activity "cnTime" pair (dateAndTime2 and txtDate2).
     */
    DatePickerDialog.OnDateSetListener dateListener2 = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year2, int monthOfYear2,
                int dayOfMonth2) {
            dateAndTime2.set(Calendar.YEAR, year2);
            dateAndTime2.set(Calendar.MONTH, monthOfYear2);
            dateAndTime2.set(Calendar.DAY_OF_MONTH, dayOfMonth2);
            upDateDate2();
        }
    };
    
    /**
     * Same steps for the course "cnTime" pair (dateAndTime3 and txtDate3).
     */
    DatePickerDialog.OnDateSetListener dateListener3 = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year3, int monthOfYear3,
                int dayOfMonth3) {
            dateAndTime3.set(Calendar.YEAR, year3);
            dateAndTime3.set(Calendar.MONTH, monthOfYear3);
            dateAndTime3.set(Calendar.DAY_OF_MONTH, dayOfMonth3);
            upDateDate3();
        }
    };
    //获取时间
     TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            dateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            dateAndTime.set(Calendar.MINUTE, minute);
            upDateTime();
        }
    };
    TimePickerDialog.OnTimeSetListener timeListener1 = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay1, int minute1) {
            dateAndTime1.set(Calendar.HOUR_OF_DAY, hourOfDay1);
            dateAndTime1.set(Calendar.MINUTE, minute1);
            upDateTime1();
        }
    };
    TimePickerDialog.OnTimeSetListener timeListener2 = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay2, int minute2) {
            dateAndTime2.set(Calendar.HOUR_OF_DAY, hourOfDay2);
            dateAndTime2.set(Calendar.MINUTE, minute2);
            upDateTime2();
        }
    };TimePickerDialog.OnTimeSetListener timeListener3 = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay3, int minute3) {
            dateAndTime3.set(Calendar.HOUR_OF_DAY, hourOfDay3);
            dateAndTime3.set(Calendar.MINUTE, minute3);
            upDateTime3();
        }
    };
	/**
	 * super.onClick runs first for the toolbar, and then the address field and the image button
	 * both open the chooser.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.new_et1:
		case R.id.new_ib2:
			// Request code 0 is the only one onActivityResult acts on, so the chooser's reply is
			// matched by it.
			openActivityResult(MapChooseActivity.class, null, 0);
			break;
		}
	}
	
	/**
	 * Builds a single activity item from the current label and field values and posts it; any
	 * exception is caught and only printed, so a failure shows no toast.
	 */
	public void addActivity(){
		try {
			Map<String, JSONArray> params = new HashMap<String, JSONArray>();
			JSONObject item = new JSONObject();
			item.put("userId",MyApplication.getInstance().getUserInfo().getId());
			item.put("name",activitName.getText().toString()+"");
			// The seconds are fixed at ":00". A date label "D" and a time label "14:05" give "D
			// 14:05:00".
			item.put("time", txtDate.getText().toString()+" "+txtTime.getText().toString()+":00");
			item.put("cnTime", txtDate2.getText().toString()+" "+txtTime2.getText().toString()+":00");
			item.put("type", "1");
			item.put("remindSwitch", remindSwitch);
			item.put("address", editText.getText().toString());
			item.put("creatorId", MyApplication.getInstance().getUserInfo().getId());
			// If the address was typed rather than picked on the map, lon and lat keep their last
			// values, 0.0 at first.
			item.put("longitude", lon);
			item.put("latitude", lat);
			item.put("remindTime", textView.getText().toString());
			
			// The server call takes a map of arrays, so even one item goes in a one-element array
			// under "ActivityItems".
			JSONArray activityItems = new JSONArray();
			activityItems.put(item);
			params.put("ActivityItems", activityItems);
			// The progress dialog is shown only after every put succeeds. An exception while
			// building the item therefore leaves no dialog on screen.
			this.showProgressDialog(R.string.submiting);
			netHelper.postStringRequest(NetConstant.createActivities, params, NetConstant.CREATE_ACTIVITIES);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same request shape as addActivity, but with type "2", the course pair of labels, the course
	 * name and remind time. It has no address or coordinates, and it adds arriveRemindSwitch.
	 */
	public void addCourse(){
		try {
			Map<String, JSONArray> params = new HashMap<String, JSONArray>();
			JSONObject item = new JSONObject();
			item.put("time", txtDate1.getText().toString()+" "+txtTime1.getText().toString()+":00");
			item.put("cnTime", txtDate3.getText().toString()+" "+txtTime3.getText().toString()+":00");
			item.put("userId",MyApplication.getInstance().getUserInfo().getId());
			item.put("name",editText1.getText().toString()+"");
			// This is the only field that tells the course apart from an activity posted by
			// addActivity; both use the same URL and request code.
			item.put("type", "2");
			item.put("remindSwitch", remindSwitch);
			item.put("arriveRemindSwitch", arriveRemindSwitch);
			item.put("creatorId", MyApplication.getInstance().getUserInfo().getId());
			item.put("remindTime", textView1.getText().toString());
			JSONArray activityItems = new JSONArray();
			activityItems.put(item);
			params.put("ActivityItems", activityItems);
			this.showProgressDialog(R.string.submiting);
			netHelper.postStringRequest(NetConstant.createActivities, params, NetConstant.CREATE_ACTIVITIES);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both submit paths use NetConstant.CREATE_ACTIVITIES, so a single branch handles the reply
	 * for either kind of item.
	 */
	@Override
	public void handleHttpMessage(BaseBean result) {
		boolean isSuccess = result.isSuccess();
		int requestCode =result.getRequestCode();
		String errorMsg = result.getReplyMsg();
		int errcode = result.getReplyCode();
		try {
			// Success needs both a successful transport result and a reply code equal to
			// RESULT_OK. A failure on either shows the server's reply message instead.
			if (isSuccess) {
				if (NetConstant.RESULT_OK==errcode) {
					if(NetConstant.CREATE_ACTIVITIES == requestCode){
						ToastUtil.showToast(getApplicationContext(), R.string.submit_success);
						// Closing the screen on success means the item cannot be submitted twice
						// from this screen.
						finish();
					}
				}else{
					ToastUtil.showToast(getApplicationContext(), errorMsg);
				}
			} else {
				ToastUtil.showToast(getApplicationContext(), errorMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Null until the matching checkbox is toggled; each holds "O" for on or "C" for off.
	 */
	String remindSwitch,arriveRemindSwitch;
	/**
	 * Coordinates from the map chooser, sent only by addActivity.
	 */
	double lon,lat;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK reply to request code 0 is used. A cancelled chooser leaves the address and
		// coordinates as they were.
		if((Activity.RESULT_OK==resultCode) && (requestCode==0)){
			editText.setText(data.getExtras().getString("address"));
			// The chooser must return longitude and latitude as decimal strings; parseDouble
			// throws on anything else, and nothing here catches it.
			lon = Double.parseDouble(data.getExtras().getString("longitude"));
			lat = Double.parseDouble(data.getExtras().getString("latitude"));
		}
		
	}

}
