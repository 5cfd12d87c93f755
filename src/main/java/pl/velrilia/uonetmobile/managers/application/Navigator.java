/*
 * Starts the activity behind a drawer entry. navigate turns a menu position into one screen,
 * launched through its generated builder with the shared AppState attached. startSync turns the
 * title of the pupil's default view into the matching position, so the first screen after a sync
 * is that view.
 */
package pl.velrilia.uonetmobile.managers.application;

import android.app.Activity;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.presentation.screens.exam.ExamActivity_;
import pl.velrilia.uonetmobile.presentation.screens.grade.GradesActivity_;
import pl.velrilia.uonetmobile.presentation.screens.homework.HomeworkActivity_;
import pl.velrilia.uonetmobile.presentation.screens.mail.MailActivity_;
import pl.velrilia.uonetmobile.presentation.screens.notes.NotesActivity_;
import pl.velrilia.uonetmobile.presentation.screens.presence.PresenceActivity_;
import pl.velrilia.uonetmobile.presentation.screens.schedule.ScheduleActivity_;
import pl.velrilia.uonetmobile.presentation.screens.settings.SettingsActivity_;
import pl.velrilia.uonetmobile.presentation.screens.teachers.TeachersActivity_;

/**
 * Opens the screens of the drawer menu. Positions follow the default view order (schedule,
 * grades, attendance, notes, exams, homework, mail), then teachers, then settings.
 */
public class Navigator
{
	public void navigate(final Activity activity, final AppState appState, final int position)
	{
		// Positions outside 0 to 8 match no case and start nothing. Every case passes the same
		// AppState; only the builder method names differ from screen to screen.
		switch (position)
		{
			case 0:
				ScheduleActivity_.builder(activity).appState(appState).start();
				break;
			case 1:
				GradesActivity_.intentBuilder(activity).withAppState(appState).start();
				break;
			case 2:
				PresenceActivity_.createBuilder(activity).withState(appState).start();
				break;
			case 3:
				NotesActivity_.builder(activity).setAppState(appState).start();
				break;
			case 4:
				ExamActivity_.createIntent(activity).setAppState(appState).start();
				break;
			case 5:
				HomeworkActivity_.createIntent(activity).withAppState(appState).start();
				break;
			case 6:
				MailActivity_.builder(activity).withAppState(appState).start();
				break;
			case 7:
				TeachersActivity_.builder(activity).withAppState(appState).start();
				break;
			case 8:
				SettingsActivity_.builder(activity).withAppState(appState).start();
				break;
		}
	}

	/**
	 * Opens the pupil's default view, given by its title (AppSettings.getTitleResId); any other
	 * title opens the schedule, as there.
	 */
	public void startSync(final Activity activity, final AppState appState, final int titleResId)
	{
		// Each title maps to the position navigate uses for that screen, e.g. title_section_exams
		// gives 4 and opens ExamActivity_. Teachers and settings have no title here, so this path
		// never opens positions 7 or 8.
		switch (titleResId)
		{
			case R.string.title_section_grades:
				navigate(activity, appState, 1);
				break;
			case R.string.title_section_absence:
				navigate(activity, appState, 2);
				break;
			case R.string.title_section_notes:
				navigate(activity, appState, 3);
				break;
			case R.string.title_section_exams:
				navigate(activity, appState, 4);
				break;
			case R.string.title_section_homework:
				navigate(activity, appState, 5);
				break;
			case R.string.title_section_mail:
				navigate(activity, appState, 6);
				break;
			default:
				navigate(activity, appState, 0);
				break;
		}
	}
}
