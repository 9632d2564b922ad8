// Stand-in for the Qiniu Android SDK's upload result (com.qiniu.android.http.ResponseInfo): the HTTP outcome of one upload to the backend stand-in's storage.
package com.qiniu.android.http;

/**
 * Outcome of one upload: the HTTP status (-1 when no reply was had) and the error text, if any.
 */
public final class ResponseInfo {

	/**
	 * Private here, whereas the Qiniu SDK's ResponseInfo exposes statusCode and error as public
	 * fields.
	 */
	private final int statusCode;
	private final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	/** True only when the storage answered HTTP 200. */
	public boolean isOK() {
		return statusCode == 200;
	}

	@Override
	public String toString() {
		return "ResponseInfo{statusCode=" + statusCode + ", error=" + error + "}";
	}
}
