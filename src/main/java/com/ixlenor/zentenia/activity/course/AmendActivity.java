/*
 * Edits an existing activity or course record that the launching intent names by id. onCreate
 * reads the id, name and mode from the intent extras. It then shows the matching form, fills both
 * date/time pairs with the current time and wires the pickers that rewrite them. On submit, the
 * button listener validates the form and calls addActivity or addCourse. Each builds a single-item
 * JSON array from the on-screen text and posts it to the modify endpoint. handleHttpMessage
 * receives the reply and, on success, moves to MoreActivity and closes this screen.
 */
package com.ixlenor.zentenia.activity.course;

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
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.base.ToolBarActivity;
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

/**
 * The mode is decided once in onCreate from the "type" extra and fixes which validation and which
 * request builder the button runs. The listeners and the builders share state only through the
 * text of the four date/time views and the two switch strings.
 */
public class AmendActivity extends ToolBarActivity implements View.OnClickListener{
	LinearLayout linearLayout1,linearLayout;
	Button button;
	EditText editText,editText2,activitName;
	private List<String>data_list;
	private List<String>data_list2;
	TextView txtTime4,txtTime5,txtTime8,txtTime9,textView;
	Calendar cal;
	String my_time_1,my_time_2;
	String hour,minute,second,year,month,day;
	String type;
	CheckBox checkBox1,checkBox2;
	/**
	 * Set to "O" when the box is checked and "C" when it is unchecked, and null until the box
	 * first changes state. Android's JSONObject.put removes the key for a null value, so an
	 * untouched box sends no remindSwitch key at all.
	 */
	String remindSwitch;
	/**
	 * Works the same way as remindSwitch but is driven by checkBox2, and only addCourse sends it.
	 */
	String arriveRemindSwitch;
	String type1;
	private static final String TAG = "TimeDate";
	private static final String TAG2 = "TimeDate2";
	ImageButton ame_ib2;

	/**
	 * These patterns match the text onCreate writes at start-up, so a field keeps the same shape
	 * after a picker rewrites it. They format in the device's default time zone, while the
	 * start-up text is computed in GMT+8.
	 */
	DateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
    DateFormat fmtDate2 = new SimpleDateFormat("yyyy-MM-dd");
	DateFormat fmtTime  = new SimpleDateFormat("HH:mm:ss");
    DateFormat fmtTime2  = new SimpleDateFormat("HH:mm:ss");
	TextView txtDate = null;
    TextView txtTime = null;
    TextView txtDate2 = null;
    TextView txtTime2 = null;
    String name;
    String name1;
    String id;
    /**
     * Holds the picker state for the first date/time pair. It is set to the moment the activity
     * object is built, in the default time zone, so the pickers open at that value rather than at
     * the shown text. The time listener never sets seconds, so picking 14:30 shows as 14:30
     * followed by the seconds from that creation moment.
     */
    Calendar dateAndTime=Calendar.getInstance(Locale.CHINA);
    Calendar dateAndTime2=Calendar.getInstance(Locale.CHINA);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amend);

		linearLayout1=(LinearLayout) findViewById(R.id.ame_11_1);
		linearLayout=(LinearLayout) findViewById(R.id.amd_ll);
		textView=(TextView) findViewById(R.id.ame_tv);
		activitName=(EditText) findViewById(R.id.ame_name);
		button=(Button) findViewById(R.id.ame_bt);
		editText2=(EditText) findViewById(R.id.ame_et);
		checkBox1=(CheckBox) findViewById(R.id.ame_cb1);
		checkBox2=(CheckBox) findViewById(R.id.ame_cb2);
		editText=(EditText) findViewById(R.id.ame_et1);
		txtTime4=(TextView) findViewById(R.id.txtDate) ;
		txtTime5=(TextView) findViewById(R.id.txtTime);
		txtTime8=(TextView) findViewById(R.id.txtDate2) ;
		txtTime9=(TextView) findViewById(R.id.txtTime2);
	
		
		// The caller must pass extras, or getExtras() returns null here. The "id" is sent back
		// unchanged so the request targets the record being edited.
		id = getIntent().getExtras().getString("id");
		name1=getIntent().getExtras().getString("name");
		type1=getIntent().getExtras().getString("type1");
		activitName.setText(name1);
		cal = Calendar.getInstance();
		type = this.getIntent().getExtras().getString("type");
		// Calling equals on the literal keeps a missing "type" from throwing. Any value other than
		// "1", including null, falls through to the course form.
		if("1".equals(type)){
			linearLayout1.setVisibility(View.GONE);
			linearLayout.setVisibility(View.VISIBLE);
			name=new String("修改活动");
			textView.setText(R.string.new_activityname);
			button.setOnClickListener(new View.OnClickListener() {
				@Override  
				public void onClick(View v) {
					// The activity form checks the name, then the remind time (editText2), then
					// the address (editText). The first empty field shows its toast and stops the
					// submit.
					if(TextUtils.isEmpty(activitName.getText())){
						ToastUtil.showToast(getApplicationContext(),R.string.more_no1_empty);
					}else if(TextUtils.isEmpty(editText2.getText())){
						ToastUtil.showToast(getApplicationContext(),R.string.more_no3_empty);
					}
					else if(TextUtils.isEmpty(editText.getText())){
						ToastUtil.showToast(getApplicationContext(),R.string.more_no2_empty);
					}
					else{
						addActivity();
					}
				}
			});
		}else{
			linearLayout1.setVisibility(View.VISIBLE);
			linearLayout.setVisibility(View.GONE);
			textView.setText(R.string.new_coyname);
			name=new String("修改课程");
			button.setOnClickListener(new View.OnClickListener() {
				@Override  
				public void onClick(View v) {
					// The course form checks only the name and the remind time, because its layout
					// has no address field.
					String ActivityName=activitName.getText().toString();
					if(TextUtils.isEmpty(ActivityName))
						ToastUtil.showToast(getApplicationContext(), R.string.more_no_empty);
					else if(TextUtils.isEmpty(editText2.getText())){
						ToastUtil.showToast(getApplicationContext(), R.string.more_no3_empty);
					}
					else{
						addCourse();
					}				
					}
								
			});
		}
		setTopBar(name);
		// The zone is set before any field is read, so the start-up date and time are in GMT+8
		// whatever the device zone is.
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
	    year = String.valueOf(cal.get(Calendar.YEAR));
	    month = String.format("%02d", cal.get(Calendar.MONTH) +1);
	    day = String.format("%02d", cal.get(Calendar.DATE));
		// Calendar.HOUR runs 0–11, so 12 is added for PM. For example, 3 PM gives HOUR 3 and "15",
		// noon gives HOUR 0 and "12", and midnight gives "00".
		if (cal.get(Calendar.AM_PM) == Calendar.AM) 
	    hour = String.format("%02d", cal.get(Calendar.HOUR));
	    else
	    hour = String.format("%02d", cal.get(Calendar.HOUR)+12);
	    minute = String.format("%02d", cal.get(Calendar.MINUTE));
	    second = String.format("%02d", cal.get(Calendar.SECOND));
	    // Parts are zero-padded, so 9:05:07 shows as "09:05:07", the form fmtTime writes after a
	    // picker is used. This text is sent unchanged if no picker is touched.
	    my_time_2 =hour+":"+minute+":"+second;
	    my_time_1=year+"-"+month+"-"+day;
	    // These views are the same ones later fetched as txtDate, txtTime, txtDate2 and txtTime2
	    // by the same ids. This start-up text is therefore what the add methods read for any field
	    // whose picker is never used.
	    txtTime4.setText(my_time_1);
	    txtTime8.setText(my_time_1);
	    txtTime5.setText(my_time_2);
	    txtTime9.setText(my_time_2);
	    
	    ame_ib2=(ImageButton) findViewById(R.id.ame_ib2);
	    
	    // The listener fires only on a state change, so a box left at its layout default never
	    // sets its switch string.
	    checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                	remindSwitch="O";
                } else {
                	remindSwitch="C";
                }
            }
        });
	    
	    checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                	arriveRemindSwitch="O";
                } else {
                	arriveRemindSwitch="C";
                }
            }
        });
  
	    data_list = new ArrayList<String>();
	    data_list.add("小时");
	    data_list.add("分钟");
	    Log.d(TAG,"onCreate");
	    
	    data_list2 = new ArrayList<String>();
	    data_list2.add("小时");
	    data_list2.add("分钟");
	    Log.d(TAG2,"onCreate");
	    
	    //Date and Time
	    txtDate=(TextView)findViewById(R.id.txtDate);
	    txtDate.setClickable(true);   
    	txtDate.setFocusable(true); 
	    txtTime=(TextView)findViewById(R.id.txtTime);
	    txtTime.setClickable(true);   
    	txtTime.setFocusable(true); 
	    txtDate2=(TextView)findViewById(R.id.txtDate2);
	    txtDate2.setClickable(true);   
    	txtDate2.setFocusable(true); 
	    txtTime2=(TextView)findViewById(R.id.txtTime2);
	    txtTime2.setClickable(true);   
    	txtTime2.setFocusable(true); 
	    
	    txtDate.setOnClickListener(new View.OnClickListener() {          
            @Override
            public void onClick(View v) {
    			Log.d(TAG,"txtDate click start");
            	// The date picker and Calendar both count months from zero, so Calendar.MONTH
            	// passes straight through. For example, March is 2 in both.
            	DatePickerDialog dateDlg = new DatePickerDialog(AmendActivity.this, dateListener,
            			dateAndTime.get(Calendar.YEAR),
            			dateAndTime.get(Calendar.MONTH),
            			dateAndTime.get(Calendar.DAY_OF_MONTH));
            	dateDlg.show();
            	Log.d(TAG,"Date show");            	
            }
        });
	    
	    txtTime.setOnClickListener(new View.OnClickListener() {          
            @Override
            public void onClick(View v) {
    			Log.d(TAG,"txtTime click start");
            	Log.d(TAG,"Date show");
            	// The true argument picks the 24-hour view, which matches the HH pattern used to
            	// redisplay the result.
            	TimePickerDialog timeDlg = new TimePickerDialog(AmendActivity.this, timeListener,
            			dateAndTime.get(Calendar.HOUR_OF_DAY),
            			dateAndTime.get(Calendar.MINUTE),
            			true);
            	timeDlg.show();
            }
        }); 
	    
	    // This pair mirrors the first pair but uses dateAndTime2. Its text is sent as "cnTime"
	    // instead of "time".
	    txtDate2.setOnClickListener(new View.OnClickListener() {          
            @Override
            public void onClick(View v) {
    			Log.d(TAG2,"txtDate2 click start");
            	DatePickerDialog dateDlg = new DatePickerDialog(AmendActivity.this, dateListener2,
            			dateAndTime2.get(Calendar.YEAR),
            			dateAndTime2.get(Calendar.MONTH),
            			dateAndTime2.get(Calendar.DAY_OF_MONTH));
            	dateDlg.show();
            	Log.d(TAG2,"Date2 show");
            }
        });
	    
	    txtTime2.setOnClickListener(new View.OnClickListener() {          
            @Override
            public void onClick(View v) {
    			Log.d(TAG2,"txtTime2 click start");
            	Log.d(TAG2,"Date2 show");
            	TimePickerDialog timeDlg = new TimePickerDialog(AmendActivity.this, timeListener2,
            			dateAndTime2.get(Calendar.HOUR_OF_DAY),
            			dateAndTime2.get(Calendar.MINUTE),
            			true);
            	timeDlg.show();
            }
        }); 	    
        
	}	
	
	/**
	 * Date and time pickers for the first pair share dateAndTime, so picking a date keeps the
	 * chosen time and vice versa. dateListener2/timeListener2 do the same with dateAndTime2.
	 */
	DatePickerDialog.OnDateSetListener dateListener=new DatePickerDialog.OnDateSetListener() {          
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            // Only the date fields are overwritten, so a time picked earlier in the same calendar
            // survives.
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            upDateDate();
        }
    };
    
    DatePickerDialog.OnDateSetListener dateListener2 = new DatePickerDialog.OnDateSetListener() {          
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            dateAndTime2.set(Calendar.YEAR, year);
            dateAndTime2.set(Calendar.MONTH, monthOfYear);
            dateAndTime2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            upDateDate2();
        }
    };
    
    TimePickerDialog.OnTimeSetListener timeListener=new TimePickerDialog.OnTimeSetListener() {          
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            dateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            dateAndTime.set(Calendar.MINUTE, minute);
            upDateTime();
        }
    };
        
    TimePickerDialog.OnTimeSetListener timeListener2 = new TimePickerDialog.OnTimeSetListener() {          
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            dateAndTime2.set(Calendar.HOUR_OF_DAY, hourOfDay);
            dateAndTime2.set(Calendar.MINUTE, minute);
            upDateTime2();
        }
    };
    
    /**
     * Rewrites only the date view, leaving the time view's text as it was. Date and time are
     * joined again only when the request is built.
     */
    private void upDateDate() { 
        txtDate.setText(fmtDate.format(dateAndTime.getTime()));
    }
    
    private void upDateDate2() { 
        txtDate2.setText(fmtDate2.format(dateAndTime2.getTime()));
    }
    
    private void upDateTime() { 
        txtTime.setText(fmtTime.format(dateAndTime.getTime()));
    }
    
    private void upDateTime2() { 
        txtTime2.setText(fmtTime2.format(dateAndTime2.getTime()));
    }
       
	//活动
	public void addActivity() {
		
				// Wraps one JSON object in a one-element array under "ActivityItems". "time" and
				// "cnTime" are each built as date text, a space, then time text, for example
				// "2024-05-01 09:05:07". If building the JSON throws, the stack trace is printed
				// and neither the dialog nor the request happens.
				try {
					Map<String,Object> params=new HashMap<String,Object>();
					JSONObject item = new JSONObject();
					item.put("id",id);
					// Both "userId" and "creatorId" carry the current user's id.
					item.put("userId",MyApplication.getInstance().getUserInfo().getId());
					item.put("name", ""+activitName.getText().toString());
					item.put("time",txtDate.getText().toString()+" "+txtTime.getText().toString());
					item.put("cnTime",txtDate2.getText().toString()+" "+txtTime2.getText().toString());
					item.put("type", "1");
					item.put("remindSwitch",remindSwitch);
					item.put("address",editText.getText().toString());
				    item.put("creatorId",MyApplication.getInstance().getUserInfo().getId());
				    // Longitude and latitude are sent as empty strings because this form collects
				    // no location.
				    item.put("longitude", "");
					item.put("latitude","");
					item.put("remindTime", editText2.getText().toString());
					JSONArray  activityItems =new JSONArray();
					activityItems.put(item);
					params.put("ActivityItems",activityItems);
					// The progress dialog is shown just before posting. The reply comes back
					// through handleHttpMessage, tagged with the MODIFY_ATIVITY request code.
					showProgressDialog(R.string.submiting);
					netHelper.postStringRequest(NetConstant.modifyActivities,params, NetConstant.MODIFY_ATIVITY);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
	//课程
	public void addCourse() {
		
		// Differs from addActivity in sending type "2" and arriveRemindSwitch, and in sending no
		// address or location. It posts to the same endpoint with the same request code, so
		// handleHttpMessage treats both replies alike.
		try {
			Map<String,Object> params=new HashMap<String,Object>();
			JSONObject item = new JSONObject();
			item.put("id", id);
			item.put("time",txtDate.getText().toString()+" "+txtTime.getText().toString());
			item.put("cnTime",txtDate2.getText().toString()+" "+txtTime2.getText().toString());
			item.put("userId",MyApplication.getInstance().getUserInfo().getId());
			item.put("name", ""+activitName.getText().toString());
			item.put("type", "2");
			item.put("remindSwitch",remindSwitch);
			item.put("arriveRemindSwitch", arriveRemindSwitch);
	        item.put("creatorId",MyApplication.getInstance().getUserInfo().getId());
	        item.put("remindTime", editText2.getText().toString());
			JSONArray activityItems=new JSONArray();
			activityItems.put(item);
			params.put("ActivityItems",activityItems);
			showProgressDialog(R.string.submiting);
			netHelper.postStringRequest(NetConstant.modifyActivities,params, NetConstant.MODIFY_ATIVITY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	

	@Override 
	public void handleHttpMessage(BaseBean result) {
		// A reply counts as successful only when the success flag is set and the reply code equals
		// RESULT_OK. Either failure shows the server's reply message as a toast.
		boolean isSuccess=result.isSuccess();
		int requestCode=result.getRequestCode();
		String errorMsg=result.getReplyMsg();
		int errcode=result.getReplyCode();
		try {
			if(isSuccess){
				if(NetConstant.RESULT_OK==errcode){
					// A successful reply that carries any other request code is ignored without
					// feedback.
					if(NetConstant.MODIFY_ATIVITY == requestCode){
						ToastUtil.showToast(getApplicationContext(), R.string.ame_success);
						Intent intent=new Intent();
						// Opens MoreActivity, then calls finish() so that pressing back does not
						// return to the submitted form.
						intent.setClass(AmendActivity.this, MoreActivity.class);
						startActivity(intent);
						finish();
					}
				}else{
					ToastUtil.showToast(getApplicationContext(), errorMsg); 
				}
			}else{
				ToastUtil.showToast(getApplicationContext(), errorMsg);
			}
			
		} catch (Exception e) {
			// An exception while handling the reply is only printed, so the user sees no message
			// for it.
			e.printStackTrace();
		}
	}


}
