package com.milerio.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.milerio.android.TApplication;
import com.milerio.android.util.IdResources;
import com.milerio.android.util.LayoutResources;
import com.milerio.android.util.ResString;

/**
 * Base activity for a multi-step setup wizard. The current step is passed in
 * the "step" intent extra; the back button restarts the activity with the
 * previous step, the next button with the following one.
 */
public abstract class AbstractSetupWizard extends Activity implements View.OnClickListener {

	private EditText inputField;

	private Button nextButton, finishButton, backButton;

	protected boolean finishMode;

	private int stepIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.SETUP_WIZARD);

		final TApplication application = (TApplication) super.getApplication();

		final ImageView background = (ImageView) super.findViewById(IdResources.WIZARD_BACKGROUND);
		background.setBackgroundDrawable(
			ResourcesCompat.getDrawable(getResources(), getBackgroundResId(), null));

		final Intent invoker = getIntent();
		// A missing extra means the first step, 0.
		stepIndex = invoker.getIntExtra("step", 0);
		final TextView appTitle = (TextView) super.findViewById(IdResources.WIZARD_APP_TITLE);
		appTitle.setText(application.getAppName());

		super.findViewById(IdResources.WIZARD_TITLE);
		super.findViewById(IdResources.WIZARD_DESCRIPTION);

		// callback able to be modified in subclass
		this.finishMode = computeFinishMode();
		// input hidden until the user asks for it
		boolean inputHidden = (inputField != null) && (inputField.getInputType() == InputType.TYPE_NULL);
		if ((inputField != null) && (savedInstanceState != null)) {

			final String userValue = savedInstanceState.getString("userValue");
			inputField.setText(userValue);

			// The saved flag wins. If the input was visible, it is made editable again.
			inputHidden = savedInstanceState.getBoolean("hideKbd", false);
			if (!inputHidden) {
				inputField.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		}

		// left-hand button for all types
		backButton = (Button) super.findViewById(IdResources.WIZARD_BACK_BUTTON);
		backButton.setOnClickListener(this);
		// INVISIBLE rather than GONE, so the layout keeps the button's space.
		if (stepIndex == 0) {
			// on first step no back button
			backButton.setVisibility(View.INVISIBLE);
		}

		// One button id serves both roles, so exactly one of nextButton and finishButton is
		// non-null.
		if (finishMode) {

			nextButton = null;

			// right-hand button finishes the wizard
			finishButton = (Button) super.findViewById(IdResources.WIZARD_NEXT_BUTTON);
			finishButton.setText(inputHidden ? ResString.WIZARD_SHOW_INPUT : ResString.WIZARD_FINISH);
			finishButton.setOnClickListener(this);
		}
		else {

			// right-hand button all but last
			nextButton = (Button) super.findViewById(IdResources.WIZARD_NEXT_BUTTON);
			nextButton.setText(inputHidden ? ResString.WIZARD_SHOW_INPUT : ResString.WIZARD_NEXT);
			nextButton.setOnClickListener(this);

			finishButton = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
		if (inputField != null) {

			savedInstanceState.putString("userValue", inputField.getText().toString());
			savedInstanceState.putBoolean("hideKbd", inputField.getInputType() == InputType.TYPE_NULL);
		}
	}

	/**
	 * Returns whether this is the last step of the wizard.
	 */
	protected abstract Boolean computeFinishMode();

	/**
	 * Drawable resource used as the wizard background.
	 */
	protected abstract int getBackgroundResId();

	/**
	 * The back key goes to the previous step, if there is one.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is intercepted, and only after step 0. Otherwise default back
		// handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && (stepIndex > 0)) {
			onClick(backButton);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// all possible clicks
	@Override
	public void onClick(View view) {

		// Steps are done by restarting this same class with a new "step" extra and finishing the
		// current instance. The guard keeps the step at 0 or above.
		if (view == backButton) {
			final Intent previous = new Intent(this, super.getClass());
			previous.putExtra("step", stepIndex > 0 ? stepIndex - 1 : 0);
			startActivity(previous);
			finish();
		}
		else if ((inputField != null)
				&& (inputField.getInputType() == InputType.TYPE_NULL)) {
			// undo hiding
			inputField.setInputType(InputType.TYPE_CLASS_TEXT);
			inputField.setNextFocusDownId(IdResources.WIZARD_NEXT_BUTTON);
			final InputMethodManager imm = (InputMethodManager) super.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(inputField, InputMethodManager.SHOW_FORCED);
			if (nextButton != null) {

				nextButton.setText(ResString.WIZARD_NEXT);
			}
			else {

				finishButton.setText(ResString.WIZARD_FINISH);
			}
		}
		else if (view == nextButton) {
			final Intent invoker = new Intent(this, super.getClass());
			invoker.putExtra("step", stepIndex + 1);
			startActivity(invoker);

			finish();
		}
		else if (view == finishButton) {
			finish();
		}
	}
}
