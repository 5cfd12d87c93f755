/*
 * Help screen that names itself LOGIN_FIRST_HELP through getScreenName, and whose openHelp starts
 * MethodActivity_ carrying the current appState.
 */
package pl.velrilia.uonetmobile.presentation.screens.auxiliary;

import pl.velrilia.uonetmobile.presentation.core.activity.TemplateActivity;
import pl.velrilia.uonetmobile.presentation.screens.accounts.MethodActivity_;

public class FirstHelpActivity extends TemplateActivity {
	@Override
	protected String getScreenName() {
		return "LOGIN_FIRST_HELP";
	}

	public void openHelp() {
		MethodActivity_.builder(this).withAppState(appState).start();
	}
}
