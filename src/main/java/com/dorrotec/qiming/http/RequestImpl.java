/*
 * Callback pair used by HttpUtils: the response body on success, or the request id with the error
 * message on failure.
 */
package com.dorrotec.qiming.http;

public interface RequestImpl {
	void loadSuccess(Object object);

	void loadFailed(int requestCode, String message);
}
