package com.milerio.android.activity;

/**
 * Outcome passed to notifyPasswordEvent when the password dialog succeeds. Cancelling reports none of
 * these.
 */
public enum PasswordResult {

    /* Password was correct */
    PASSWORD_CORRECT,

    /* Password was changed successfully */
    PASSWORD_CHANGED,

    /* Password was removed successfully */
    PASSWORD_CLEARED;

}
