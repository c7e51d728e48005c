/*
 * Keeps the pay flag in the private "setting" preferences, with 0 as the default. The field is set
 * when this object is built, so AppApplication must exist by then.
 */
package com.dorrotec.qiming.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrotec.qiming.AppApplication;

public class SettingParameter {
	private SharedPreferences preferences = AppApplication.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);

	public int getPayFlag() {
		return preferences.getInt("pay_flag", 0);
	}

	public void setPayFlag(int payFlag) {
		// commit writes to storage before it returns.
		preferences.edit().putInt("pay_flag", payFlag).commit();
	}
}
