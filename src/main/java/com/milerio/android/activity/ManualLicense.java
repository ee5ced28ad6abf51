/*
 * Lets the user type a license key and submit it for validation. onCreate inflates the form, wires
 * the key field and submit button to this object, shows the device's system ID, and hands the form
 * and progress views to the superclass through setViews. The submit button is enabled only while
 * the field holds text; a click passes the key to the superclass's validateLicense, and
 * buildErrorMessage turns a license type and result code into the message text.
 */
package com.milerio.android.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.milerio.android.TApplication;
import com.milerio.android.util.IdResources;
import com.milerio.android.util.LayoutResources;
import com.milerio.android.util.ResString;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerFactory;

/**
 * Activity for manual input of a license-key.
 */
public class ManualLicense extends AbstractLicenseAcquisition
implements TextWatcher, View.OnClickListener
{
	/**
	 * Its own logger, separate from the superclass, whose level the special debug key changes.
	 */
	private static Logger logger2 = LoggerFactory.getLogger("ManualLicense");
	
	/**
	 * Edit control for displaying and editing the license key
	 */
	protected EditText licenseKeyInput;

	/**
	 * Enabled or disabled by afterTextChanged according to whether the key field is empty.
	 */
	private Button submitButton;

	/**
	 * Called upon activity creation. Sets up the license key field, the submit button
	 * and the system ID text.
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(LayoutResources.manual_license);
        
        final View licenseFormView = super.findViewById(IdResources.license_form);
        final View progressView = super.findViewById(IdResources.license_progress);
        
        // License key field
        this.licenseKeyInput = (EditText) super.findViewById(IdResources.license_key);
        this.licenseKeyInput.addTextChangedListener(this);
        
        // Submit button
        this.submitButton = (Button) super.findViewById(IdResources.license_submit);
        this.submitButton.setOnClickListener(this);
        
        // Sets the system Id
        final TApplication app = (TApplication) super.getApplication();
        final TextView systemId = (TextView) super.findViewById(IdResources.license_system_id);
        systemId.setText(getString(ResString.manual_license_system_id, app.getSystemId()));
        
        // Manual or after-purchase license entry
        setViews(savedInstanceState, licenseFormView, progressView);
    }
	
	@Override
	public void onClick(View view)
	{
	    // Only the submit button is handled; clicks from other views are ignored.
	    if (view == this.submitButton)
	    {
            // Retrieve inputed license manually
	        final String lic = this.licenseKeyInput.getText().toString();
            // Empty input is ignored, so nothing is validated.
            if (lic.length() != 0)
            {
                // This exact key does not validate anything: it sets this class's logger to level
                // 0, shows a toast and clears the field.
                if (lic.equals("#DEBUG#"))
                {
                    logger2.setLevel((short) 0);
                    Toast.makeText(this, "Log level changed", Toast.LENGTH_SHORT).show();
                    this.licenseKeyInput.setText("");
                }
                else
                {
                    validateLicense(lic);
                }
            }
	    }
	}
	
	@Override
	protected final String buildErrorMessage(int licenseType, int resultCode,
	                String detail, Throwable throwable)
	{
	    int resId;
	    // Type 79 gets output-specific messages for result codes 0, 1 and 2.
	    boolean outputOnly = (licenseType == 79);
	    // Unknown codes fall to the default case, which uses the invalid-license text and replaces
	    // detail, so result 5 gives detail "Unsupported result 5".
	    switch (resultCode)
	    {
	    case 1:
	        resId = (outputOnly) ? ResString.manual_license_invalid_output : ResString.manual_license_invalid;
	        break;
	    case 2:
	        resId = (outputOnly) ? ResString.manual_license_invalid_output : ResString.manual_license_wrong_system;
	        break;
	    case 3:
	        resId = ResString.manual_license_type_error;
	        break;
	    case 0:
	        resId = outputOnly ? ResString.manual_license_ok_output : ResString.manual_license_ok;
	        break;
	    default:
	        resId = ResString.manual_license_invalid;
	        detail = "Unsupported result " + resultCode;
	    }
	    // The detail is the single format argument of whichever string was chosen.
	    return getString(resId, detail);
	}
	
	/**
	 * Enables the submit button when the text is not empty 
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
    public void afterTextChanged(final Editable s)
    {
        // Empty text disables the button and one or more characters enable it.
        this.submitButton.setEnabled(s.length() > 0);
    }

	/**
	 * Not used.
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
    {
    }

	/**
	 * Not used.
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
    {
    }

}
