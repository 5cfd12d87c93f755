package pl.velrilia.uonetmobile.presentation.screens.pupils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.data.factory.RepositoryFactory;
import app.data.repository.MailRepository;
import app.model.entity.EventAnnotation;
import app.ui.row.PupilBaseView;
import app.ui.row.PupilView;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.ReceivedMailEntity;
import pl.velrilia.uonetmobile.presentation.core.activity.TemplateActivity;

/**
 * The pupils of all accounts, each with its count of unread mail; choosing a pupil that has a
 * term opens its default view.
 */
public class PupilListActivity extends TemplateActivity
{
    protected ListView pupilList;
    protected boolean finishRequested;

    private PupilAdapter pupilAdapter;

    @Override
    protected String getScreenName()
    {
        return "PUPIL_LIST";
    }

    /**
     * Runs from the intent read, so a "kill" extra finishes the screen as soon as the intent is
     * read.
     */
    @Override
    protected void initDateFormatter()
    {
        super.initDateFormatter();
        if (finishRequested)
            finish();
    }

    // Pupils arrive from the server after the screen has opened, and mail changes the counts.
    @Subscribe
    public void catchRefreshEvent(EventAnnotation event)
    {
        if (PupilEntity.class.equals(event.entityClass) || ReceivedMailEntity.class.equals(event.entityClass))
            loadData();
    }

    @Override
    protected synchronized void onLoadData(Object[] parameters)
    {
        super.onLoadData(parameters);

        // As on launch, each account's pupils are loaded; a load inside its validity sends nothing.
        for (AccountEntity account : RepositoryFactory.get(accountStore, AccountEntity.class).query(appState))
            dataStore.loadPupils(appState, account, false, true);

        List<PupilEntity> pupils = RepositoryFactory.get(accountStore, PupilEntity.class).query(appState);
        service.syncAndSort(appState, pupils);

        MailRepository mailRepository = RepositoryFactory.getMailRepository(accountStore, ReceivedMailEntity.class);
        // One count per pupil, in the order of the list.
        List<Integer> unreadMails = new ArrayList<>();
        for (PupilEntity pupil : pupils)
            unreadMails.add(mailRepository.countForPupil(appState, pupil, true));

        pupilAdapter = new PupilAdapter(pupils, unreadMails);
        setContentVisible(pupils.isEmpty());
    }

    @Override
    protected void setContentVisible(boolean visible)
    {
        super.setContentVisible(visible);
        pupilList.setAdapter(pupilAdapter);
    }

    public void onPupilSelected(PupilEntity selectedPupil)
    {
        // A pupil without a term has nothing to show, so the list stays open with a message.
        if (selectedPupil.getmTermId() == 0)
            showToastRes(R.string.exception_no_term_id);
        else
        {
            AppState state = AppState.create();
            state.setDemo(appState.demo);
            state.setPupil(selectedPupil);
            navigator.startSync(this, state, preferences.getTitleResId(state));
        }
    }

    class PupilAdapter extends ArrayAdapter<PupilEntity>
    {
        private final List<Integer> unreadMails;

        PupilAdapter(List<PupilEntity> pupils, List<Integer> unreadMails)
        {
            super(PupilListActivity.this, R.layout.row_pupils, pupils);
            this.unreadMails = unreadMails;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            PupilBaseView rowView = (PupilBaseView) convertView;
            if (convertView == null)
                rowView = PupilView.create(PupilListActivity.this);

            rowView.bindPupil(getItem(position), unreadMails.get(position));
            return rowView;
        }
    }
}
