package pl.velrilia.uonetmobile.presentation.screens.schedule;

import android.content.Context;
import android.view.View;

import e.a.a.d.c_2;

import app.core.ErrorReporterImpl;
import app.data.database.AppDatabaseManager;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;

/**
 * Generated subclass that wires arguments, services and views into ScheduleDetailFragment; the
 * base class logic reads the fields this class fills.
 */
public final class ScheduleDetailsFragment extends ScheduleDetailFragment implements e.a.a.d.a_2, e.a.a.d.b_2 {
    
    private View rootView;
    
    private final c_2 injectionHelper=new c_2();
    
    /**
     * Saved state wins over fragment arguments because it runs after readArguments in initialize.
     */
    private void restoreState(final android.os.Bundle savedInstanceState) {if(savedInstanceState==null){return;}
        this.appState=(pl.velrilia.uonetmobile.auxilary.collections.AppState)savedInstanceState.getSerializable("mAppState");
        this.data=(pl.velrilia.uonetmobile.model.entities.data.ScheduleEntity)savedInstanceState.getSerializable("mData");
        }
    
    public static ScheduleDetailsFragmentBuilder builder() {
        return new ScheduleDetailsFragmentBuilder();
        }
    
    private void readArguments() {final android.os.Bundle args = getArguments();
        if (args != null) {
                if (args.containsKey("state")) {
                    appState=(pl.velrilia.uonetmobile.auxilary.collections.AppState) args.getSerializable("state");
                    }
                if (args.containsKey("data")) {
                    data=(pl.velrilia.uonetmobile.model.entities.data.ScheduleEntity) args.getSerializable("data");
                    }
                }}
    
    @Override
    public<T extends android.view.View> T a(final int i) {final View root = rootView;
        return root == null ? null : root.findViewById(i);}
    
    @Override
    public void onCreate(final android.os.Bundle savedInstanceState) {final c_2 injectionContext=c_2.a(injectionHelper);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        c_2.a(injectionContext);
        }
    
    @Override
    public android.view.View onCreateView(final android.view.LayoutInflater inflater,final android.view.ViewGroup container,final android.os.Bundle savedInstanceState) {rootView=super.onCreateView(inflater,container,savedInstanceState);
        // The inflated layout is only a fallback when the superclass supplies no view of its own.
        if(rootView==null){rootView=inflater.inflate(R.layout.fragment_schedule_details,container,false);}
        return rootView;
        }
    
    @Override
    public void onDestroyView() {super.onDestroyView();
        rootView=null;
        dateView=null;
        hourView=null;
        subjectView=null;
        groupAndRoomView=null;
        roomView=null;
        teacherView=null;
        dayLessonView=null;
        changeNoteView=null;
        groupPrefixView=null;
        roomPrefixView=null;
        teacherPrefixView=null;
        }
    
    @Override
    public void onSaveInstanceState(final android.os.Bundle bundle) {super.onSaveInstanceState(bundle);
        // These keys must match the ones read in restoreState, or state is silently dropped after
        // recreation.
        bundle.putSerializable("mAppState",appState);
        bundle.putSerializable("mData",data);
        }
    
    @Override
    public void onViewCreated(final android.view.View view,final android.os.Bundle savedInstanceState) {super.onViewCreated(view,savedInstanceState);
        // Views are bound only after onViewCreated, so updateViews in the callback sees a view
        // tree that exists.
        injectionHelper.a((e.a.a.d.a_2) this);
        }
    
    /**
     * Order matters: arguments are read, then services are fetched, then saved state overrides the
     * arguments, and setUp runs last with all fields filled.
     */
    private void initialize(final android.os.Bundle savedInstanceState) {final android.content.res.Resources res = getActivity().getResources();
        c_2.a((e.a.a.d.b_2) this);
        missingText=res.getString(R.string.missing_text);
        readArguments();
        appManager=ApplicationManager_.getInstance();
        // The returned instance is discarded; the call only makes sure the reporter singleton
        // exists.
        ErrorReporterImpl.getInstance(getActivity());
        appSettings=AppSettingsProvider.getInstance((Context) getActivity());
        database=AppDatabaseManager.getInstance(getActivity());
        restoreState(savedInstanceState);
        setUp();
        }
    
    @Override
    public void a(final e.a.a.d.a_2 views) {dateView=(android.widget.TextView)views.a(R.id.text_date);
        hourView=(android.widget.TextView)views.a(R.id.text_hour);
        subjectView=(android.widget.TextView)views.a(R.id.text_subject);
        groupAndRoomView=(android.widget.TextView)views.a(R.id.text_group_and_room);
        roomView=(android.widget.TextView)views.a(R.id.text_room);
        teacherView=(android.widget.TextView)views.a(R.id.text_teacher);
        dayLessonView=(android.widget.TextView)views.a(R.id.text_day_lesson);
        // Prefix views are kept as plain View because only their visibility is needed.
        changeNoteView=(android.widget.TextView)views.a(R.id.text_adnotacja_zmian);
        groupPrefixView=views.a(R.id.text_group_prefix);
        roomPrefixView=views.a(R.id.text_room_prefix);
        teacherPrefixView=views.a(R.id.text_teacher_prefix);
        updateViews();
        }
    
    public static class ScheduleDetailsFragmentBuilder extends e.a.a.c.d_2<ScheduleDetailsFragmentBuilder,ScheduleDetailFragment> {
        
        /**
         * The builder's bundle becomes the arguments, so the "state" and "data" keys here must
         * match readArguments.
         */
        public ScheduleDetailFragment build() {final ScheduleDetailsFragment fragment=new ScheduleDetailsFragment();
            fragment.setArguments(a);
            return fragment;
            }
        
        public ScheduleDetailsFragmentBuilder withAppState(final pl.velrilia.uonetmobile.auxilary.collections.AppState param) {
            a.putSerializable("state",param);
            return this;
            }
        
        public ScheduleDetailsFragmentBuilder withData(final pl.velrilia.uonetmobile.model.entities.data.ScheduleEntity param) {
            a.putSerializable("data",param);
            return this;
            }
        }
    }
