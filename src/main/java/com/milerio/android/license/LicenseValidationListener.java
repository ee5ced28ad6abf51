package com.milerio.android.license;

/**
 * Listener which receives license validation messages.
 */
public interface LicenseValidationListener {

	/**
	 * Invoked when an message from the license library is arrived.
	 * 
	 * @param type the type of the license
	 * @param code The evaluation code.
	 * @param detail A detailed message string.
	 * @param tr The error which occurred while validating the license.
	 */
	void onValidation(int type, int code, String detail, Throwable tr);
}
