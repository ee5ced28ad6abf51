/*
 * Tells whether a password is being changed or entered.
 */
package com.milerio.android.activity;

public enum PasswordMode
{
    CHANGE_PASSWORD, ENTER_PASSWORD
}
