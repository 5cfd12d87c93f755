package pl.velrilia.uonetmobile.presentation.core.fragment;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.model.group.ModelGroups;
import app.sync.DataLoader;

import pl.velrilia.uonetmobile.managers.application.BroadcastManager;
import pl.velrilia.uonetmobile.presentation.core.activity.SynchronizationActivity;
import pl.velrilia.uonetmobile.views.image.NoDataView;

/**
 * Base for fragments that load their data in the background and reload it on refresh events;
 * the fragment twin of SynchronizationActivity.
 */
public class SyncFragment extends BaseFragment
{
    protected NoDataView noDataView;
    protected Context context;
    protected BroadcastManager eventBus;
    protected ModelGroups repository;
    protected DataLoader dataStore;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered only while in front, like the activities; every resume loads again.
        eventBus.register(this);
        refresh();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        eventBus.unregister(this);
    }

    protected void refresh()
    {
        onSync(new Object[0]);
    }

    protected void onSync(Object[] parameters)
    {
        requestSync();
    }

    /**
     * Lets the host screen spin its icon while the loads it started are running.
     */
    protected void requestSync()
    {
        FragmentActivity activity = getActivity();
        if (activity instanceof SynchronizationActivity)
            ((SynchronizationActivity) activity).startSpinning();
    }

    protected void setContentVisible(boolean isEmpty)
    {
        if (noDataView != null)
            noDataView.setVisibility(isEmpty ? View.VISIBLE : View.INVISIBLE);
    }
}
