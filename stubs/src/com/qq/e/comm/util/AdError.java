// Stand-in for the GDT ad SDK (an ad service, not rebuilt): the error an ad request reports.
package com.qq.e.comm.util;

public class AdError {
	private final String errorMsg;

	public AdError(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
