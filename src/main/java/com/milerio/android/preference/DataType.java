package com.milerio.android.preference;

/**
 * Selects the PreferenceStore accessor pair used to copy a field.
 */
public enum DataType {

				DT_UNKNOWN, DT_BOOLEAN,        // = Boolean/flag
				DT_FLOAT,    DT_INT,  DT_LONG, // = Float/int/long
				DT_STRING,                     // = Text
				DT_STRINGSET,                  // = Joined set
				DT_STRINGSET_API_V11,          // = String set
				DT_TIME                        // = Time
}
