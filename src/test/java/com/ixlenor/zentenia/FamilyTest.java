/*
 * Drives the family-circle screens end to end under Robolectric. Each test signs a user in, clicks
 * through to the circle or invitation screen, and checks the intents, toasts and lists the app
 * produces. Tests edit the JSON store from store() before a screen loads to set up a case, such as
 * removing a member, dropping a circle or adding a join code. They read it again afterwards to
 * confirm what the backend recorded. The helpers build on each other: circle() reaches the circle
 * screen, invitation() waits out the loading dialog, and sms() fills in a number and returns the
 * next started intent.
 */
package com.ixlenor.zentenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixlenor.zentenia.activity.home.InvitationActivity;
import com.ixlenor.zentenia.activity.home.ParentMainActivity;
import com.ixlenor.zentenia.activity.personal.FamilyCicleActivity;
import com.ixlenor.zentenia.manager.BBSFamilyManager;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Family circle: invitations, joining with a code, members. */
public class FamilyTest extends JobSupport {

	/** The contacts app's provider: contact 7 with one phone number. */
	public static class Contacts extends ContentProvider {
		/**
		 * Returning true marks the provider as loaded when Robolectric creates it.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Contact lookups have paths starting with "/contacts"; every other query, such as the
			// phone-data lookup, gets the phone row instead.
			boolean contact = uri.getPath().startsWith("/contacts");
			// Each cursor holds one row whatever the selection. A contact lookup gets id 7 with
			// has_phone_number 1, so the app goes on to ask for phones. The phone query gets the
			// number with type 2.
			MatrixCursor c = new MatrixCursor(contact ? new String[] {"_id", "has_phone_number"} : new String[] {"data1", "data2"});
			c.addRow(contact ? new Object[] {7, 1} : new Object[] {"139 0000 0008", 2});
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Reads circle i from whichever JSON copy is passed; edits made through it persist only when
	 * that copy is written back with store(data).
	 */
	static JsonObject fam(JsonObject data, int i) {
		return data.getAsJsonArray("families").get(i).getAsJsonObject();
	}

	/**
	 * Serialized members of circle i, read fresh from the store, so a test can look for a quoted
	 * user id after the app has changed the circle.
	 */
	static String members(int i) {
		return fam(store(), i).getAsJsonArray("members").toString();
	}

	static void removeMember(int fam, String userId) {
		JsonObject data = store();
		// Removes every member whose userId matches, through the list view of the array, so the
		// change lands in data before it is written back; no match leaves the store as it was.
		fam(data, fam).getAsJsonArray("members").asList().removeIf(m -> m.getAsJsonObject().get("userId").getAsString().equals(userId));
		store(data);
	}

	/**
	 * Opens tab index 3 and the circle row, then waits for the parents list to fill, because it
	 * loads asynchronously; callers can read both lists straight away.
	 */
	static FamilyCicleActivity circle(String user) {
		ParentMainActivity main = signIn(user, "123456");
		tab(main, 3);
		main.findViewById(R.id.rlCircle).performClick();
		FamilyCicleActivity a = follow(FamilyCicleActivity.class);
		waitUntil(() -> list(a, R.id.lvFamilys).getCount() > 0);
		return a;
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	static String row(ListView lv, int i) {
		// Builds the row from the adapter with no recycled view and flattens its text, so rows
		// that are not laid out on screen still work.
		return texts(lv.getAdapter().getView(i, null, lv));
	}

	/** Taps the circle screen's title: the circles to pick from. */
	static ViewGroup circles(FamilyCicleActivity c) {
		c.findViewById(R.id.llName).performClick();
		// The latest popup of the application is the one the title opened; llUsers holds one child
		// per circle, and tests click a child to switch circles.
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llUsers);
	}

	static void dialogClick(int id) {
		// Acts on the most recently shown dialog, so it must directly follow the click that opened
		// it.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	static void enterCode(String code) {
		// Works only right after the join dialog was opened, since it fills and confirms whatever
		// dialog is latest.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etDlgFolderName)).setText(code);
		d.findViewById(R.id.tvDlgConfirm).performClick();
	}

	static InvitationActivity invitation() {
		InvitationActivity inv = follow(InvitationActivity.class);
		// The invitation screen shows a loading dialog while it fetches the code; once the dialog
		// is hidden the code is ready for any send.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return inv;
	}

	static Intent sms(InvitationActivity inv, String phone) {
		((EditText) inv.findViewById(R.id.tvPhone)).setText(phone);
		inv.findViewById(R.id.tvSend).performClick();
		// Null when the app refuses the number and starts nothing, which the validation test
		// relies on.
		return nextStarted();
	}

	@Test
	public void inviteFromCircleScreenBySmsContactsQqAndWechat() {
		// Registers the fake provider under the contacts authority, so the picked contact below
		// resolves to contact 7 and its phone row.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		FamilyCicleActivity c = circle("parent01");
		c.findViewById(R.id.llApply).performClick();
		InvitationActivity inv = invitation();
		Intent sms = sms(inv, "13900000009");
		assertEquals("smsto:13900000009", sms.getDataString());
		// The message body carries the circle's name and the code 135790 from the store.
		assertTrue(sms.getStringExtra("sms_body").startsWith("我在“张家的家人圈”家人圈等你，邀请码：135790，"));
		inv.findViewById(R.id.tvInvitation).performClick();
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Hands back a contact URI ending in 7 as the pick result; the app queries the fake
		// provider and texts that contact's number, with the spaces of "139 0000 0008" removed.
		shadowOf(inv).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("smsto:13900000008", nextStarted().getDataString());
		inv.findViewById(R.id.tvWx).performClick();
		// The share screen receives the code in its "content" extra, reports success in a toast
		// and finishes itself.
		WXEntryActivity wx = follow(WXEntryActivity.class);
		assertTrue(wx.getIntent().getStringExtra("content").contains("邀请码：135790"));
		assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(wx.isFinishing());
	}

	@Test
	public void inviteFromTheHeaderOfAParentWithoutStudentsPicksTheFirstCircle() {
		// With member 102 removed from circle 0, parent02 has no student, so tapping the header
		// name opens the invitation screen, and it falls back to the first circle's code.
		removeMember(0, "102");
		ParentMainActivity main = signIn("parent02", "123456");
		main.findViewById(R.id.tvName).performClick();
		assertTrue(sms(invitation(), "13900000009").getStringExtra("sms_body").contains("邀请码：135790"));
	}

	@Test
	public void invitationNeedsACircleACodeAndAGoodPhone() {
		// With member 104 removed from circle 0, the invitation screen can find no circle and
		// finishes with the failure toast.
		removeMember(0, "104");
		signIn("parent02", "123456").findViewById(R.id.tvName).performClick();
		InvitationActivity none = follow(InvitationActivity.class);
		waitUntil(none::isFinishing);
		assertEquals("获取家人圈失败，请重试!", ShadowToast.getTextOfLatestToast());

		FamilyCicleActivity c = circle("parent01");
		c.findViewById(R.id.llApply).performClick();
		InvitationActivity inv = invitation();
		// An empty number gets the contacts-permission toast and a malformed one gets the format
		// toast; neither starts an intent.
		assertNull(sms(inv, ""));
		assertEquals("获取联系人失败，请检查联系人权限", ShadowToast.getTextOfLatestToast());
		assertNull(sms(inv, "12345678901"));
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

		JsonObject data = store();
		// The circle screen already shows circle 0, but the store no longer has it, so the code
		// request fails and the screen finishes with a toast.
		data.getAsJsonArray("families").remove(0);
		store(data);
		c.findViewById(R.id.llApply).performClick();
		InvitationActivity refused = follow(InvitationActivity.class);
		waitUntil(refused::isFinishing);
		assertEquals("邀请码生成失败,请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void joinWithACodeOnTheCircleScreenReloadsCirclesAndStudents() {
		JsonObject data = store();
		// Giving circle 1 a join code lets parent02 join it; before that, parent02 sees one
		// student.
		fam(data, 1).addProperty("code", "246800");
		store(data);
		FamilyCicleActivity c = circle("parent02");
		assertEquals(1, ZenteNiaUsersManager.getInstance().getStudents().size());
		c.findViewById(R.id.llJoin).performClick();
		enterCode("246800");
		// The join triggers two separate reloads, so the wait covers both: the student list
		// reaching 2 and the circle manager holding local data.
		waitUntil(() -> ZenteNiaUsersManager.getInstance().getStudents().size() == 2 && BBSFamilyManager.getInstance().isLocalValiable());
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
		assertEquals("张家的家人圈 | 小红的家人圈 | ", texts(circles(c)));
		assertTrue(members(1).contains("\"104\""));
	}

	@Test
	public void studentWithoutACircleJoinsFromTheMeTab() {
		// Removing 103 from circle 1 leaves student02 without a circle. The me tab (index 2) then
		// offers the join row, which gets its click listener only once the status has loaded.
		removeMember(1, "103");
		ParentMainActivity main = signIn("student02", "123456");
		tab(main, 2);
		View join = main.findViewById(R.id.rlInvitation);
		waitUntil(join::hasOnClickListeners);
		join.performClick();
		enterCode("135790");
		TextView state = (TextView) main.findViewById(R.id.tvInvitation);
		// Straight after confirming, the label still shows the join prompt. After the reply it
		// names the circle, and the row loses its listener so it cannot be joined twice.
		assertEquals("加入家人圈", state.getText().toString());
		waitUntil(() -> "已加入张家的家人圈的圈子".equals(state.getText().toString()));
		assertFalse(join.hasOnClickListeners());
		assertTrue(members(0).contains("\"103\""));
	}

	@Test
	public void joinRefusesAnEmptyOrUnknownCode() {
		FamilyCicleActivity c = circle("parent01");
		c.findViewById(R.id.llJoin).performClick();
		// An empty code is refused at once without a request; an unknown code is refused only
		// after the server replies, so only that case waits.
		enterCode("");
		assertEquals("邀请码不能为空", ShadowToast.getTextOfLatestToast());
		c.findViewById(R.id.llJoin).performClick();
		enterCode("000000");
		waitUntil(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void creatorPicksACircleAndDeletesAMember() {
		FamilyCicleActivity c = circle("parent01");
		// The first 16 characters cover the first student's name and school and the separator
		// after them.
		assertEquals("张小明 - 洛杉矶国际高中 | ", row(list(c, R.id.lvStudents), 0).substring(0, 16));
		assertEquals(2, list(c, R.id.lvFamilys).getCount());
		ViewGroup circles = circles(c);
		assertEquals("张家的家人圈 | 小红的家人圈 | ", texts(circles));
		// Clicking the second circle reloads both lists for it, leaving one parent and its
		// student.
		circles.getChildAt(1).performClick();
		waitUntil(() -> list(c, R.id.lvFamilys).getCount() == 1);
		assertTrue(row(list(c, R.id.lvStudents), 0).startsWith("张小红"));
		// llMenu switches to edit mode, which makes the delete arrows usable.
		c.findViewById(R.id.llMenu).performClick();
		ListView students = list(c, R.id.lvStudents);
		students.getAdapter().getView(0, null, students).findViewById(R.id.ivArray).performClick();
		// The confirm dialog names both the circle and the member being deleted.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否从小红的家人圈朋友圈删除用户张小红?"));
		dialogClick(R.id.tvDlgConfirm);
		waitUntil(() -> students.getCount() == 0);
		// With no students left, the student description is hidden.
		assertEquals(View.GONE, c.findViewById(R.id.tvStudentDesp).getVisibility());
		assertFalse(members(1).contains("\"103\""));
	}

	@Test
	public void onlyTheCreatorEditsAndARefusedDeleteStillReloads() {
		FamilyCicleActivity other = circle("parent02");
		// parent02 did not create the circle, so the edit menu is hidden and tapping a student
		// starts nothing.
		assertEquals(View.GONE, other.findViewById(R.id.llMenu).getVisibility());
		list(other, R.id.lvStudents).performItemClick(null, 0, 0);
		assertNull(nextStarted());

		FamilyCicleActivity c = circle("parent01");
		c.findViewById(R.id.llMenu).performClick();
		// Member 104 is removed from the store after the list has loaded. The server then refuses
		// the delete with a toast, but the app still reloads, and the list drops to one parent.
		removeMember(0, "104");
		ListView parents = list(c, R.id.lvFamilys);
		View second = parents.getAdapter().getView(1, null, parents);
		assertTrue(texts(second).startsWith("李妈妈"));
		second.findViewById(R.id.ivArray).performClick();
		dialogClick(R.id.tvDlgConfirm);
		waitUntil(() -> parents.getCount() == 1);
		assertEquals("该成员不在家人圈中", ShadowToast.getTextOfLatestToast());
	}
}
