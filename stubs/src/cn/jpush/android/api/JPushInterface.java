// Stand-in for the JPush push SDK (not served by any registry; push is a remote service): setAlias answers its callback.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		// Answers at once with code 0, sending nothing.
		callback.gotResult(0, alias, null);
	}
}
