/*
 * Progress dialog with the CusDialog style and the dialog_progress layout that an outside tap
 * cannot dismiss. setProgressMsg works at any time after construction because the content view is
 * set in the constructor.
 */
package com.dorrotec.qiming.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dorrotec.qiming.R;

public class ProgressDialogBar extends Dialog {
	public ProgressDialogBar(Context context) {
		super(context, R.style.CusDialog);
		setContentView(R.layout.dialog_progress);
		setCanceledOnTouchOutside(false);
	}

	public static ProgressDialogBar createDialog(Context context) {
		return new ProgressDialogBar(context);
	}

	public void setProgressMsg(String msg) {
		((TextView) findViewById(R.id.progress_msg)).setText(msg);
	}
}
