package com.milerio.android.activity;

/**
 * A license entry listed by the {@link GooglePlayBillingLicense} activity.
 */
final class LicenseEntry
{
	final GooglePlayBillingLicense license;
	String text;
    String summary;
    String message;
    String originalText;

    /**
     * Creates a new entry
     *
     * @param license the activity listing the entry
     * @param text the text of the entry
     */
    public LicenseEntry(GooglePlayBillingLicense license, String text)
    {
    	
    	this.license = license;
        this.text = text;
        // originalText keeps the text given here, even if text is changed later. summary and
        // message start empty, not null.
        this.originalText = text;
        this.message = "";
        this.summary = "";
    }
}
