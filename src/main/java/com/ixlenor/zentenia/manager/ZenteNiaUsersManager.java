/*
 * Holds the signed-in user and the students linked to that user, and decides which user the rest
 * of the app acts on. When the self user's type is "12", getSelectedUser returns the self info.
 * Otherwise it returns the student at the selected index, which falls back to 0 when nothing has
 * been picked. saveStudents, saveStudentsByJsonArray and the refresh callback all update the
 * student list. When the self type is "12", saveStudents also copies exam and week fields from the
 * first student. clear resets the list, the self info and the selection together.
 */
package com.ixlenor.zentenia.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.UserBean;
import com.ixlenor.zentenia.model.StudentReq;
import com.ixlenor.zentenia.net.HttpRequestHelper;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.net.ObjectAsyncHttpHandler;
import com.ixlenor.zentenia.util.ListUtil;
import com.ixlenor.zentenia.util.ValidateUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ZenteNiaUsersManager {
	
	private static ZenteNiaUsersManager mInstance;
	/**
	 * -1 means no explicit pick; getSelectedStudentIndex turns it into 0 when the self user is not
	 * type "12" and students exist.
	 */
	private int mSelectedStudentIndex = -1;
	private List<UserBean> mStudents;
	private UserBean mSelfInfo;
	
	public static synchronized ZenteNiaUsersManager getInstance() {
        if(mInstance == null) {
            mInstance = new ZenteNiaUsersManager();
        }
        return mInstance;
    }
	
	public void saveStudents(List<UserBean> students) {
		this.mStudents = students;
		// When the self user is type "12" and students exist, the first student's examDate,
		// totalWeek and currentWeek are copied onto the self info. TSDepart goes to
		// getSelectedUser() instead. The updated self info is then passed to the application.
		if (getSelfInfo() != null && "12".equals(getSelfInfo().type) && !ListUtil.isListEmpty(students)) {
			getSelfInfo().examDate = students.get(0).examDate;
			getSelfInfo().totalWeek = students.get(0).totalWeek;
			getSelfInfo().currentWeek = students.get(0).currentWeek;
			getSelectedUser().TSDepart = students.get(0).TSDepart;
			MyApplication.getInstance().setUserInfo(getSelfInfo());
		}
	}
	
	/**
	 * Does nothing if resultData has no studentList, while a missing resultData makes
	 * getJSONObject throw JSONException. If gson is null, a default Gson is used. The JSON text
	 * passes through ValidateUtil.convertToChinese before it is parsed.
	 */
	public void saveStudentsByJsonArray(BaseBean result, Gson gson) throws JSONException {
		if(gson == null) {
			gson = new Gson();
		}
		if(result.getJsonObject().getJSONObject("resultData").has("studentList")) {
			JSONArray jsonStudents = result.getJsonObject().getJSONObject("resultData").getJSONArray("studentList");
			Type listTypeStudent = new TypeToken<ArrayList<UserBean>>(){}.getType();
			List<UserBean> studentList = gson.fromJson(ValidateUtil.convertToChinese(jsonStudents.toString()), listTypeStudent);
			ZenteNiaUsersManager.getInstance().saveStudents(studentList);
		}
	}

	public List<UserBean> getStudents() {
		return mStudents;
	}

	/**
	 * Example with a type other than "12", no pick and three students: the method returns 0. After
	 * onStudentSelected(2) it returns 2. For a type "12" user the stored value is returned
	 * unchanged, -1 by default.
	 */
	public int getSelectedStudentIndex() {
		int index = mSelectedStudentIndex;
		if(!isSelfStudent() && index == -1) {
			index = ListUtil.isListEmpty(mStudents)?-1:0;
		}
		return index;
	}
	
	/**
     * 判断有没有子账号
     */
    public boolean hasSubStudent() {
		return !ListUtil.isListEmpty(getStudents());
	}
	
	public UserBean getSelectedUser() {
		if(!isSelfStudent() && !ListUtil.isListEmpty(mStudents)) {
			// The index is used without a range check, so any value given to onStudentSelected
			// must fall inside mStudents.
			return mStudents.get(getSelectedStudentIndex());
		}else {
			return getSelfInfo();
		}
	}
	
	public String getSelectedStudentId() {
		int index = getSelectedStudentIndex();
		// Returns the self id for a type "12" user. Otherwise it returns "" when there are no
		// students, or the selected student's id.
		return isSelfStudent()? getSelfInfo().getId():(ListUtil.isListEmpty(mStudents)? "": mStudents.get(index).getId());
	}
	
	public String getSelectedStudentName() {
		int index = getSelectedStudentIndex();
		return isSelfStudent()? getSelfInfo().getNickname():(ListUtil.isListEmpty(mStudents)? "": mStudents.get(index).getNickname());
	}
	
	public void onStudentSelected(int index) {
		mSelectedStudentIndex = index;
	}
	
	public boolean isSelfStudent() {
		return getSelfInfo()!= null? "12".equals(getSelfInfo().getType()):false;
	}
	
	public UserBean getSelfInfo() {
		return mSelfInfo;
	}
	
	public void saveSelfInfo(UserBean user) {
		mSelfInfo = user;
	}
	
	public String getSelfName() {
		return getSelfInfo().getNickname();
	}
	
	public String getSelfPhone() {
		return getSelfInfo().getMobilePhone();
	}
	
	/**
	 * Uses only the first and last entries, splitting each at its first underscore, so every entry
	 * needs one. For ["2016_2","2017_1","2018_4"] the result is "2016,2018_2,4". A single entry
	 * "2016_2" gives "2016,2016_2,2", and an empty or null list gives "_".
	 */
	public String getSelectedStudentSchoolYearsAndTerm() {
			String schoolYear = "";
			String term = "";
			List<String> sessionArray = getSelectedUser().getScoreSessions();
			if(!ListUtil.isListEmpty(sessionArray)) {
				
				/**
				 * 去最小和最大的年和季 <br/>
				 * 例如: 2014_1, 2015_3. 则去 2014, 2015_1, 3
				 */
				int itemCount = sessionArray.size();
				String yearTerm = sessionArray.get(0);
				int splitIndex = yearTerm.indexOf("_");
				schoolYear = yearTerm.substring(0, splitIndex);
				term = yearTerm.substring(splitIndex + 1);
				yearTerm = sessionArray.get(itemCount - 1);
				splitIndex = yearTerm.indexOf("_");
				schoolYear += "," + yearTerm.substring(0, splitIndex);
				term += "," + yearTerm.substring(splitIndex + 1);
			}
			return schoolYear + "_" + term;
	}
	
	/**
	 * 当前学生是否有子学生或本身是学生
	 * @return
	 */
	public boolean canShowStudentOrSelectedStudentInfo() {
		return isSelfStudent() || hasSubStudent();
	}
	
	/**
	 * An index past the end of the list is silently ignored. The bitmap is kept in memory on the
	 * UserBean.
	 */
	public void saveStudentHead(int index, Bitmap bmp) {
		if (!ListUtil.isListEmpty(getStudents()) && getStudents().size() > index) {
			getStudents().get(index).bmpHead = bmp;
		}
	}
	
	/**
	 * When there is no head bitmap, the default portrait is decoded again on every call.
	 */
	public Bitmap getSelectedStudentHead() {
		return getSelectedUser().bmpHead == null ? BitmapFactory.decodeResource(MyApplication.getInstance().getResources(),
				R.mipmap.headportrait) : getSelectedUser().bmpHead;
	}
	
	/**
	 * 刷新学生列表信息
	 */
	public void refreshStudentList() {
		// getSelfInfo() must already be set. The response arrives later in mStudentListCallback.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", getInstance().getSelfInfo().getId());
		HttpRequestHelper.getInstance().postStringRequest(NetConstant.getStudentList, params, mStudentListCallback);
	}

	/**
	 * A null result or resultData leaves the list unchanged, and failures are ignored. A null
	 * studentList still replaces the current list through saveStudents.
	 */
	ObjectAsyncHttpHandler<StudentReq> mStudentListCallback = new ObjectAsyncHttpHandler<StudentReq>(StudentReq.class, "refresh_student_list") {
		@Override
		public void onSuccess(StudentReq result) {
			if (result != null && result.resultData != null) {
				saveStudents(result.resultData.studentList);
			}
		}

		@Override
		public void onFailure(Exception ex) {
		}
	};
	
	/**
	 * The student list is emptied in place, which also empties any reference handed out by
	 * getStudents, before the fields are reset.
	 */
	public void clear() {
		if(mStudents != null) {
			mStudents.clear();
		}
		mStudents = null;
		mSelfInfo = null;
		mSelectedStudentIndex = -1;
	}
	
}
