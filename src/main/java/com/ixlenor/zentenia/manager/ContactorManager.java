/*
 * Starts the system contact picker and reads a phone number for the contact the user picked.
 * startChooseContactor launches the picker for a result. getContactPhone takes the returned
 * contact cursor, queries that contact's phone rows and returns one number with its spaces
 * removed.
 */
package com.ixlenor.zentenia.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

public class ContactorManager {

	public static void startChooseContactor(Activity act) {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		// The pick is delivered to act's onActivityResult with request code 1001, so the handling
		// code must check for that code.
		act.startActivityForResult(intent, 1001);
	}
	
	/**
	 * Returns "" for a null or empty cursor, or for a contact without a phone number. The cursor
	 * must already be positioned on the chosen row.
	 */
	public static String getContactPhone(Context ctx, Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0) {
			return "";
		}
		int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		String phoneResult = "";
		if (phoneNum > 0) {
			int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			String contactId = cursor.getString(idColumn);
			Cursor phones = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
			if (phones.moveToFirst()) {
				// keeps the last number of the contact
				for (; !phones.isAfterLast(); phones.moveToNext()) {
					int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int typeindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
					phones.getInt(typeindex);
					phoneResult = phones.getString(index);
				}
			}
			if (!phones.isClosed()) {
				phones.close();
			}
		}
		// Spaces are stripped from the number, for example "12 34 56" becomes "123456".
		phoneResult = ("" + phoneResult).replaceAll(" ", "");
		return phoneResult;
	}
}
