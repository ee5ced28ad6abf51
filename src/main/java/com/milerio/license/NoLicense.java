/*
 * Stands for the absence of a license of a given type: it keeps no value, always validates as true
 * after one report, and gives an expiration of -2.
 */
package com.milerio.license;

public final class NoLicense implements License {
    private int type;

    public NoLicense(final int type) {
        this.type = type;
    }

    @Override
    public final void setValue(final Object value) {

    }

    @Override
    public final Object getValue() {
        return null;
    }

    @Override
    public final boolean validate(final LicenseListener listener) {
        final String info = "No license (type " + this.type + ")";
        // The listener is used without a null check, so a null listener throws
        // NullPointerException.
        listener.report(this, info, null);
        return true;
    }

    @Override
    public final int getType() {
        return this.type;
    }

    @Override
    public final long getExpiration() {
        return -2L;
    }

    @Override
    public final void reset() {}
}
