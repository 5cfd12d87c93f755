/*
 * Common base for the app's screens. It holds the shared managers, the current app state and a
 * single progress dialog, and fills the header with the selected pupil's name and school. On
 * resume it calls the onLoadData hook through loadData with no parameters, tells the broadcast
 * manager that the screen resumed, and sends a screen view when analytics permission is granted
 * and the screen has a name. On pause it notifies the broadcast manager again. The @Subscribe
 * methods take error reports and account notices from an event bus.
 */
package pl.velrilia.uonetmobile.presentation.core.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.entity.ErrorReport;
import app.model.entity.AccountWrapper;
import app.model.group.ModelGroups;
import app.api.ApiClient;
import app.data.database.DatabaseManager;
import app.sync.DataLoader;
import app.core.ErrorReporter;
import app.core.HotfixNotifier;
import app.core.PushRegistrar;

import com.google.common.eventbus.Subscribe;

import timber.log.Timber;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.analytics.AnalyticsManager;
import pl.velrilia.uonetmobile.managers.application.AppSettings;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager;
import pl.velrilia.uonetmobile.managers.application.Navigator;
import pl.velrilia.uonetmobile.managers.application.TaskManager;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.views.image.NoDataView;

public abstract class TemplateActivity extends AppCompatActivity
{
    protected TextView nameView;
    protected TextView schoolView;
    protected NoDataView noDataView;
    protected ApiClient apiClient;
    protected ModelGroups service;
    protected ApplicationManager applicationManager;
    protected TaskManager taskManager;
    protected Navigator navigator;
    protected ErrorReporter logger;
    protected DataLoader dataStore;
    protected DatabaseManager accountStore;
    protected BroadcastManager lifecycleHandler;
    protected AppSettings preferences;
    protected AnalyticsManager analyticsManager;
    protected PushRegistrar pushRegistrar;
    protected HotfixNotifier hotfixNotifier;
    protected DateTimeFormatter dateFormatter;
    protected ProgressDialog progressDialog;
    protected AppState appState;

    protected abstract String getScreenName();

    protected void setContentVisible(boolean visible)
    {
        // Hides with INVISIBLE rather than GONE, so the view keeps its place in the layout.
        if (noDataView != null)
            noDataView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected void showProgress(String message)
    {
        // Only one dialog exists at a time: while one is set, later calls are ignored, including
        // their message.
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            // Back and outside touches cannot cancel the dialog, so it stays until dismissProgress
            // runs.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    @Subscribe
    public void catchMessage(ErrorReport message)
    {
        // A report without a name carries a string resource id instead, shown through
        // showToastRes.
        if (message.getName() == null)
            showToastRes(message.getIndex());
        else
            showToast(message.getName());
    }

    @Subscribe
    public void catchRemove(AccountWrapper remove)
    {
        remove.getAccount();
    }

    protected void showToastRes(int resId)
    {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void initDateFormatter()
    {
        // The pattern comes from a string resource, so it can vary with the resource
        // configuration.
        dateFormatter = DateTimeFormat.forPattern(getString(R.string.pattern_date_sql));
    }

    protected void loadPupil()
    {
        // Registration runs only with a selected pupil, a non-empty stored token and no token
        // marked as sent; registerPush also skips demo sessions.
        if (appState != null && appState.pupil != null && !preferences.isTokenSent() && !"".equals(preferences.getFcmToken()))
            registerPush(appState.pupil);
    }

    protected void refreshHeader()
    {
        // Name and school are set only when a pupil is selected. Missing header views are skipped.
        if (appState != null)
            if (appState.pupil != null)
            {
                if (nameView != null)
                    nameView.setText(appState.pupil.getFormattedName(this));
                if (schoolView != null)
                    schoolView.setText(appState.pupil.getFormattedSchool(this));
            }

        if (noDataView != null)
            noDataView.setVisibility(View.INVISIBLE);

        // Runs on every refresh, whatever the app state, so hotfixNotifier must be set before the
        // first refresh.
        hotfixNotifier.showHotfixIfNeeded(this);
    }

    protected void dismissProgress()
    {
        // Dismiss can throw IllegalArgumentException when the dialog's window is no longer
        // attached, so the exception is caught and passed on instead of crashing. The field is
        // cleared either way, so a later showProgress shows a new dialog.
        if (progressDialog != null)
            try
            {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e)
            {
                Timber.e(e);
            } finally
            {
                // Cleared even after a failed dismiss, so the next showProgress creates a new
                // dialog.
                progressDialog = null;
            }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        noDataView = null;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        lifecycleHandler.onActivityPaused(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Data loading starts before the broadcast manager hears of the resume.
        loadData();
        lifecycleHandler.onActivityResumed(this);

        // A null screen name skips tracking even when permission is granted.
        if (preferences.hasGaPermission() && getScreenName() != null)
            analyticsManager.sendScreenView(AnalyticsManager.TrackerName.APP_TRACKER, getScreenName());
    }

    protected void loadData()
    {
        // An empty array rather than null, so overrides can read parameters.length safely.
        onLoadData(new Object[0]);
    }

    protected void onLoadData(Object[] parameters)
    {
    }

    protected void showToast(String toast)
    {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    protected void registerPush(PupilEntity pupil)
    {
        // Demo sessions never register a push token or subscribe to the public topic.
        if (!appState.demo)
        {
            pushRegistrar.registerPushToken(this, pupil, preferences.getFcmToken());
            pushRegistrar.subscribeToPublicTopic();
        }
    }
}
