/*
 * Wires PupilChoiceWidgetActivity at runtime. It fills the inherited collaborators from shared
 * instances, reads the widget id and state from the intent or the saved bundle, and binds views by
 * id once a layout is set. UI methods go through UiThreadExecutor, and data loading and push
 * registration go through BackgroundExecutor, so either can be called from any thread. The order
 * in onCreate matters: fields and state are set before super.onCreate, and view binding, which
 * calls refreshHeader, happens only after setContentView.
 */
package pl.velrilia.uonetmobile.presentation.widgets;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import app.model.group.CachedModelGroups;
import app.api.ApiClientProvider;
import app.core.ErrorReporterImpl;
import app.core.HotfixNotifierImpl;
import app.core.PushRegistrarImpl;
import app.data.database.AppDatabaseManager;
import app.sync.SharedDataLoader;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.analytics.AnalyticsManager_;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager_;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.managers.application.BackgroundTaskManager;
import pl.velrilia.uonetmobile.managers.application.Navigator_;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.views.image.NoDataView;

public final class PupilChoiceWidgetActivity_ extends PupilChoiceWidgetActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects this activity as a listener during init and calls onViewChanged each time a content
     * view is set.
     */
    private final OnViewChangedNotifier injectionContext = new OnViewChangedNotifier();

    private void restoreState(Bundle savedInstanceState)
    {
        // A null bundle means a fresh start, so the intent extras stay in force.
        if (savedInstanceState == null)
            return;
        // These keys match the ones written in onSaveInstanceState.
        appState = (AppState) savedInstanceState.getSerializable("mAppState");
        appWidgetId = savedInstanceState.getInt("mAppWidgetId");
    }

    private void readIntentExtras()
    {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null)
        {
            // "appWidgetId" is the value of AppWidgetManager.EXTRA_APPWIDGET_ID, so the widget
            // host's configuration intent sets the id here.
            if (extras_.containsKey("appState"))
                appState = (AppState) extras_.getSerializable("appState");
            if (extras_.containsKey("appWidgetId"))
                appWidgetId = extras_.getInt("appWidgetId");
        }
        // Runs after the extras are read, so the finish check sees the id just read; it also
        // replaces appState with a fresh one.
        initDateFormatter();
    }

    @Override
    protected void showToastRes(final int textId)
    {
        // Hands the toast to the UI thread executor, so it can be requested from a background
        // task.
        UiThreadExecutor.runTask("", new Runnable()
        {

            @Override
            public void run()
            {
                PupilChoiceWidgetActivity_.super.showToastRes(textId);
            }

        }
            , 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Swaps in this activity's notifier so the listener registration in init lands in
        // injectionContext; the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousContext = OnViewChangedNotifier.replaceNotifier(injectionContext);
        // Runs before super.onCreate, so TemplateActivity's creation steps already see the
        // injected fields and restored state.
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousContext);
        // Setting the layout triggers onViewChanged, which binds views and calls refreshHeader;
        // pupilQuery was already set by loadPupil in init, so that query has a repository.
        setContentView(R.layout.activity_pupil_choice);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mAppState", appState);
        outState.putInt("mAppWidgetId", appWidgetId);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        injectionContext.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent intent)
    {
        super.setIntent(intent);
        // A new intent re-reads the extras, so a different widget id takes effect and the finish
        // check runs again.
        readIntentExtras();
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams layoutParams)
    {
        super.setContentView(view, layoutParams);
        injectionContext.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        injectionContext.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        return findViewById(id);
    }

    private void init(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        applicationManager = ApplicationManager_.getInstance();
        service = CachedModelGroups.getInstance(this);
        apiClient = ApiClientProvider.getInstance(this);
        dataStore = SharedDataLoader.getInstance(this);
        lifecycleHandler = BroadcastManager_.getInstance(this);
        navigator = Navigator_.getInstance(this);
        taskManager = BackgroundTaskManager.getInstance(this);
        logger = ErrorReporterImpl.getInstance(this);
        preferences = AppSettingsProvider.getInstance(this);
        analyticsManager = AnalyticsManager_.getInstance(this);
        hotfixNotifier = HotfixNotifierImpl.getInstance(this);
        accountStore = AppDatabaseManager.getInstance(this);
        pushRegistrar = PushRegistrarImpl.getInstance(this);
        // Intent extras are read before saved state, so after a restart the saved values win.
        readIntentExtras();
        restoreState(savedInstanceState);
        // Sets pupilQuery, which refreshHeader needs once the layout is set.
        loadPupil();
    }

    @Override
    public void onViewChanged(HasViews finder)
    {
        {
            schoolView = ((TextView) finder.internalFindViewById(R.id.text_actionbar_subtitle));
            nameView = ((TextView) finder.internalFindViewById(R.id.text_actionbar_title));
            noDataView = ((NoDataView) finder.internalFindViewById(R.id.view_no_data));
            // Null if the layout has no list_data; click handling is then skipped.
            pupilList = ((ListView) finder.internalFindViewById(R.id.list_data));
        }
        final AdapterView listView = pupilList;
        if (listView != null)
        {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, final long id)
                {
                    // The item comes from whichever adapter is current, either refreshHeader's or
                    // the one loadData built.
                    final PupilEntity selectedPupil = (PupilEntity) parent.getAdapter().getItem(position);
                    onPupilSelected(selectedPupil);
                }

            }
);
        }
        {
            // Fills the list as soon as the views are bound.
            refreshHeader();
        }
    }

    @Override
    protected void setContentVisible(final boolean visibility)
    {
        // View changes requested from the background load are carried out on the UI thread.
        UiThreadExecutor.runTask("", new Runnable()
        {

            @Override
            public void run()
            {
                PupilChoiceWidgetActivity_.super.setContentVisible(visibility);
            }

        }
            , 0L);
    }

    @Override
    protected void showToast(final String text)
    {
        UiThreadExecutor.runTask("", new Runnable()
        {

            @Override
            public void run()
            {
                PupilChoiceWidgetActivity_.super.showToast(text);
            }

        }
            , 0L);
    }

    @Override
    protected void onLoadData(final Object params[])
    {
        // The base load runs off the main thread; view updates it makes through setContentVisible
        // or the toast methods are posted back to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
        {

            @Override
            public void execute()
            {
                try
                {
                    PupilChoiceWidgetActivity_.super.onLoadData(params);
                }
                catch (Throwable e)
                {
                    // Any Throwable from the task goes to the process's default handler, as it
                    // would if thrown on an ordinary thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void registerPush(final PupilEntity pupil)
    {
        // Push registration for a pupil also runs on the background executor and reports failures
        // the same way.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
        {

            @Override
            public void execute()
            {
                try
                {
                    PupilChoiceWidgetActivity_.super.registerPush(pupil);
                }
                catch (Throwable e)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
