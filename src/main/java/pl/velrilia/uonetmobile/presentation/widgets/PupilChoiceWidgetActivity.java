/*
 * Lets the user choose which pupil a home-screen widget shows. TemplateActivity's hooks set up the
 * repository, load and sort the pupils, and fill the list. Choosing a pupil that has a term saves
 * the widget-to-pupil mapping in preferences, broadcasts "UPDATE", and returns RESULT_OK carrying
 * the widget id.
 */
package pl.velrilia.uonetmobile.presentation.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.data.repository.EntityRepository;
import app.data.factory.RepositoryFactory;
import app.ui.row.PupilSimpleBaseView;
import app.ui.row.PupilSimpleView;

import java.util.List;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;
import pl.velrilia.uonetmobile.presentation.core.activity.TemplateActivity;

public class PupilChoiceWidgetActivity extends TemplateActivity
{
    protected ListView pupilList;

    /**
     * Stays INVALID_APPWIDGET_ID unless an intent extra or saved state supplies one; if it stays
     * invalid, the activity closes itself.
     */
    protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private EntityRepository<PupilEntity> pupilQuery;

    private PupilAdapter pupilAdapter;

    @Override
    protected void setContentVisible(boolean visibility)
    {
        super.setContentVisible(visibility);
        pupilList.setAdapter(pupilAdapter);
    }

    @Override
    protected void initDateFormatter()
    {
        super.initDateFormatter();
        // Without a widget id there is nothing to configure, so the screen finishes.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
            finish();

        // Replaces any appState that came with the intent with a fresh online state.
        appState = AppState.create();
        appState.setOffline(false);

        // Cancelled is the default result, so leaving without a choice tells the widget host that
        // configuration was cancelled and the widget is not added.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void loadPupil()
    {
        super.loadPupil();
        // Must run before refreshHeader, which queries through pupilQuery.
        pupilQuery = RepositoryFactory.get(accountStore, PupilEntity.class);
    }

    @Override
    protected void refreshHeader()
    {
        super.refreshHeader();
        List<PupilEntity> pupilList = pupilQuery.query(appState);

        // A new adapter over the fresh query; it is replaced when loadData's sorted list is shown.
        this.pupilList.setAdapter(new PupilAdapter(pupilList));
    }

    public void onPupilSelected(PupilEntity selectedPupil)
    {
        // A term id of 0 blocks the choice with a toast and keeps the screen open.
        if (selectedPupil.getmTermId() == 0)
            showToastRes(R.string.exception_no_term_id);
        else
        {
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Keyed by widget id, so several widgets can each show a different pupil.
            preferences.setPupilWidget(appWidgetId, selectedPupil.getmIdentifier());
            lifecycleHandler.sendAction("UPDATE");
            setResult(RESULT_OK, resultValue);
            finish();
        }
    }

    @Override
    protected void loadData()
    {
        super.loadData();

        List<PupilEntity> pupilList = RepositoryFactory.get(accountStore, PupilEntity.class).query(appState);
        // Sorted before the adapter is built, so the list appears in sorted order.
        service.syncAndSort(appState, pupilList);

        pupilAdapter = new PupilAdapter(pupilList);
        setContentVisible(pupilList.isEmpty());

        // After the list is shown, pupils are reloaded for each stored account.
        for (AccountEntity account : RepositoryFactory.get(accountStore, AccountEntity.class).query(appState))
            dataStore.loadPupils(appState, account, false, true);
    }

    @Override
    protected String getScreenName()
    {
        return null;
    }

    class PupilAdapter extends ArrayAdapter<PupilEntity>
    {
        public PupilAdapter(List<PupilEntity> pupilList)
        {
            super(PupilChoiceWidgetActivity.this, R.layout.row_pupils_simple, pupilList);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A recycled row is reused and only rebound; a new row is created only when none is
            // offered.
            PupilSimpleBaseView rowView = (PupilSimpleBaseView) convertView;
            if (convertView == null)
                rowView = PupilSimpleView.create(PupilChoiceWidgetActivity.this);

            rowView.bindPupilSimple(getItem(position));
            return rowView;
        }
    }
}
