package com.ixlenor.zentenia.net;

/**
 * Server paths (SERVER + name) and the request codes netHelper hands back with each reply.
 */
public class NetConstant {

	/** The server base URL, a setting (system property zentenia.server). */
	public static final String SERVER = System.getProperty("zentenia.server", "http://127.0.0.1:8360/");

	public static final String PRIVACY_INFO = SERVER + "privacy.html";

	/** replyCode of a successful reply. */
	public static final int RESULT_OK = 0;

	public static final String analyseExamResult = SERVER + "analyseExamResult";
	public static final String analysePosition = SERVER + "analysePosition";
	public static final String anonymousRegister = SERVER + "anonymousRegister";
	public static final String applyCoach = SERVER + "applyCoach";
	public static final String cancelCollectSchool = SERVER + "cancelCollectSchool";
	public static final String changeHeadImg = SERVER + "changeHeadImg";
	public static final String changePassword = SERVER + "changePassword";
	public static final String changePhoneNumber = SERVER + "changePhoneNumber";
	public static final String changeProfile = SERVER + "changeProfile";
	public static final String chooseSchool = SERVER + "chooseSchool";
	public static final String collectSchool = SERVER + "collectSchool";
	public static final String collectSchoolList = SERVER + "collectSchoolList";
	public static final String createActivities = SERVER + "createActivities";
	public static final String createCommonAddress = SERVER + "createCommonAddress";
	public static final String createVisit = SERVER + "createVisit";
	public static final String deleteActivity = SERVER + "deleteActivity";
	public static final String deleteFamilyCircleMember = SERVER + "deleteFamilyCircleMember";
	public static final String findActivity = SERVER + "findActivity";
	public static final String findCharacters = SERVER + "findCharacters";
	public static final String findContentList = SERVER + "findContentList";
	public static final String findCourseByWeek = SERVER + "findCourseByWeek";
	public static final String findExamResult = SERVER + "findExamResult";
	public static final String findFamily = SERVER + "findFamily";
	public static final String findFamilyMembers = SERVER + "findFamilyMembers";
	public static final String findMemberPositions = SERVER + "findMemberPositions";
	public static final String findMsgList = SERVER + "findMsgList";
	public static final String findRealTime = SERVER + "findRealTime";
	public static final String findSocialPractices = SERVER + "findSocialPractices";
	public static final String findStudentListByUser = SERVER + "findStudentListByUser";
	public static final String findStudyPlan = SERVER + "findStudyPlan";
	public static final String findSubject = SERVER + "findSubject";
	public static final String findTestResults = SERVER + "findTestResults";
	public static final String findUserRealTimeInfo = SERVER + "findUserRealTimeInfo";
	public static final String findVisitOptionList = SERVER + "findVisitOptionList";
	public static final String getCommonPosition = SERVER + "getCommonPosition";
	public static final String getStudentList = SERVER + "getStudentList";
	public static final String getValidateCode = SERVER + "getValidateCode";
	public static final String gpaAnalyse = SERVER + "gpaAnalyse";
	public static final String joinFamily = SERVER + "joinFamily";
	public static final String majorList = SERVER + "majorList";
	public static final String majorRanking = SERVER + "majorRanking";
	public static final String modifyActivities = SERVER + "modifyActivities";
	public static final String modifyAddress = SERVER + "modifyAddress";
	public static final String modifyPasswordForForget = SERVER + "modifyPasswordForForget";
	public static final String reportSafe = SERVER + "reportSafe";
	public static final String saveContent = SERVER + "saveContent";
	public static final String schoolRanking = SERVER + "schoolRanking";
	public static final String schooldInfo = SERVER + "schooldInfo";
	public static final String sendFamilyInviteCode = SERVER + "sendFamilyInviteCode";
	public static final String studyRecord = SERVER + "studyRecord";
	public static final String studyRecordDetail = SERVER + "studyRecordDetail";
	public static final String territoryList = SERVER + "territoryList";
	public static final String thirdpartLogin = SERVER + "thirdpartLogin";
	public static final String uploadPosition = SERVER + "uploadPosition";
	public static final String userLogin = SERVER + "userLogin";
	public static final String userRegister = SERVER + "userRegister";
	public static final String visitList = SERVER + "visitList";

	public static final int ANALYSE_POSITION = 1;
	public static final int ANONYMOUS_REGISTER = 2;
	public static final int APPLY_COACH = 3;
	public static final int CANCEL_COLLECT_SCHOOL = 4;
	public static final int CHANGE_HEAD_IMG = 5;
	public static final int CHANGE_PASSWORD = 6;
	public static final int CHANGE_PHONENUMBER = 7;
	public static final int CHANGE_PROFILE = 8;
	public static final int CHOOSE_SCHOOL = 9;
	public static final int COLLECT_SCHOOL = 10;
	public static final int COLLECT_SCHOOL_LIST = 11;
	public static final int CREAGE_ADDRESS = 12;
	public static final int CREATE_ACTIVITIES = 13;
	public static final int CREATE_VISIT = 14;
	public static final int DELETE_ACTIVITY = 15;
	public static final int DELETE_FAMILY_MEMBERS = 16;
	public static final int FIND_ACTIVITY = 17;
	public static final int FIND_CONTENT_LIST = 18;
	public static final int FIND_EXAM_RESULT = 19;
	public static final int FIND_FAMILY = 20;
	public static final int FIND_MEMBER_POSITIONS = 21;
	public static final int FIND_MSG_LIST = 22;
	public static final int FIND_REAL_TIME_INFO = 23;
	public static final int FIND_SOCIAL_PRACTICES = 24;
	public static final int FIND_STUDENTS = 25;
	public static final int FIND_STUDY_PLAN = 26;
	public static final int FIND_SUBJECT = 27;
	public static final int FIND_TEST_RESULTS = 28;
	public static final int FIND_VISIT_OPTION = 29;
	public static final int GET_VALIDATE_CODE = 30;
	public static final int GPA_ANALYSE = 31;
	public static final int IS_EXIST_OPENID = 32;
	public static final int JOIN_FAMILY = 33;
	public static final int LOAD_FAMILY_MEMBERS = 34;
	public static final int MAJOR_LIST = 35;
	public static final int MAJOR_RANK = 36;
	public static final int MODIFY_ATIVITY = 37;
	public static final int REPORT_SAVE = 38;
	public static final int SAVE_CONTENT = 39;
	public static final int SCHOOL_INFO = 40;
	public static final int SCHOOL_RANK = 41;
	public static final int SEND_INVITE_CODE = 42;
	public static final int STUDY_RECORD = 43;
	public static final int STUDY_RECORD_DETAIL = 44;
	public static final int THIRD_LOGIN = 45;
	public static final int THIRD_REGISTER = 46;
	public static final int UPLOAD_POSITION = 47;
	public static final int USER_LOGIN = 48;
	public static final int VISIT_LIST = 49;
	public static final int FIND_CHARACTERS = 50;
	public static final int TERRITORY_LIST = 51;
}
