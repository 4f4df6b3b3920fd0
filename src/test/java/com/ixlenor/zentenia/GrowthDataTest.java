/*
 * Exercises the growth-data and school-record fragments, each hosted on its own after sign-in. The
 * tests tap through them and compare the flattened text of each screen with the store's seed data.
 * Navigation and checks go through see, tap, follow and host, imported from FamilyMapTest and
 * JobSupport. The transcript test depends on step(), which blocks until each term change has put a
 * new adapter on the results list.
 */
package com.ixlenor.zentenia;

import static com.ixlenor.zentenia.FamilyMapTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.parent.AcademicActivity;
import com.ixlenor.zentenia.activity.parent.AcademicRecordsActivity;
import com.ixlenor.zentenia.activity.parent.EntrancePlanningActivity;
import com.ixlenor.zentenia.activity.parent.ExamActivity;
import com.ixlenor.zentenia.activity.parent.HaracterActivity;
import com.ixlenor.zentenia.activity.parent.SocialPracticeActivity;
import com.ixlenor.zentenia.fragment.personal.GrowthDataFragment;
import com.ixlenor.zentenia.fragment.personal.MySchoolFragment;
import com.ixlenor.zentenia.fragment.personal.ServiceRecordFragment;
import com.ixlenor.zentenia.fragment.school.EntrustInterviewFragment;
import com.ixlenor.zentenia.fragment.school.TranscripAnalysisFragment;

import org.junit.Test;

/** Group 2 of the screens from the other version: the growth data and the school record pages. */
public class GrowthDataTest extends JobSupport {

	@Test
	public void growthDataOpensEachRecordOfTheChosenStudent() {
		signIn("parent01", "123456");
		View v = host(new GrowthDataFragment()).getView();
		// Before a student is picked, only the labels show; picking fills in the profile fields.
		see(v, "张小明 | 姓名 | 性别 | ");
		click(v.findViewById(R.id.studentList));
		tap("张小明");
		see(v, "张小明 | 姓名 | 张明 | 性别 | 1 | 生日 | 2000-09-01 | 年级 | 11年级 | ");

		click(v.findViewById(R.id.growdata_academicrecords));
		Activity records = follow(AcademicRecordsActivity.class);
		see(records, "语言 | 英语 | 进步 | 4.33 | 详情 | 数学 | 代数 | 退步 | 4.0 | 详情 | ");
		assertEquals("学业记录", records.getTitle());
		tap("英语");
		see(follow(AcademicActivity.class), "期末考试 | 3.67 | 期末考试 | 4.0 | 期中考试 | 3.67 | ");

		click(v.findViewById(R.id.growdata_entranceplanning));
		see(follow(EntrancePlanningActivity.class), "入学季： | 2017年秋季入学 | 入学成绩： | 4.2 | ");
		tap("春季评估");
		// The evaluation tap opens a dialog, which is read through the topmost window rather than
		// the activity.
		assertEquals("春季评估 | 良好 | 取消 | 确定 | ", texts(top()));
		click(v.findViewById(R.id.growdata_exam));
		see(follow(ExamActivity.class), "托福 TOEFL | 2015-11-21 | 102 | SAT | 2016-03-05 | 2080 | ");
		click(v.findViewById(R.id.growdata_socialpractice));
		Activity practices = follow(SocialPracticeActivity.class);
		tap("学术成就");
		see(practices, "学术成就 | AMC 10 数学竞赛 | 参加美国数学竞赛 AMC 10 | 全校第二名 | ");
		click(v.findViewById(R.id.growdata_character));
		see(follow(HaracterActivity.class), "适应力评估 | 优秀 | 潜力评估 | 理科潜力突出 | ");
	}

	/** Steps the term and waits for its results (replies to fast steps may come in any order). */
	static void step(ListView results, View button) {
		// Keeps the adapter shown before the click. The wait ends only when a different adapter
		// instance is set, which marks this step's reply as arrived.
		Object shown = results.getAdapter();
		click(button);
		waitUntil(() -> results.getAdapter() != shown);
	}

	@Test
	public void transcriptStepsTermsOneToFourAndShowsTheTermsGpa() {
		signIn("parent01", "123456");
		View v = host(new TranscripAnalysisFragment()).getView();
		TextView term = (TextView) v.findViewById(R.id.yearTv);
		ListView list = (ListView) v.findViewById(R.id.tran_lv);
		waitUntil(() -> list.getAdapter() != null);
		// Steps the year until the label starts with 2016, whatever year the screen opens on.
		while (!term.getText().toString().startsWith("2016")) {
			step(list, v.findViewById(R.id.yearPlus));
		}
		// One term step from there gives term 1 of 2016, whose only result is English with GPA
		// 3.86.
		step(list, v.findViewById(R.id.xqPlus));
		assertEquals("2016年第1学期", term.getText().toString());
		see(v, "张小明 | 2016年第1学期 | GPA:3.86 | 成绩对比 | 成绩分析 | 代码 | 中文名 | 英文名 | 成绩 | 教师 | 英语 | English | 3.67 | Ms. Smith | ");
		// A year step then two term steps reach the third term of 2015, whose GPA is 3.20.
		step(list, v.findViewById(R.id.yearPlus));
		step(list, v.findViewById(R.id.xqAdd));
		step(list, v.findViewById(R.id.xqAdd));
		TextView gpa = (TextView) v.findViewById(R.id.gpaTxt);
		waitUntil(() -> "GPA:3.20".equals(gpa.getText().toString()));
		click(v.findViewById(R.id.studentList));
		tap("张小红");// no results in 2015's third term
		// After switching students, settle lets the reload finish; with no results for that term,
		// the GPA shows 0.0.
		settle();
		assertEquals("GPA:0.0", gpa.getText().toString());
		// Four more clicks from the third term, without waiting, still end on the fourth, the last
		// term.
		for (int i = 0; i < 4; i++) {
			click(v.findViewById(R.id.xqAdd));
		}
		assertTrue(term.getText().toString().endsWith("年第4学期"));
	}

	@Test
	public void collectedSchoolsOfTheCircleCanBeCancelledOnlyByWhoCollectedThem() {
		open("parent01");
		View v = host(new MySchoolFragment()).getView();
		see(v, "加州大学伯克利分校 | University of California, Berkeley | 张爸爸 | 斯坦福大学 | Stanford University | 李妈妈 | ");
		ListView list = (ListView) v.findViewById(R.id.school_lv);
		// The second school was collected by another member, so this parent gets no cancel button
		// for it.
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.school_item_rb).getVisibility());
		click(list.getChildAt(0).findViewById(R.id.school_item_rb));
		tap("确定");
		toast("已取消收藏");
		see(list, "斯坦福大学 | Stanford University | 李妈妈 | ");
		// After the cancel, only school 702 remains in the application's set of collected ids.
		assertEquals("[702]", MyApplication.getInstance().schoolIds.toString());
	}

	@Test
	public void studentsServiceRecordsAndInterviewsWithTheirReport() {
		signIn("student01", "123456");
		View v = host(new ServiceRecordFragment()).getView();
		settle();// the eight groups are there before the records
		tap("学校访谈");
		see(v, "张小明 | 家庭访谈 | 学校访谈 | 想了解物理课的学习情况 | ");
		see(host(new EntrustInterviewFragment()).getView(), "申请访谈 | 学校访问 | 课堂表现 | 待处理 | 学校访谈 | ");
		tap("访谈报告");
		tap("确定");
		DownloadManager downloads = (DownloadManager) MyApplication.getInstance().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
		// The report is queued with the system DownloadManager; the first request's URI ends in
		// the report's path.
		assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString().endsWith("/files/visit_report.pdf"));
	}

	@Test
	public void parentSeesTheFirstStudentsServiceRecordsAtOnce() {
		signIn("parent01", "123456");
		View v = host(new ServiceRecordFragment()).getView();
		see(v, "张小明 | ");
		// A parent's page loads the first student's records without any pick, so settling is
		// enough.
		settle();// the first student's records, with no pick
		tap("学校访谈");
		see(v, "张小明 | 家庭访谈 | 学校访谈 | 想了解物理课的学习情况 | ");
	}
}
