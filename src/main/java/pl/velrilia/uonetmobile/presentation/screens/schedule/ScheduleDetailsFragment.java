/*
 * Completes a schedule-entry detail fragment by filling in the fields its base class declares.
 * onCreate installs this instance as a view listener, reads the "state" and "data" arguments,
 * fetches shared manager instances, lets a saved bundle override the arguments, and then calls
 * setUp. onViewCreated triggers onViewChanged, which binds the text views and prefix views by id
 * and calls loadPreferences. onDestroyView drops all those references again. The nested builder
 * packs the arguments under the same keys that readArguments reads back.
 */
package pl.velrilia.uonetmobile.presentation.screens.schedule;

import android.view.View;

import org.androidannotations.api.view.OnViewChangedNotifier;

import app.core.ErrorReporterImpl;
import app.data.database.AppDatabaseManager;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;

public final class ScheduleDetailsFragment extends ScheduleDetailFragment implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    
    /**
     * Root of the inflated layout. It is null before onCreateView and after onDestroyView, so
     * internalFindViewById returns null during those periods.
     */
    private View rootView;
    
    /**
     * Notifier owned by this fragment. A listener registered while it is installed during onCreate
     * is told when the view tree is ready.
     */
    private final OnViewChangedNotifier injectionHelper=new OnViewChangedNotifier();
    
    /**
     * Saved keys differ from the argument keys: "mAppState"/"mData" here, "state"/"data" in
     * readArguments. Both fields are overwritten, with null if a key is absent from the bundle.
     */
    private void restoreState(final android.os.Bundle savedInstanceState) {if(savedInstanceState==null){return;}
        this.appState=(pl.velrilia.uonetmobile.auxilary.collections.AppState)savedInstanceState.getSerializable("mAppState");
        this.entity=(pl.velrilia.uonetmobile.model.entities.data.ScheduleEntity)savedInstanceState.getSerializable("mData");
        }
    
    public static ScheduleDetailsFragmentBuilder builder() {
        return new ScheduleDetailsFragmentBuilder();
        }
    
    /**
     * Each key is read only when present, so a missing argument leaves that field at whatever
     * value it already has.
     */
    private void readArguments() {final android.os.Bundle args = getArguments();
        if (args != null) {
                if (args.containsKey("state")) {
                    appState=(pl.velrilia.uonetmobile.auxilary.collections.AppState) args.getSerializable("state");
                    }
                if (args.containsKey("data")) {
                    entity=(pl.velrilia.uonetmobile.model.entities.data.ScheduleEntity) args.getSerializable("data");
                    }
                }}
    
    @Override
    public<T extends android.view.View> T internalFindViewById(final int i) {final View root = rootView;
        return root == null ? null : root.findViewById(i);}
    
    /**
     * replaceNotifier installs injectionHelper and returns the previous notifier, so the listener
     * registration inside initialize lands on this fragment's notifier. initialize runs before
     * super.onCreate so the fields are set when the base onCreate runs. The previous notifier is
     * put back afterwards.
     */
    @Override
    public void onCreate(final android.os.Bundle savedInstanceState) {final OnViewChangedNotifier injectionContext=OnViewChangedNotifier.replaceNotifier(injectionHelper);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(injectionContext);
        }
    
    @Override
    public android.view.View onCreateView(final android.view.LayoutInflater inflater,final android.view.ViewGroup container,final android.os.Bundle savedInstanceState) {rootView=super.onCreateView(inflater,container,savedInstanceState);
        // The layout is inflated here only when the base class returned no view. attachToRoot is
        // false because the fragment manager adds the view to the container itself.
        if(rootView==null){rootView=inflater.inflate(R.layout.fragment_schedule_details,container,false);}
        return rootView;
        }
    
    /**
     * Clearing every view reference after the view is destroyed keeps the fragment from holding
     * the old view tree. onViewChanged assigns the references again when a new view is created.
     */
    @Override
    public void onDestroyView() {super.onDestroyView();
        rootView=null;
        dateView=null;
        timeView=null;
        subjectView=null;
        splitView=null;
        roomView=null;
        teacherView=null;
        weekdayView=null;
        changesView=null;
        splitPrefix=null;
        roomPrefix=null;
        teacherPrefix=null;
        }
    
    @Override
    public void onSaveInstanceState(final android.os.Bundle bundle) {super.onSaveInstanceState(bundle);
        bundle.putSerializable("mAppState",appState);
        bundle.putSerializable("mData",entity);
        }
    
    @Override
    public void onViewCreated(final android.view.View view,final android.os.Bundle savedInstanceState) {super.onViewCreated(view,savedInstanceState);
        // Views are bound only after onViewCreated, so loadPreferences in the callback sees a view
        // tree that exists.
        injectionHelper.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
        }
    
    /**
     * getActivity() must be non-null here, which holds during onCreate. readArguments runs before
     * restoreState, so on re-creation the saved entity and state replace the arguments. On first
     * creation the bundle is null and the arguments stand. setUp comes last, after every field is
     * filled.
     */
    private void initialize(final android.os.Bundle savedInstanceState) {final android.content.res.Resources res = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        title=res.getString(R.string.missing_text);
        readArguments();
        appManager=ApplicationManager_.getInstance();
        ErrorReporterImpl.getInstance(getActivity());
        dataManager=AppSettingsProvider.getInstance(getActivity());
        database=AppDatabaseManager.getInstance(getActivity());
        restoreState(savedInstanceState);
        setUp();
        }
    
    /**
     * A cast throws ClassCastException if an id points at a view that is not a TextView, and a
     * missing id leaves its field null. loadPreferences runs only after all eleven views are
     * looked up.
     */
    @Override
    public void onViewChanged(final org.androidannotations.api.view.HasViews views) {dateView=(android.widget.TextView)views.internalFindViewById(R.id.text_date);
        timeView=(android.widget.TextView)views.internalFindViewById(R.id.text_hour);
        subjectView=(android.widget.TextView)views.internalFindViewById(R.id.text_subject);
        splitView=(android.widget.TextView)views.internalFindViewById(R.id.text_group_and_room);
        roomView=(android.widget.TextView)views.internalFindViewById(R.id.text_room);
        teacherView=(android.widget.TextView)views.internalFindViewById(R.id.text_teacher);
        weekdayView=(android.widget.TextView)views.internalFindViewById(R.id.text_day_lesson);
        changesView=(android.widget.TextView)views.internalFindViewById(R.id.text_adnotacja_zmian);
        splitPrefix=views.internalFindViewById(R.id.text_group_prefix);
        roomPrefix=views.internalFindViewById(R.id.text_room_prefix);
        teacherPrefix=views.internalFindViewById(R.id.text_teacher_prefix);
        loadPreferences();
        }
    
    public static class ScheduleDetailsFragmentBuilder extends org.androidannotations.api.builder.FragmentBuilder<ScheduleDetailsFragmentBuilder,ScheduleDetailFragment> {
        
        /**
         * Returns the subclass instance typed as the base class, with the arguments collected by
         * withAppState and withData attached.
         */
        public ScheduleDetailFragment build() {final ScheduleDetailsFragment fragment=new ScheduleDetailsFragment();
            fragment.setArguments(args);
            return fragment;
            }
        
        public ScheduleDetailsFragmentBuilder withAppState(final pl.velrilia.uonetmobile.auxilary.collections.AppState param) {
            args.putSerializable("state",param);
            return this;
            }
        
        public ScheduleDetailsFragmentBuilder withData(final pl.velrilia.uonetmobile.model.entities.data.ScheduleEntity param) {
            args.putSerializable("data",param);
            return this;
            }
        }
    }
