/*
 * Ties an analytics session to the activity's visible lifetime by opening it in onStart and
 * closing it in onStop.
 */
package dk.ralrilix.mobileapp.ui;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

import dk.ralrilix.mobileapp.RalrilixApp;

public class FluryActivity extends Activity {

	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, RalrilixApp.FLURY_API_KEY);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
