// Stand-in for the app's backend server (the real one is not available): the in-memory store and one handler per path.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

class Api {
	interface H {
		Object run(Map<String, String> p) throws Exception;
	}

	static class Refuse extends RuntimeException {
		Refuse(String msg) {
			super(msg);
		}
	}

	static final Map<String, H> R = new HashMap<String, H>();
	static final Random RND = new Random();
	static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
	static final String[] PRACTICES = {"academics", "arts", "socials", "internship", "expands"};
	static final Map<String, String> VISIT = map("1", "家访", "2", "校访", "3", "专家咨询");
	static final Map<String, String> COACH = map("1", "作业辅导", "2", "课程辅导", "3", "用户留言", "4", "热线电话");
	static int seq = 10000;

	static {
		// account
		R.put("userLogin", p -> {
			JsonObject u = named(g(p, "userName"));
			if (u == null) throw new Refuse("用户不存在");
			if (g(p, "password").isEmpty() || !s(u, "password").equals(g(p, "password"))) throw new Refuse("密码错误");
			return signIn(u);
		});
		R.put("thirdpartLogin", p -> {
			JsonObject u = g(p, "openId").isEmpty() ? null : one("users", "openId", g(p, "openId"));
			return u == null ? o("isBinding", "N") : o("isBinding", "Y", "user", userOut(u));
		});
		R.put("anonymousRegister", p -> {
			String openId = g(p, "openId"), type = g(p, "type");
			if (openId.isEmpty()) throw new Refuse("授权信息无效");
			JsonObject u = one("users", "openId", openId);
			if (u == null) {
				if (!type.equals("11") && !type.equals("12")) throw new Refuse("账号未绑定，请重新授权登录");
				u = newUser(("2".equals(g(p, "thirdpartyLoginType")) ? "wx_" : "qq_") + openId, "", "", g(p, "nickname"), type, g(p, "headPortraitUrl"));
				u.addProperty("openId", openId);
				u.addProperty("thirdpartyLoginType", g(p, "thirdpartyLoginType"));
			}
			return signIn(u);
		});
		R.put("getValidateCode", p -> {
			String phone = g(p, "phoneNumber");
			if (phone.isEmpty()) throw new Refuse("请输入手机号");
			if ("forgetPassword".equals(g(p, "type")) && named(phone) == null) throw new Refuse("该手机号未注册");
			String code = "" + (100000 + RND.nextInt(900000));
			// Sent by SMS only: the code stays here, and check() tests the one that a later request carries.
			Server.codes.put(phone, code);
			return null;
		});
		R.put("userRegister", p -> {
			String phone = g(p, "userName");
			if (named(phone) != null) throw new Refuse("该手机号已注册");
			check(phone, g(p, "phoneValidateCode"));
			newUser(phone, phone, g(p, "password"), g(p, "nickname"), g(p, "type"), "");
			return null;
		});
		R.put("modifyPasswordForForget", p -> {
			JsonObject u = named(g(p, "loginName"));
			if (u == null) throw new Refuse("该手机号未注册");
			check(g(p, "loginName"), g(p, "telValidateCode"));
			u.addProperty("password", g(p, "password"));
			return null;
		});
		R.put("changePassword", p -> {
			JsonObject u = who(p);
			if (!s(u, "password").equals(g(p, "currentPassword"))) throw new Refuse("原密码错误");
			u.addProperty("password", g(p, "newPassword"));
			return null;
		});
		R.put("changePhoneNumber", p -> {
			JsonObject u = who(p), other = named(g(p, "newPhoneNumber"));
			if (other != null && other != u) throw new Refuse("该手机号已被其他账号绑定");
			check(g(p, "newPhoneNumber"), g(p, "phoneValidateCode"));
			u.addProperty("mobilePhone", g(p, "newPhoneNumber"));
			return null;
		});
		R.put("changeProfile", p -> {
			JsonObject u = who(p);
			for (String k : new String[] {"realName", "nickname", "email", "mobilePhone", "sex", "birthday", "timeZone"})
				if (p.containsKey(k)) u.addProperty(k, p.get(k));
			return null;
		});
		R.put("changeHeadImg", p -> {
			JsonObject u = who(p);
			if (!g(p, "file").startsWith("{base}")) throw new Refuse("请选择图片");
			u.addProperty("headPortraitUrl", g(p, "file"));
			return o("headPortraitUrl", g(p, "file"));
		});
		R.put("saveContent", p -> {
			a("news").add(o("id", nid(), "categoryCode", g(p, "categoryCode"), "title", g(p, "nickname"), "content", g(p, "content"),
					"mobilephone", g(p, "mobilephone"), "userId", g(p, "userId"), "modifyTime", now()));
			return null;
		});
		R.put("appVersion", p -> Server.data.get("appVersion"));

		// family circles and students
		H students = p -> o("studentList", students(user(g(p, "userId"))));
		R.put("getStudentList", students);
		R.put("findStudentListByUser", students);
		R.put("findFamily", p -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject f : families(g(p, "userId"))) l.add(famOut(f));
			return o("familys", l);
		});
		R.put("findFamilyMembers", p -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonElement m : fam("id", g(p, "familyId")).getAsJsonArray("members")) l.add(memberOut(s(m, "userId"), s(m, "memberId")));
			return o("members", l);
		});
		R.put("sendFamilyInviteCode", p -> {
			JsonObject f = fam("id", g(p, "familyId"));
			while (s(f, "code").isEmpty()) {
				String code = "" + (100000 + RND.nextInt(900000));
				if (one("families", "code", code) == null) f.addProperty("code", code);
			}
			return o("inviteCode", s(f, "code"));
		});
		R.put("joinFamily", p -> {
			JsonObject f = g(p, "inviteCode").isEmpty() ? null : one("families", "code", g(p, "inviteCode"));
			if (f == null) throw new Refuse("邀请码无效");
			String uid = s(user(g(p, "userId")), "id");
			if (member(f, uid, "") != null) throw new Refuse("您已在该家人圈中");
			f.getAsJsonArray("members").add(o("memberId", nid(), "userId", uid));
			return o("family", famOut(f));
		});
		R.put("deleteFamilyCircleMember", p -> {
			JsonObject f = one("families", "groupId", g(p, "groupId"));
			if (f == null) f = fam("id", g(p, "groupId"));
			JsonObject m = member(f, g(p, "userId"), g(p, "memberId"));
			if (m == null) throw new Refuse("该成员不在家人圈中");
			if (s(m, "userId").equals(s(f, "creatorId"))) throw new Refuse("不能删除家人圈的创建者");
			f.getAsJsonArray("members").remove(m);
			return null;
		});

		// places and positions
		H address = p -> {
			String owner = g(p, "familyUserId").isEmpty() ? g(p, "userId") : g(p, "familyUserId");
			JsonObject ad = p.containsKey("commAddrId") ? one("addresses", "id", g(p, "commAddrId")) : null;
			if (ad == null && p.containsKey("commAddrId")) throw new Refuse("地址不存在");
			if (ad == null) a("addresses").add(ad = o("id", nid(), "userId", s(user(owner), "id"), "creatorId", g(p, "userId"), "createTime", now()));
			for (String k : new String[] {"type", "address", "longitude", "latitude", "radius"}) if (p.containsKey(k)) ad.addProperty(k, p.get(k));
			ad.addProperty("name", "01".equals(s(ad, "type")) ? "家" : "学校");
			ad.addProperty("lastModifyPerson", g(p, "userId"));
			ad.addProperty("lastModifyTime", now());
			return null;
		};
		R.put("createCommonAddress", address);
		R.put("modifyAddress", address);
		R.put("getCommonPosition", p -> o("members", memberOut(g(p, "userId"), "")));
		R.put("uploadPosition", p -> {
			String uid = s(user(g(p, "userId")), "id"), before = place(last(positions(uid, "", "")));
			JsonObject q = o("userId", uid, "latitude", g(p, "latitude"), "longitude", g(p, "longitude"), "address", g(p, "address"), "time", time(g(p, "time")));
			a("positions").add(q);
			String now = place(q);
			if (!now.isEmpty() && !now.equals(before)) event(uid, "1", "位置提醒", "01".equals(now) ? "已到家" : "已到达学校", s(q, "time"));
			return null;
		});
		R.put("findMemberPositions", p -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			JsonObject cur = null;
			for (JsonObject q : positions(g(p, "userId"), g(p, "startTime"), g(p, "endTime"))) {
				if (cur != null) cur.addProperty("stayTime", (ms(s(q, "time")) - ms(s(cur, "time"))) / 60000);
				if (cur != null && dist(cur, q) < 200) continue;
				l.add(cur = o("latitude", s(q, "latitude"), "longitude", s(q, "longitude"), "address", s(q, "address"), "time", s(q, "time"), "stayTime", 0));
			}
			return o("positons", l);
		});
		R.put("analysePosition", p -> {
			List<JsonObject> l = positions(g(p, "userId"), g(p, "startTime"), g(p, "endTime"));
			int home = 0, school = 0, n = l.size();
			for (JsonObject q : l) {
				String pl = place(q);
				if (pl.equals("01")) home++;
				else if (pl.equals("02")) school++;
			}
			return o("countInHome", home, "countInSchool", school, "countTotal", n,
					"percentInHome", pct(home, n), "percentInSchool", pct(school, n), "percentOther", pct(n - home - school, n));
		});
		R.put("reportSafe", p -> {
			JsonObject u = user(g(p, "userId"));
			String t = g(p, "createTime").isEmpty() ? now() : g(p, "createTime");
			a("messages").add(o("type", "2", "familyId", g(p, "familyId"), "title", s(u, "nickname") + "报平安", "nickname", s(u, "nickname"),
					"headPortraitUrl", s(u, "headPortraitUrl"), "content", "", "description", g(p, "describe"), "latitude", g(p, "latitude"),
					"longitude", g(p, "longitude"), "url", g(p, "file"), "timeZone", g(p, "timeZone"), "create_time", t));
			event(s(u, "id"), "4", "报平安", s(u, "nickname") + "报了平安：" + g(p, "describe"), t);
			return null;
		});
		R.put("findMsgList", p -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject m : all("messages")) {
				boolean inFamily = false;
				for (JsonObject f : families(g(p, "userId"))) inFamily |= s(f, "id").equals(s(m, "familyId"));
				if (inFamily || g(p, "userId").equals(s(m, "userId"))) l.add(m);
			}
			return o("msgItems", sort(l, true, "create_time"));
		});
		R.put("findRealTime", p -> o("realTimeList", sort(all("realtime", "userId", g(p, "userId")), true, "createTime")));

		// learning and archive
		R.put("findSubject", p -> o("examItemEntityList", a("subjects"), "subjects", a("subjects")));
		R.put("findCourseByWeek", p -> {
			JsonObject u = user(g(p, "userId"));
			int week = Integer.parseInt(g(p, "weekIdx"));
			List<JsonObject> l = new ArrayList<JsonObject>();
			if (week < 0 || week >= u.get("totalWeek").getAsInt()) return o("courseDatas", l);
			LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(week - u.get("currentWeek").getAsInt());
			for (JsonObject c : sort(all("courses", "userId", s(u, "id")), false, "day", "startTime")) {
				LocalDate d = monday.plusDays(c.get("day").getAsInt());
				l.add(o("week", WEEK[c.get("day").getAsInt()], "date", d.getMonthValue() + "/" + d.getDayOfMonth(), "startTime", s(c, "startTime"),
						"endTime", s(c, "endTime"), "name", s(c, "name"), "englishName", s(c, "englishName"), "place", s(c, "place")));
			}
			return o("courseDatas", l);
		});
		R.put("findExamResult", p -> o("examResults", exams(g(p, "userId"), g(p, "schoolYear"), g(p, "term"), g(p, "subjectId"))));
		R.put("gpaAnalyse", p -> {
			String years = g(p, "schoolYear"), terms = g(p, "term");
			List<JsonObject> picked = new ArrayList<JsonObject>(), l = new ArrayList<JsonObject>();
			for (JsonObject e : exams(g(p, "userId"), "", "", g(p, "subjectId")))
				if ((years.isEmpty() || within(s(e, "schoolYear"), years)) && (terms.isEmpty() || within(s(e, "term"), terms))) picked.add(e);
			for (List<JsonObject> term : group(picked, "schoolYear", "term").values())
				l.add(o("schoolYear", s(term.get(0), "schoolYear"), "term", s(term.get(0), "term"), "scale", avg(term)));
			return o("examResults", l);
		});
		R.put("analyseExamResult", p -> {
			JsonObject r = new JsonObject();
			for (Map.Entry<String, List<JsonObject>> term : group(exams(g(p, "userId"), "", "", g(p, "subjectId")), "schoolYear", "term").entrySet()) {
				List<JsonObject> l = new ArrayList<JsonObject>();
				for (List<JsonObject> sub : group(term.getValue(), "subjectId").values())
					l.add(o("subjectId", s(sub.get(0), "subjectId"), "chineseName", s(sub.get(0), "chineseName"), "schoolYear", s(sub.get(0), "schoolYear"),
							"term", s(sub.get(0), "term"), "score", avg(sub)));
				r.add(term.getKey(), el(l));
			}
			return r;
		});
		R.put("studyRecord", p -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (List<JsonObject> sub : group(exams(g(p, "userId"), "", "", ""), "subjectId").values()) {
				sort(sub, false, "schoolYear", "term");
				JsonObject last = sub.get(sub.size() - 1);
				double diff = sub.size() < 2 ? 0 : num(s(last, "score"), 0) - num(s(sub.get(sub.size() - 2), "score"), 0);
				l.add(o("subjectId", s(last, "subjectId"), "subjectName", s(last, "subjectName"), "itemName", s(last, "itemName"),
						"examName", s(last, "examName"), "score", s(last, "score"), "diffLevel", diff > 0 ? "进步" : diff < 0 ? "退步" : "持平"));
			}
			return o("studyRecordList", l);
		});
		R.put("studyRecordDetail", p -> o("studyRecordDetailList", sort(exams(g(p, "userId"), "", "", g(p, "subjectId")), false, "schoolYear", "term")));
		R.put("findCharacters", p -> o("characters", all("characters", "userId", g(p, "userId"))));
		R.put("findTestResults", p -> o("characters", sort(all("tests", "userId", g(p, "userId")), false, "testtime")));
		R.put("findSocialPractices", p -> {
			JsonObject r = new JsonObject();
			for (String k : PRACTICES) r.add(k, el(all("practices", "userId", g(p, "userId"), "category", k)));
			return r;
		});
		R.put("findStudyPlan", p -> {
			JsonObject plan = one("plans", "userId", g(p, "userId"));
			return plan != null ? plan : o("data", o("path", ""), "contents", new JsonArray());
		});
		R.put("findContentList", p -> o("contentItems", sort(all("news", "categoryCode", g(p, "categoryCode")), true, "modifyTime")));

		// visits and tutoring
		R.put("findVisitOptionList", p -> o("options", all("visitOptions", "type", g(p, "type"))));
		R.put("visitList", p -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject v : all("visits", "creatorId", g(p, "userId")))
				if (g(p, "type").isEmpty() || Arrays.asList(g(p, "type").split(",")).contains(s(v, "type"))) {
					// the older interview list reads the first report as materials.materialUrl
					JsonObject x = v.deepCopy();
					String url = s(v.get("reports"), "reportUrl").split(",")[0];
					if (!url.isEmpty()) x.add("materials", o("materialUrl", url));
					l.add(x);
				}
			return o("visits", sort(l, true, "createTime"));
		});
		R.put("createVisit", p -> {
			JsonObject v = JsonParser.parseString(g(p, "visit")).getAsJsonObject();
			String uid = s(user(s(v, "creatorId")), "id"), label = VISIT.get(s(v, "type"));
			if (label == null) throw new Refuse("访谈类型无效");
			List<String> names = new ArrayList<String>();
			if (v.has("visitOptions")) for (JsonElement x : v.getAsJsonArray("visitOptions")) {
				JsonObject op = one("visitOptions", "id", s(x.getAsJsonObject().getAsJsonObject("option"), "id"));
				if (op != null) names.add(s(op, "name"));
			}
			v.addProperty("id", nid());
			v.addProperty("status", "0");
			v.addProperty("createTime", now());
			v.addProperty("title", names.isEmpty() ? label : String.join("、", names));
			v.add("reports", o("reportUrl", ""));
			a("visits").add(v);
			event(uid, "3", label + "申请", "提交了" + label + "申请，期望时间：" + s(v, "expectTime"), now());
			return null;
		});
		R.put("applyCoach", p -> {
			String uid = s(user(g(p, "userId")), "id"), type = g(p, "type");
			if (!COACH.containsKey(type)) throw new Refuse("服务类型无效");
			JsonObject c = o("userId", uid, "type", type, "title", "", "comments", g(p, "comments"), "subjectId", g(p, "subjectId"), "time", g(p, "time"),
					"files", g(p, "files"), "startTime", g(p, "startTime"), "endTime", g(p, "endTime"), "timeSpan", span(g(p, "startTime"), g(p, "endTime")), "createTime", now());
			a("coaches").add(c);
			event(uid, type.equals("1") || type.equals("2") ? "2" : "4", COACH.get(type),
					type.equals("4") ? "拨打了热线电话，通话时长" + s(c, "timeSpan") : COACH.get(type) + "：" + g(p, "comments"), now());
			return null;
		});
		R.put("findUserRealTimeInfo", p -> {
			JsonObject r = new JsonObject();
			for (int i = 1; i <= 3; i++) {
				List<JsonObject> l = new ArrayList<JsonObject>();
				for (JsonObject v : all("visits", "creatorId", g(p, "userId"), "type", "" + i))
					l.add(o("title", s(v, "title"), "comments", s(v, "addenda"), "createTime", s(v, "createTime"), "timeSpan", ""));
				r.add("vl" + i, el(sort(l, true, "createTime")));
			}
			for (int i = 1; i <= 5; i++) r.add("tl" + i, el(sort(all("coaches", "userId", g(p, "userId"), "type", "" + i), true, "createTime")));
			return r;
		});

		// universities
		R.put("schoolRanking", p -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject sc : all("schools")) if (g(p, "schoolType").isEmpty() || g(p, "schoolType").equals(s(sc, "schoolType"))) l.add(school(sc, g(p, "userId")));
			return o("schoolRanking", page(sort(l, "desc".equals(g(p, "orderType")), "ranking"), p));
		});
		R.put("majorRanking", p -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject sm : majorRows(g(p, "majorId"))) {
				JsonObject sc = school(one("schools", "schoolId", s(sm, "schoolId")), g(p, "userId"));
				sc.addProperty("id", s(sm, "majorId"));
				sc.add("ranking", sm.get("ranking"));
				if (g(p, "schoolType").isEmpty() || g(p, "schoolType").contains(s(sc, "publicOrPrivate"))) l.add(sc);
			}
			return o("majorRanking", page(sort(l, "desc".equals(g(p, "orderType")), "ranking"), p));
		});
		R.put("majorList", p -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject m : all("majors")) if (!"1".equals(g(p, "isHot")) || "1".equals(s(m, "isHot"))) l.add(m);
			return o("majors", l);
		});
		R.put("chooseSchool", p -> {
			List<JsonObject> l = new ArrayList<JsonObject>(), offered = majorRows(g(p, "majorId"));
			for (JsonObject sc : all("schools")) {
				boolean offers = false;
				for (JsonObject sm : offered) offers |= s(sm, "schoolId").equals(s(sc, "schoolId"));
				if (offers && (g(p, "cityId").isEmpty() || g(p, "cityId").equals(s(sc, "cityId")))
						&& (g(p, "schoolType").isEmpty() || g(p, "schoolType").contains(s(sc, "publicOrPrivate")))
						&& ranges(p, "tuition", s(sc, "tuition")) && ranges(p, "toeflRequirement", s(sc, "toeflRequirement"))
						&& ranges(p, "satRequirement", s(sc, "satReqMin"))) l.add(school(sc, g(p, "userId")));
			}
			return o("majorRanking", page(sort(l, "desc".equals(g(p, "orderType")), "ranking"), p));
		});
		R.put("schooldInfo", p -> {
			JsonObject sc = one("schools", "schoolId", g(p, "schoolId"));
			if (sc == null) throw new Refuse("学校不存在");
			return o("school", school(sc, g(p, "userId")));
		});
		R.put("collectSchool", p -> {
			String uid = s(user(g(p, "userId")), "id");
			if (one("schools", "schoolId", g(p, "schoolId")) == null) throw new Refuse("学校不存在");
			if (one("collects", "userId", uid, "schoolId", g(p, "schoolId")) == null)
				a("collects").add(o("userId", uid, "schoolId", g(p, "schoolId"), "createTime", now()));
			return null;
		});
		R.put("cancelCollectSchool", p -> {
			JsonObject c = one("collects", "userId", g(p, "userId"), "schoolId", g(p, "schoolId"));
			if (c == null) throw new Refuse("未收藏该学校");
			a("collects").remove(c);
			return null;
		});
		R.put("collectSchoolList", p -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonElement m : fam("id", g(p, "familyId")).getAsJsonArray("members"))
				for (JsonObject c : sort(all("collects", "userId", s(m, "userId")), true, "createTime")) {
					JsonObject sc = school(one("schools", "schoolId", s(c, "schoolId")), s(c, "userId"));
					sc.addProperty("userId", s(c, "userId"));
					sc.addProperty("nickname", s(user(s(c, "userId")), "nickname"));
					l.add(sc);
				}
			return o("collectSchools", page(l, p));
		});

		R.put("territoryList", p -> o("territories", a("territories")));

		// calendar activities
		R.put("findActivity", p -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject x : all("activities"))
				if ((g(p, "userId").equals(s(x, "userId")) || g(p, "userId").equals(s(x, "creatorId"))) && within(s(x, "time"), g(p, "startTime"), g(p, "endTime")))
					l.add(x);
			return o("activities", sort(l, false, "time"));
		});
		R.put("createActivities", p -> {
			for (JsonElement e : JsonParser.parseString(g(p, "ActivityItems")).getAsJsonArray()) {
				e.getAsJsonObject().addProperty("id", nid());
				a("activities").add(times(e.getAsJsonObject()));
			}
			return null;
		});
		R.put("modifyActivities", p -> {
			for (JsonElement e : JsonParser.parseString(g(p, "ActivityItems")).getAsJsonArray()) {
				JsonObject x = one("activities", "id", s(e.getAsJsonObject(), "id"));
				if (x == null) throw new Refuse("活动不存在");
				for (Map.Entry<String, JsonElement> f : times(e.getAsJsonObject()).entrySet()) x.add(f.getKey(), f.getValue());
			}
			return null;
		});
		R.put("deleteActivity", p -> {
			for (JsonElement id : JsonParser.parseString(g(p, "ids")).getAsJsonArray()) a("activities").remove(one("activities", "id", id.getAsString()));
			return null;
		});
	}

	// ---- store helpers ----

	static JsonArray a(String name) {
		if (!Server.data.has(name)) Server.data.add(name, new JsonArray());
		return Server.data.getAsJsonArray(name);
	}

	/** Entries of a list whose keys equal the given values (pairs: key, value, ...). */
	static List<JsonObject> all(String name, String... kv) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		outer:
		for (JsonElement e : a(name)) {
			for (int i = 0; i < kv.length; i += 2) if (!kv[i + 1].equals(s(e.getAsJsonObject(), kv[i]))) continue outer;
			r.add(e.getAsJsonObject());
		}
		return r;
	}

	static JsonObject one(String name, String... kv) {
		List<JsonObject> l = all(name, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	static String s(JsonElement o, String k) {
		JsonElement e = o == null ? null : o.getAsJsonObject().get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static String g(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	static JsonObject o(Object... kv) {
		JsonObject r = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) r.add((String) kv[i], el(kv[i + 1]));
		return r;
	}

	static JsonElement el(Object v) {
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof Number) return new JsonPrimitive((Number) v);
		if (v == null) return JsonNull.INSTANCE;
		if (!(v instanceof Collection)) return new JsonPrimitive(v.toString());
		JsonArray r = new JsonArray();
		for (Object x : (Collection<?>) v) r.add(el(x));
		return r;
	}

	static Map<String, String> map(String... kv) {
		Map<String, String> r = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
		return r;
	}

	static String nid() {
		return "" + seq++;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A position time as sent: "yyyy-MM-dd HH:mm:ss", epoch milliseconds, or empty for now. */
	static String time(String t) {
		return t.isEmpty() ? now() : t.matches("\\d{10,}") ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(t))) : t;
	}

	/** A date (and time) as the app may send it, e.g. "2017-3-5 9:5:00", in the stored form "2017-03-05 09:05:00"; other text as it is. */
	static String norm(String t) {
		if (!t.matches("\\d{4}-\\d{1,2}-\\d{1,2}( \\d{1,2}:\\d{1,2}(:\\d{1,2})?)?")) return t;
		String[] f = t.split("[- :]");
		StringBuilder b = new StringBuilder(f[0]);
		for (int i = 1; i < f.length; i++) b.append(i < 3 ? "-" : i == 3 ? " " : ":").append(f[i].length() < 2 ? "0" : "").append(f[i]);
		return b.toString();
	}

	/** An activity with its times in the stored form. */
	static JsonObject times(JsonObject x) {
		for (String k : new String[] {"time", "cnTime"}) if (x.has(k)) x.addProperty(k, norm(s(x, k)));
		return x;
	}

	static long ms(String t) {
		try {
			return t.matches("\\d{10,}") ? Long.parseLong(t) : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	static double num(String v, double d) {
		try {
			return Double.parseDouble(v);
		} catch (Exception e) {
			return d;
		}
	}

	static List<JsonObject> sort(List<JsonObject> l, final boolean desc, final String... keys) {
		l.sort((x, y) -> {
			for (String k : keys) {
				String a = s(x, k), b = s(y, k);
				boolean nums = a.matches("-?\\d+(\\.\\d+)?") && b.matches("-?\\d+(\\.\\d+)?");
				int c = nums ? Double.compare(num(a, 0), num(b, 0)) : a.compareTo(b);
				if (c != 0) return desc ? -c : c;
			}
			return 0;
		});
		return l;
	}

	/** Groups in key order; the group key joins the values with "_" (e.g. "2016_1"). */
	static Map<String, List<JsonObject>> group(List<JsonObject> l, String... keys) {
		Map<String, List<JsonObject>> r = new TreeMap<String, List<JsonObject>>();
		for (JsonObject x : l) {
			StringBuilder k = new StringBuilder();
			for (String key : keys) k.append(k.length() == 0 ? "" : "_").append(s(x, key));
			r.computeIfAbsent(k.toString(), z -> new ArrayList<JsonObject>()).add(x);
		}
		return r;
	}

	/** firstResult is the first row, maxResult the row after the last (the app asks 0..50, then 50..100). */
	static List<JsonObject> page(List<JsonObject> l, Map<String, String> p) {
		int from = Math.min(l.size(), (int) num(g(p, "firstResult"), 0));
		return l.subList(from, Math.max(from, Math.min(l.size(), (int) num(g(p, "maxResult"), l.size()))));
	}

	/** "a,b" is the range a..b (one value: just it); times: a bare date starts at 00:00:00 and ends at 23:59:59. */
	static boolean within(String v, String range) {
		String[] r = range.split(",");
		return within(v, r[0], r[r.length - 1]);
	}

	static boolean within(String v, String from, String to) {
		v = norm(v);
		from = norm(from);
		to = norm(to);
		if (from.length() == 10 && v.length() > 10) from += " 00:00:00";
		if (to.length() == 10 && v.length() > 10) to += " 23:59:59";
		boolean nums = v.matches("\\d+") && from.matches("\\d*") && to.matches("\\d*");
		return (from.isEmpty() || (nums ? num(v, 0) >= num(from, 0) : v.compareTo(from) >= 0))
				&& (to.isEmpty() || (nums ? num(v, 0) <= num(to, 0) : v.compareTo(to) <= 0));
	}

	/** Checks a simulation filter: lists of lower and upper bounds ("0,40000," / "25000,10000000,"); a value passes inside any pair. */
	static boolean ranges(Map<String, String> p, String key, String v) {
		if (g(p, key + "Min").isEmpty()) return true;
		String[] lo = g(p, key + "Min").split(","), hi = g(p, key + "Max").split(",");
		for (int i = 0; i < lo.length; i++)
			if (num(v, 0) >= num(lo[i], 0) && num(v, 0) <= (i < hi.length ? num(hi[i], Double.MAX_VALUE) : Double.MAX_VALUE)) return true;
		return false;
	}

	static String avg(List<JsonObject> l) {
		double sum = 0;
		for (JsonObject x : l) sum += num(s(x, "score"), 0);
		return String.format(Locale.US, "%.2f", sum / l.size());
	}

	static String pct(int a, int n) {
		return String.format(Locale.US, "%.2f", n == 0 ? 0.0 : 100.0 * a / n);
	}

	// ---- users and circles ----

	static JsonObject user(String id) {
		JsonObject u = one("users", "id", id);
		if (u == null) throw new Refuse("用户不存在");
		return u;
	}

	/** By user name or bound phone number. */
	static JsonObject named(String name) {
		for (JsonObject u : all("users")) if (!name.isEmpty() && (name.equals(s(u, "userName")) || name.equals(s(u, "mobilePhone")))) return u;
		return null;
	}

	/** The user a request is about: userId, else username / userName. */
	static JsonObject who(Map<String, String> p) {
		JsonObject u = one("users", "id", g(p, "userId"));
		if (u == null) u = named(g(p, "username"));
		if (u == null) u = named(g(p, "userName"));
		if (u == null) throw new Refuse("用户不存在");
		return u;
	}

	static void check(String phone, String code) {
		if (code.isEmpty() || !code.equals(Server.codes.get(phone))) throw new Refuse("验证码错误");
		Server.codes.remove(phone);
	}

	/** A new account; a parent also gets a family circle of their own (the app has no screen that creates one). */
	static JsonObject newUser(String userName, String phone, String password, String nickname, String type, String head) {
		String id = nid();
		JsonObject u = o("id", id, "userName", userName, "password", password, "nickname", nickname, "type", type, "mobilePhone", phone,
				"headPortraitUrl", head, "email", "", "birthday", "", "sex", "", "realName", "", "timeZone", "", "totalWeek", 0, "currentWeek", 0);
		a("users").add(u);
		if ("11".equals(type)) a("families").add(o("id", nid(), "name", nickname + "的家人圈", "groupId", "g" + id, "creatorId", id, "code", "",
				"status", "1", "createTime", now(), "members", Arrays.asList(o("memberId", nid(), "userId", id))));
		return u;
	}

	static JsonObject userOut(JsonObject u) {
		JsonObject r = u.deepCopy();
		r.remove("password");
		r.remove("openId");
		if ("12".equals(s(u, "type"))) r.add("scoreSessions", el(group(all("exams", "userId", s(u, "id")), "schoolYear", "term").keySet()));
		return r;
	}

	/** A student's list is the student; a parent's holds the students of all their circles. */
	static List<JsonObject> students(JsonObject u) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		if ("12".equals(s(u, "type"))) r.add(userOut(u));
		else for (JsonObject f : families(s(u, "id")))
			for (JsonElement m : f.getAsJsonArray("members")) {
				JsonObject x = user(s(m, "userId"));
				if ("12".equals(s(x, "type")) && !r.contains(userOut(x))) r.add(userOut(x));
			}
		return r;
	}

	static JsonObject signIn(JsonObject u) {
		return o("user", userOut(u), "studentList", students(u));
	}

	static List<JsonObject> families(String uid) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject f : all("families")) if (member(f, uid, "") != null) r.add(f);
		return r;
	}

	static JsonObject fam(String k, String v) {
		JsonObject f = one("families", k, v);
		if (f == null) throw new Refuse("家人圈不存在");
		return f;
	}

	static JsonObject famOut(JsonObject f) {
		JsonObject r = f.deepCopy();
		r.remove("members");
		return r;
	}

	static JsonObject member(JsonObject f, String uid, String memberId) {
		for (JsonElement m : f.getAsJsonArray("members"))
			if (s(m, "userId").equals(uid) || s(m, "memberId").equals(memberId)) return m.getAsJsonObject();
		return null;
	}

	static JsonObject memberOut(String uid, String memberId) {
		JsonObject u = user(uid), at = last(positions(uid, "", ""));
		return o("memberId", memberId, "userId", uid, "username", s(u, "userName"), "nickname", s(u, "nickname"), "headPortraitUrl", s(u, "headPortraitUrl"),
				"userType", s(u, "type"), "timeZone", s(u, "timeZone"), "departname", u.has("TSDepart") ? s(u.get("TSDepart"), "departname") : "",
				"latitude", s(at, "latitude"), "longitude", s(at, "longitude"), "address", s(at, "address"), "lastUploadTime", s(at, "time"),
				"commonAddressEntityList", all("addresses", "userId", uid));
	}

	// ---- positions ----

	static List<JsonObject> positions(String uid, String from, String to) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject q : all("positions", "userId", uid)) if (within(s(q, "time"), from, to)) r.add(q);
		return sort(r, false, "time");
	}

	static JsonObject last(List<JsonObject> l) {
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** "01" home / "02" school when inside the radius of one of the user's common addresses, else "". */
	static String place(JsonObject q) {
		if (q != null) for (JsonObject ad : all("addresses", "userId", s(q, "userId"))) if (dist(q, ad) <= num(s(ad, "radius"), 500)) return s(ad, "type");
		return "";
	}

	/** Metres between two points with latitude/longitude. */
	static double dist(JsonObject a, JsonObject b) {
		double la1 = Math.toRadians(num(s(a, "latitude"), 0)), la2 = Math.toRadians(num(s(b, "latitude"), 0));
		double dLo = Math.toRadians(num(s(b, "longitude"), 0) - num(s(a, "longitude"), 0));
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static void event(String uid, String type, String title, String content, String time) {
		a("realtime").add(o("userId", uid, "type", type, "title", title, "content", content, "createTime", time));
	}

	static String span(String from, String to) {
		long sec = from.isEmpty() || to.isEmpty() ? -1 : (ms(to) - ms(from)) / 1000;
		return sec < 0 ? "" : sec / 60 + "分" + sec % 60 + "秒";
	}

	// ---- learning and universities ----

	/** Exam results (optionally of one term and of the subject ids "a,b", where a group id stands for its subjects), with subject names, grouped by subject. */
	static List<JsonObject> exams(String uid, String year, String term, String subjectIds) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		List<String> ids = Arrays.asList(subjectIds.split(","));
		for (JsonObject e : all("exams", "userId", uid)) {
			if ((!year.isEmpty() && !year.equals(s(e, "schoolYear"))) || (!term.isEmpty() && !term.equals(s(e, "term")))) continue;
			JsonObject x = e.deepCopy();
			String gid = "";
			for (JsonElement grp : a("subjects"))
				for (JsonElement sub : grp.getAsJsonObject().getAsJsonArray("subjects"))
					if (s(sub, "id").equals(s(e, "subjectId"))) {
						x.addProperty("chineseName", s(sub, "chineseName"));
						x.addProperty("englishName", s(sub, "englishName"));
						x.addProperty("subjectName", s(sub, "chineseName"));
						x.addProperty("itemName", s(grp, "chineseName"));
						gid = s(grp, "id");
					}
			if (subjectIds.isEmpty() || ids.contains(s(e, "subjectId")) || ids.contains(gid)) r.add(x);
		}
		return sort(r, false, "subjectId", "examName");
	}

	static JsonObject school(JsonObject sc, String uid) {
		JsonObject r = sc.deepCopy();
		r.addProperty("isCollect", one("collects", "userId", uid, "schoolId", s(sc, "schoolId")) == null ? "0" : "1");
		return r;
	}

	/** Rows (schoolId, majorId, ranking) of a major or of any major in a major group; all rows for no major. */
	static List<JsonObject> majorRows(String majorId) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject sm : all("schoolMajors")) {
			boolean hit = majorId.isEmpty() || majorId.equals("null") || majorId.equals(s(sm, "majorId"));
			for (JsonObject grp : all("majors", "id", majorId))
				for (JsonElement c : grp.getAsJsonArray("childrenList")) hit |= s(c, "id").equals(s(sm, "majorId"));
			if (hit) r.add(sm);
		}
		return r;
	}
}
