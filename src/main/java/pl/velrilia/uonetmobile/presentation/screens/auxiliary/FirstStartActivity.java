/*
 * Start screen that the launcher opens when no account is stored. From it the user opens the help
 * screen with the current state, or enters a demo session on the pupil list. When started with the
 * kill extra set, it finishes itself.
 */
package pl.velrilia.uonetmobile.presentation.screens.auxiliary;

import android.content.Intent;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.auxilary.enums.RequestType;
import pl.velrilia.uonetmobile.presentation.core.activity.TemplateActivity;
import pl.velrilia.uonetmobile.presentation.screens.pupils.PupilListActivity_;

public class FirstStartActivity extends TemplateActivity {
	protected boolean finishRequested;

	@Override
	protected String getScreenName() {
		return "START";
	}

	@Override
	protected void initDateFormatter() {
		super.initDateFormatter();
		// The subclass calls initDateFormatter right after reading the kill extra, so an intent
		// with kill true closes this screen as soon as it is read, including through setIntent.
		if (finishRequested) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		appState.newSession = true;
	}

	public void openHelp() {
		FirstHelpActivity_.builder(this).withAppState(appState).start();
	}

	public void startDemoAccount() {
		// Pupil data is synchronized before the demo list opens; the list gets a fresh
		// demo-flagged state rather than this screen's appState.
		dataStore.synchronize(null, RequestType.PUPILS);
		AppState state = AppState.create();
		state.setDemo(true);
		PupilListActivity_.builder(this).withAppState(state)
			       	.flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
	}
}
