// Stand-in for the consent SDK's FormError (the SDK is not served here): only the called members.
package com.google.android.ump;

public class FormError {
	public interface ErrorCode {
		int INTERNAL_ERROR = 1;
		int INTERNET_ERROR = 2;
		int INVALID_OPERATION = 3;
	}

	private final int errorCode;

	public FormError(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
