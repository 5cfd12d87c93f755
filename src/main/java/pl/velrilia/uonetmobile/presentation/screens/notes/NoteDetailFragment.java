/*
 * Shows one note's date, teacher, category and description in text views once preferences load.
 * Any field whose formatted text equals the fragment's title is then hidden.
 */
package pl.velrilia.uonetmobile.presentation.screens.notes;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import pl.velrilia.uonetmobile.model.entities.data.NoteEntity;
import pl.velrilia.uonetmobile.presentation.core.fragment.BaseFragment;

public class NoteDetailFragment extends BaseFragment {

	protected NoteEntity note;

	protected TextView dateView;

	protected TextView teacherView;

	protected TextView categoryView;

	protected TextView descriptionView;

	protected View descriptionPrefixView;

	@Override
	protected void loadPreferences() {
		super.loadPreferences();

		// Each formatted value is fetched again for its title check, so the formatting methods
		// must give the same text on both calls.
		FragmentActivity activity = getActivity();
		dateView.setText(note.getFormattedDate(activity));
		teacherView.setText(note.getFormattedTeacher(activity));
		categoryView.setText(note.getFormattedCategory(activity));
		descriptionView.setText(note.getFormattedDescription(activity));

		// A field whose text equals the title is hidden so it is not shown twice. For the
		// description, its prefix label is hidden as well.
		if (note.getFormattedDate(activity).equals(title)) {
			dateView.setVisibility(View.GONE);
		}
		if (note.getFormattedTeacher(activity).equals(title)) {
			teacherView.setVisibility(View.GONE);
		}
		if (note.getFormattedCategory(activity).equals(title)) {
			categoryView.setVisibility(View.GONE);
		}
		if (note.getFormattedDescription(activity).equals(title)) {
			descriptionView.setVisibility(View.GONE);
			descriptionPrefixView.setVisibility(View.GONE);
		}
	}

}
