/*
 * Pages through the pupil's notes, one detail fragment per note. loadItems reads every note from
 * the repository and passes the list through service.syncAndSort, as the notes list screen does,
 * and returns that list. createFragment builds each page's fragment carrying appState and that
 * page's note.
 */
package pl.velrilia.uonetmobile.presentation.screens.notes;

import androidx.fragment.app.Fragment;

import java.util.List;

import app.data.factory.RepositoryFactory;
import pl.velrilia.uonetmobile.model.entities.data.NoteEntity;
import pl.velrilia.uonetmobile.presentation.core.activity.SwipeActivity;

public class NotesSwipeActivity extends SwipeActivity<NoteEntity> {

    @Override
    protected Fragment createFragment(int position, final NoteEntity item) {
        NoteDetailsFragment.NoteDetailsFragmentBuilder builder = NoteDetailsFragment.createBuilder();
        builder.withState(appState);
        builder.withData(item);
        return builder.build();
    }

    @Override
    protected List<NoteEntity> loadItems() {
        List<NoteEntity> items = RepositoryFactory
                .get(accountStore, NoteEntity.class)
                .getAll(appState);
        service.syncAndSort(appState, items);
        return items;
    }

    @Override
    protected String getScreenName() {
        return "USER_NOTES_DETAILS";
    }

}
