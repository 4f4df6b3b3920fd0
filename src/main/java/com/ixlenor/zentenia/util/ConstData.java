package com.ixlenor.zentenia.util;

/**
 * Fixed names and codes: analytics page/event names, news categories, profile field names.
 */
public class ConstData {

	public static class MobclickAgent {

		public static class Name {

			/** WebActivity type: 1 privacy terms, 2 news article. */
			public static String getWebPageName(int type) {
				return type == 1 ? "privacy" : "newsdetail";
			}

			/** HwAssActivity type: 1 homework help, 2 course help, 3 user message. */
			public static String getHelperPageName(int type) {
				return type == 1 ? "homework" : type == 2 ? "coursehelper" : "message";
			}

			public static String getInterviewName(boolean isSchoolVisit) {
				return isSchoolVisit ? "schoolinterview" : "homeinterview";
			}
		}

		public static class Event {

			public static String getHelperActionName(int type) {
				return Name.getHelperPageName(type) + "_submit";
			}
		}
	}

	public static class NewsType {

		/** The category codes of the four news pages: safety, study, admission, other. */
		public static String[] getNewsCategorys() {
			return new String[] {"001002001001", "001002001002", "001002001003", "001002001004"};
		}
	}

	public static class PersonalUpdator {

		/** PersonalInfoActivity's update type: 3 sex, 4 birthday, 7 time zone. */
		public static String getNameByType(int type) {
			return type == 3 ? "性别" : type == 4 ? "生日" : type == 7 ? "时区" : "";
		}
	}
}
