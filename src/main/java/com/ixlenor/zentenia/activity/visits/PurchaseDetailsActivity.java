/*
 * Payment-selection screen that fills a list with placeholder rows and lets the user pick a
 * payment method from a single-choice dialog, writing the choice into a text view. The rows come
 * from getData, and the inner adapter reads them through the activity's data field. The dialog is
 * attached to textView2 in onCreate.
 */
package com.ixlenor.zentenia.activity.visits;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.ToolBarActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PurchaseDetailsActivity extends ToolBarActivity implements View.OnClickListener{


    ListView listView;
    /**
     * Backing rows for the adapter, which reads them through the outer instance. It is assigned
     * before the adapter is attached.
     */
    ArrayList<Map<String, Object>> data;
    
    TextView textView2;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		
		setContentView(R.layout.activity_purchase_details);
		setTopBar(R.string.purchease);
		
		listView = (ListView) findViewById(R.id.pur_lv);
		textView2 = (TextView) findViewById(R.id.pur_tv2);
		
		// getData returns a list holding one map with a "title" key, so the list shows one row.
		data = getData(1, 9);
        
        MyAdapter adapter = new MyAdapter(this);
        listView.setAdapter(adapter);
       
        ArrayList<Map<String, Object>> maparr = new ArrayList<Map<String,Object>>(getData(1, 8));
        textView2.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext).setTitle("请选择")
                .setSingleChoiceItems(new String[] { "支付宝", "微信" }, 0, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                      ListView lw= ((AlertDialog)dialog).getListView();
                    // The dialog's own list adapter returns the label at the tapped position,
                    // which is cast to String and shown in textView2.
                    Object checkedItem = lw.getAdapter().getItem(which);
                    dialog.dismiss();
                    textView2.setText((String)checkedItem);
                    dialog.dismiss();
                  }
                }).setNegativeButton(R.string.off, null)
                .show();
            }
        });
        
        
	}
	
	/**
	 * Builds a new list on each call, holding a single map whose "title" key is set.
	 */
	private ArrayList<Map<String,Object>> getData(int startIndex,int endIndex){
		ArrayList<Map<String,Object>> item=new ArrayList<Map<String,Object>>();
		     Map<String, Object> map =  new HashMap<String, Object>();
	         map.put("title","" );
	         item.add(map);
		return item;
	}
	
	
    class MyAdapter extends BaseAdapter{
    	private Context context;
        private LayoutInflater inflater;
        private MyAdapter  MyAdapter;
        
        /**
         * Per-position selection flags exposed through getIsSelected and setIsSelected.
         * setIsSelected replaces the whole map.
         */
        private HashMap<Integer, Boolean> isSelected;
        
        public MyAdapter(Context context,String[] beans) {
		}
        
        public MyAdapter(Context context) {
            
        	this.context=context;
        	inflater = LayoutInflater.from(context);
            isSelected = new HashMap<Integer, Boolean>();
        }
        
        
		@Override
		public int getCount() {
			// The row count follows the outer data list, so data must be set before the list view
			// asks for rows.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself as the item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when there is no view to reuse. Reused rows carry their
			// ViewHolder in the view tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_pur_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.school_pur_tv1);
				holder.cb = (CheckBox) convertView.findViewById(R.id.school_pur_cb1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
	    	return convertView;
		}
		
		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}
		
		
		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			this.isSelected = isSelected;
		}
		
		
    	
        /**
         * Caches the row's checkbox and title lookups so that reused rows skip findViewById.
         */
        public class ViewHolder {
            public CheckBox cb;
            public TextView info;
            public TextView  title;
        }
     
    	
    	
    }
}
