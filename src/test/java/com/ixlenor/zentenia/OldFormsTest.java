/*
 * Robolectric tests for the US news pager and list, the result screen that leads to the old
 * homework, course and teacher tutoring forms, the payment-method chooser and the contact-picker
 * shell. result() builds the intent for the result screen, and its type extra decides which form
 * the confirm button opens. Form submissions are checked against the backend store's "coaches"
 * array, and validation against toasts.
 */
package com.ixlenor.zentenia;

import static com.ixlenor.zentenia.CareersTest.open;
import static com.ixlenor.zentenia.CareersTest.shows;
import static com.ixlenor.zentenia.CareersTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.ixlenor.zentenia.activity.college.CollegeABCItemActivity;
import com.ixlenor.zentenia.activity.course.UsaNewsActivity;
import com.ixlenor.zentenia.activity.home.ContactorSelectActivity;
import com.ixlenor.zentenia.activity.parent.CourseAssActivity;
import com.ixlenor.zentenia.activity.parent.HwAssActivity;
import com.ixlenor.zentenia.activity.parent.ResultsActivity;
import com.ixlenor.zentenia.activity.parent.TeacherAssActivity;
import com.ixlenor.zentenia.activity.visits.PurchaseDetailsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** US news, the old tutoring forms, the payment chooser and the contact list shell. */
public class OldFormsTest extends JobSupport {

	static Intent result(String type) {
		// The type decides where result_sure leads, as the test shows: "1" opens
		// CourseAssActivity, "2" opens HwAssActivity and "3" opens TeacherAssActivity.
		return new Intent(RuntimeEnvironment.getApplication(), ResultsActivity.class).putExtra("result", "申请成功").putExtra("type", type);
	}

	@Test
	public void usNewsOpensItsItemsAndTheOldFormsApplyForTutoring() {
		JsonObject data = store();
		for (int i = 0; i < 20; i++) {// more news than the screen shows
			// deepCopy keeps news 1002 itself unchanged while each copy gets its own id (1100 to
			// 1119) and title (安全提示0 to 安全提示19).
			JsonObject n = record(data, "news", "id", "1002").deepCopy();
			n.addProperty("id", "" + (1100 + i));
			n.addProperty("title", "安全提示" + i);
			data.getAsJsonArray("news").add(n);
		}
		store(data);
		signIn("parent01", "123456");
		UsaNewsActivity news = open(UsaNewsActivity.class, new Intent());
		assertEquals(4, ((ViewPager) news.findViewById(R.id.fa_viewPager3)).getAdapter().getCount());
		// The ListView is the grandparent of the title TextView, which is how the test gets hold
		// of the list to scroll it.
		ListView list = (ListView) shows(root(news), "冬季暴风雪期间的安全提示").getParent().getParent();
		tap(root(news), "冬季暴风雪期间的安全提示");
		CollegeABCItemActivity item = follow(CollegeABCItemActivity.class);
		assertEquals("冬季暴风雪期间的安全提示", item.getTitle());
		// Scrolls 100 pixels per poll until position 21 is the last visible one, so the rows now
		// on screen are recycled views.
		waitUntil(() -> {// scrolled down, its rows are reused for the last items
			list.scrollListBy(100);
			return list.getLastVisiblePosition() == 21;
		});
		TextView last = (TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.coll_item_tv);
		press(last);
		// The last row was recycled, so the opened item must take its title from the row's current
		// text and not from the item the view first showed.
		assertEquals(last.getText().toString(), follow(CollegeABCItemActivity.class).getTitle());
		open(ResultsActivity.class, result("2")).findViewById(R.id.result_sure).performClick();
		follow(HwAssActivity.class);

		ResultsActivity results = open(ResultsActivity.class, result("1"));
		shows(root(results), "申请成功");
		results.findViewById(R.id.result_sure).performClick();
		CourseAssActivity course = follow(CourseAssActivity.class);
		// Choosing 数学 makes the stored row carry subjectId "2". userId "101" belongs to parent01.
		tap(root(course), "数学");
		((EditText) course.findViewById(R.id.cour_exit)).setText("代数作业需要讲解");
		course.findViewById(R.id.cours_rele).performClick();
		// The match is on an exact JSON substring, so the backend must store the fields in this
		// order.
		waitUntil(() -> store().get("coaches").toString().contains("{\"userId\":\"101\",\"type\":\"2\",\"title\":\"\",\"comments\":\"代数作业需要讲解\",\"subjectId\":\"2\""));
		waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
		assertTrue(course.isFinishing());

		open(ResultsActivity.class, result("3")).findViewById(R.id.result_sure).performClick();
		TeacherAssActivity teacher = follow(TeacherAssActivity.class);
		((EditText) teacher.findViewById(R.id.teach_exit)).setText("想请导师谈谈选课");
		teacher.findViewById(R.id.teach_rele).performClick();
		// The teacher form has no subject picker and stores an empty subjectId.
		waitUntil(() -> store().get("coaches").toString().contains("{\"userId\":\"101\",\"type\":\"3\",\"title\":\"\",\"comments\":\"想请导师谈谈选课\",\"subjectId\":\"\""));
		waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

		PurchaseDetailsActivity purchase = open(PurchaseDetailsActivity.class, new Intent());
		tap(root(purchase), "请选择");
		AlertDialog ways = ShadowAlertDialog.getLatestAlertDialog();
		// The payment choice comes from the AlertDialog's list, and the chosen label replaces 请选择
		// on the purchase screen.
		tap(ways.getListView(), "微信");
		shows(root(purchase), "微信");

		ContactorSelectActivity contacts = open(ContactorSelectActivity.class, new Intent());
		shows(root(contacts), "选择联系人");
		contacts.findViewById(R.id.llBack).performClick();
		assertTrue(contacts.isFinishing());
	}

	@Test
	public void tutoringFormsWantASubjectAndAText() {
		// The coaches JSON is saved before anything runs, so the final check shows that no
		// rejected submission reached the backend.
		String before = store().get("coaches").toString();
		open(ResultsActivity.class, result("1")).findViewById(R.id.result_sure).performClick();
		CourseAssActivity course = follow(CourseAssActivity.class);
		shows(root(course), "数学");
		// Submitting with no subject chosen is refused before the text is checked.
		course.findViewById(R.id.cours_rele).performClick();
		assertEquals("请选择科目!", ShadowToast.getTextOfLatestToast());
		tap(root(course), "数学");
		course.findViewById(R.id.cours_rele).performClick();
		assertEquals("请输入您要描述的问题!", ShadowToast.getTextOfLatestToast());
		TeacherAssActivity teacher = open(TeacherAssActivity.class, new Intent());
		teacher.findViewById(R.id.teach_rele).performClick();
		// Three toasts in total: two from the course form and one from the teacher form, which
		// refuses an empty text.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("请输入您要描述的问题!", ShadowToast.getTextOfLatestToast());
		assertEquals(before, store().get("coaches").toString());
	}
}
