/*
 * A License whose validate always answers false without reporting to the listener. Its type is
 * fixed at 79 and its expiration at 0, and its only changing state is the value stored by
 * setValue, which getValue and toString show.
 */
package com.milerio.license;

public final class FixLicense implements License {
    private int type;
    private long expiration;
    private Object value;

    public FixLicense() {
        this.type = 79;
        this.expiration = 0L;
    }

    @Override
    public final boolean validate(final LicenseListener listener) {
        return false;
    }

    @Override
    public final void setValue(final Object value) {
         this.value=value;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final int getType() {
        return this.type;
    }

    @Override
    public final long getExpiration() {
        return this.expiration;
    }

    @Override
    public final void reset() {

    }

    @Override
    public final String toString() {
        return "Fix license (" + this.type + "," + this.expiration + "," + this.value + ")";
    }
}
