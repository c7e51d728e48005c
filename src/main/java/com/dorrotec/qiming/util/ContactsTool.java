/*
 * Checks the write-contacts permission and inserts phone numbers as new contacts, one batch per
 * number, reporting progress to a handler. Each batch creates a raw contact with no account and a
 * mobile-phone data row that points to it. applyBatch runs on the calling thread.
 */
package com.dorrotec.qiming.util;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.dorrotec.qiming.NumberInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactsTool {
	/** 是否有写联系人权限 */
	public static boolean isAddContacts(Context context) {
		// checkCallingOrSelfPermission covers this app itself as well as any IPC caller.
		return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
	}

	/** 逐个插入联系人：每个发送77（arg1为总数），全部完成发送78，失败发送80 */
	public static void insertContacts(Context context, List<NumberInfo> numberInfos, Handler handler) {
		for (NumberInfo numberInfo : numberInfos) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
			// The back reference takes the id produced by operation 0 of the same batch, so the
			// raw-contact insert must stay first.
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, numberInfo.numberString)
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
			try {
				context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			} catch (Exception e) {
				TagUtil.TagError("insert contact failed: " + e);
				// A failure stops the loop: numbers inserted earlier stay in place, and 78 is
				// never sent.
				handler.sendEmptyMessage(80);
				return;
			}
			// arg1 is the total, not the position, so a receiver that counts 77 messages can show
			// progress such as 3 of 10.
			handler.obtainMessage(77, numberInfos.size(), 0).sendToTarget();
		}
		// An empty list sends only this message.
		handler.sendEmptyMessage(78);
	}
}
