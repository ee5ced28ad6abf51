package com.milerio.bluetooth;

/**
 * Bluetooth exception class, invoked by various bluetooth API functions.
 * 
 */
public final class BluetoothException extends Exception {
  // ======================================================================
  // constructor
  // ======================================================================

  /**
   * Throws an bluetooth exception.
   * 
   * @param message the message, <em>never <b>null!</b></em>
   */
  public BluetoothException(String message) {
    super(message);
  }

  /**
   * Throws an chained bluetooth exception.
   * 
   * @param message the message, <em>never <b>null!</b></em>
   * @param cause the cause, <em>never <b>null!</b></em>
   */
  public BluetoothException(String message, Throwable cause) {
    super(message, cause);
  }

  // ======================================================================
  // getMessage
  // ======================================================================

  /*
   * (non-Javadoc)
   * @see java.lang.Throwable#getMessage()
   */
  @Override
  public final String getMessage() {
    // Appends the cause's message, e.g. message "openSocket" with cause message "refused" gives
    // "openSocket caused by refused". Without a cause, or with a cause lacking a message, only the
    // own message is returned.
    String causeMsg = super.getCause() == null ? null
      : super.getCause().getMessage();
    return causeMsg == null ? super.getMessage() : super.getMessage()
      + " caused by " + causeMsg;
  }
}
