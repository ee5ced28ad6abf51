package com.milerio.android.license;

import android.os.Handler;
import android.os.Message;

import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerFactory;
import com.milerio.license.License;
import com.milerio.license.LicenseListener;

/**
 * Forwards license validation results through the message queue to a
 * {@link LicenseValidationListener}.
 */
public final class LicenseValidationHandler extends Handler implements LicenseListener {

	/** Logger **/
	private static Logger log = LoggerFactory.getLogger("LicenseValidationHandler");

	/** Callback which should be invoked when an message is arrived **/
	private LicenseValidationListener listener;

	/** Indicates whether this handler dispose the internal license instance **/
	private boolean dispose;

	/**
	 * Creates a new handler and disposes the internal license instance after
	 * use.
	 */
	public LicenseValidationHandler() {
		// The default handler resets every reported license after its message is queued.
		this(true);
	}

	/**
	 * Creates a new handler and disposes the internal license instance if
	 * <code>dispose</code> evaluates to <code>true</code>.
	 * 
	 * @param dispose Indicates whether this handler should dispose the internal
	 *            license instance or not.
	 */
	public LicenseValidationHandler(boolean dispose) {
		// Is this handler responsible for disposing the internal license instance
		this.dispose = dispose;
	}

	/**
	 * Sets or removes the license validation listener callback.
	 * 
	 * @param listener The callback or <code>null</code> to remove the current
	 *            callback.
	 */
	public final void setListener(LicenseValidationListener listener) {
		this.listener = listener;
	}

	@Override
	public final void handleMessage(Message msg) {

		// Ignore if no listener registered!
		LicenseValidationListener listener = this.listener;
		int licType = msg.arg1;
		if (this.listener == null) {
			log.debug("No license validation listener");
			return;
		}

		// Codes set by report: 0 means expiration > 0, 2 means -2 or a plain -1, 3 means a -1
		// reset message, and 1 covers 0 and values below -2. Codes 0, 2 and 3 pass obj straight
		// through as the detail string. Unknown codes are dropped.
		switch (msg.what) {

			case 0:
			case 2:
			case 3:
				listener.onValidation(licType, msg.what, (String) msg.obj, null);
				break;

			case 1:
				// Parse the message thrown
				Throwable throwable = null;
				String message;
				// A null obj becomes "No detail". A Throwable passes its message, which can itself
				// be null, and the Throwable goes to the listener.
				if (msg.obj == null) {
					message = "No detail";
				} else if (msg.obj instanceof Throwable) {
					throwable = ((Throwable) msg.obj);
					message = throwable.getMessage();
				} else {
					message = msg.obj.toString();
				}

				// Notify the listener with the thrown message
				listener.onValidation(licType, msg.what, message, throwable);
				break;

			default:
				break;
		}
	}

	@Override
	public final void report(License lic, String detail, Throwable tr) {

		Message msg;
		long state = lic.getExpiration();
		if (state > 0) {
			// obtainMessage binds the message to this handler, so sendToTarget delivers it to
			// handleMessage on the handler's looper thread, not the thread calling report.
			msg = obtainMessage(0);
			msg.arg1 = lic.getType();

			msg.obj = detail;
		}

		else if (state == -2) {
			msg = obtainMessage(2);
			msg.arg1 = lic.getType();

			msg.obj = detail;
		}

		else if (state == -1) {

			// A reset message gets its own code
			if (AndroidLicense.isResetMessage(detail)) {
				msg = this.obtainMessage(3);
			} else {
				msg = this.obtainMessage(2);
			}
			msg.arg1 = lic.getType();

			msg.obj = detail;
		} else {
			msg = this.obtainMessage(1);
			msg.arg1 = lic.getType();

			msg.obj = detail;
		}

		msg.sendToTarget();
		if (tr != null) {
			log.error("License validation exception: %s", tr, detail);
		}

		// The listener only receives the type, code and detail, never the license, so resetting it
		// here does not affect the delivered message.
		if (this.dispose) {
			log.debug("disposing license %s", lic.toString());
			lic.reset();
		}
	}
}
