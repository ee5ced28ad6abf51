/*
 * Runs the welcome flow: a pager of welcome pages plus a background task reported under id 100,
 * which the code treats as the backup. The activity listens to TaskManager only between onResume
 * and onPause. launchMainIfReady runs both when the last page is selected and when task 100
 * finishes, so whichever happens second records the version code, starts the activity named in the
 * main-activity extra and finishes this one.
 */
package com.milerio.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.milerio.android.R;
import com.milerio.android.TApplication;

/**
 * Shows the welcome pages and, once the last page is reached and the backup has finished,
 * starts the main activity named in the intent.
 */

public class WelcomeActivity extends FragmentActivity implements TaskListener
{
	/**
	 * Read by LastPageFragment, to hide its view, and by launchMainIfReady. It is set by the task
	 * callbacks and by saved state.
	 */
	boolean backupFinished;
	private WelcomePagerAdapter pagerAdapter;
	/**
	 * Written by WelcomePagerAdapter as pages are selected.
	 */
	TextView statusText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.welcome_activity);

		ViewPager pager = (ViewPager) super.findViewById(R.id.welcome_pager);
        ViewGroup pagingButtons = (ViewGroup) super.findViewById(R.id.welcome_indicator);
        this.statusText = (TextView) super.findViewById(R.id.welcome_status);

        // The adapter attaches itself to the pager and the indicator in its constructor.
        this.pagerAdapter = new WelcomePagerAdapter(this, getSupportFragmentManager(), pager, pagingButtons);

        Intent intent = super.getIntent();
        if (null != intent)
        {
            this.backupFinished = intent.getBooleanExtra("backup-finished", false);
        }
        // After re-creation, the saved page index and flag are restored; otherwise the pager
        // starts at page 0 with the flag cleared.
        if (null != savedInstanceState)
        {
            this.pagerAdapter.showPage(savedInstanceState.getInt("page-index", 0));
            this.backupFinished = savedInstanceState.getBoolean("backup-finished", false);
        }
        else
        {
            this.pagerAdapter.showPage(0);
            this.backupFinished = false;
        }
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Registering replays the current state: a running task is reported as running, and a
		// result kept while no listener was set is delivered now.
		TaskManager.getInstance().setListener(this);

		// A flag that is still false here is set true. Only a later started or running report for
		// task 100 clears it again.
		if (false == this.backupFinished)
		{
            super.getApplication();
            TApplication.getStartActivityClass();
            this.backupFinished = true;
        }
	}

    @Override
    protected void onPause()
	{
		super.onPause();

		// While no listener is set, finished results stay in TaskManager until the next
		// setListener call.
		TaskManager.getInstance().clearListener();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean consumed = true;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				int pageIndex = this.pagerAdapter.currentPage;
				// Back moves to the previous page. On page 0, or at -1 before any page is
				// selected, the default handling applies.
				if (pageIndex > 0)
				{
					this.pagerAdapter.showPage(--pageIndex);
				}
				else
				{
					consumed = super.onKeyDown(keyCode, event);
				}
			}
			break;
			default:
			{
				consumed = super.onKeyDown(keyCode, event);
			}
			break;
		}

		return consumed;
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("page-index", this.pagerAdapter.currentPage);
        savedInstanceState.putBoolean("backup-finished", this.backupFinished);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

        this.pagerAdapter.showPage(savedInstanceState.getInt("page-index", 0));
        this.backupFinished = savedInstanceState.getBoolean("backup-finished", false);
	}

    final boolean launchMainIfReady()
    {
        boolean done = false;
        // Both conditions must hold, so whichever of the two calls comes first returns false and
        // does nothing.
        if (this.pagerAdapter.isLastPage() && this.backupFinished)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            int versionCode = ((TApplication) super.getApplication()).getVersionCode();
            // commit writes the version code synchronously, before the activity finishes.
            prefs.edit().putInt("LAST_VERSION_CODE", versionCode).commit();

            String mainClassName = super.getIntent() != null ? super.getIntent().getStringExtra("main-activity") : null;
            if (null != mainClassName)
            {
                // A class that cannot be loaded is only logged. The activity still finishes below,
                // so no main activity is started.
                try
                {
                    Class< ? > mainActivityClass = Class.forName(mainClassName);
                    Intent intent = new Intent(this, mainActivityClass);
                    super.startActivity(intent);
                }
                catch (Throwable t)
                {
                    TApplication.logError("Error while launching main activity " + mainClassName, t);
                }
            }
            super.finish();
            done = true;
        }
        return done;
    }
    @Override
    public final void onTaskStarted(int id, Task task)
    {
        // Only task id 100 is handled; other ids are ignored.
        switch (id)
        {
        	case 100:
        	{
        		this.backupFinished = false;
        		TApplication.logInfo("Backup thread started");
        	}
        	break;
        }
    }
    @Override
    public final void onTaskRunning(int id, Task task)
    {
        switch (id)
        {
        	case 100:
        	{
        		this.backupFinished = false;
        		TApplication.logInfo("Backup thread running");
        	}
        	break;
        }
    }
    @Override
    public final void onTaskFinished(int id, Task task, Throwable error)
    {
        switch (id)
        {
	        case 100:
	        {
	        	// For id 100 the task is cast to TaskResult. A non-null message is shown as a long
	        	// toast; a null message is only logged.
	        	this.backupFinished = true;
	            // a failed task is reported without the task itself
	            String status = task != null ? ((TaskResult) task).getMessage() : null;
	            if (status != null)
	            {
	                Toast.makeText(this, status, Toast.LENGTH_LONG).show();
	            }
	            else
	            {
	                TApplication.logInfo("Backup thread finished");
	            }
	            // If the last page is already showing, this starts the main activity now.
	            this.launchMainIfReady();
	        }
	        break;
        }
    }	
}
