/*
 * Concrete read-mail screen built on MailDetailBaseFragment and AndroidAnnotations view
 * notifications. onCreate runs init_, which reads arguments, obtains the clipboard and singleton
 * managers, restores saved state and calls setUp. onCreateView keeps the root view, and
 * onViewCreated notifies listeners. That notification runs onViewChanged, which looks up the child
 * views and fills them through loadPreferences. onDestroyView drops every view reference while
 * keeping mail and appState for the next view. The nested builder puts the mail and app state into
 * the fragment arguments.
 */
package pl.velrilia.uonetmobile.presentation.screens.mail;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.database.AppDatabaseManager;
import app.core.ErrorReporterImpl;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;
import pl.velrilia.uonetmobile.model.entities.mail.MailEntity;

public final class MailReadFragment
    extends MailDetailBaseFragment
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Set in onCreateView and cleared in onDestroyView; internalFindViewById depends on it being
     * non-null.
     */
    private View rootView;
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While init_ runs, this fragment's notifier is the active one, so
        // registerOnViewChangedListener(this) attaches to it. The previous notifier is then put
        // back so later registrations are not routed here.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier_ = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the parent returns no view. The result is kept so internalFindViewById(id)
        // can look up child views.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(pl.velrilia.uonetmobile.R.layout.fragment_mail_read, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Only view references are cleared; mail, appState and the managers survive, so a
        // recreated view can be filled again.
        super.onDestroyView();
        rootView = null;
        sender = null;
        subject = null;
        date = null;
        content = null;
        infoIcon = null;
        senderLayout = null;
        attachmentPrefix = null;
        attachmentList = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Requires an attached activity, which holds during onCreate.
        Resources resources_ = this.getActivity().getResources();
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The title starts as a fixed placeholder string resource.
        title = resources_.getString(pl.velrilia.uonetmobile.R.string.missing_text);
        // Arguments are read before saved state. Whenever a saved bundle exists, restoreSavedState
        // overwrites appState and mail, even with null if a key is absent.
        readArguments();
        clipboard = ((ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE));
        appManager = ApplicationManager_.getInstance();
        ErrorReporterImpl.getInstance(getActivity());
        dataManager = AppSettingsProvider.getInstance(getActivity());
        database = AppDatabaseManager.getInstance(getActivity());
        restoreSavedState(savedInstanceState);
        // Called last, after every field above is assigned.
        setUp();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged on listeners registered with this notifier; here that is this
        // fragment, registered in init_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under "mAppState" and "mData", which differ from the argument keys "state" and
        // "data". Each pair is read only by its matching restore method.
        savedInstanceState.putSerializable("mAppState", appState);
        savedInstanceState.putSerializable("mData", mail);
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // A fresh start has no bundle, so the values from the arguments remain.
            return ;
        }
        appState = ((AppState) savedInstanceState.getSerializable("mAppState"));
        mail = ((MailEntity) savedInstanceState.getSerializable("mData"));
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args!= null) {
            // Each key is optional; a missing key leaves the field at its current value.
            if (args.containsKey("state")) {
                appState = ((AppState) args.getSerializable("state"));
            }
            if (args.containsKey("data")) {
                mail = ((MailEntity) args.getSerializable("data"));
            }
        }
    }

    public static MailReadFragmentBuilder builder() {
        return new MailReadFragmentBuilder();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so lookups made outside the
        // view's lifetime yield null views.
        if (rootView == null) {
            return null;
        }
        return ((T) rootView.findViewById(id));
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Each lookup returns null if the layout lacks that id, and the cast keeps the null.
        sender = ((TextView) hasViews.internalFindViewById(pl.velrilia.uonetmobile.R.id.text_sender));
        subject = ((TextView) hasViews.internalFindViewById(pl.velrilia.uonetmobile.R.id.text_subject));
        date = ((TextView) hasViews.internalFindViewById(pl.velrilia.uonetmobile.R.id.text_date));
        content = ((TextView) hasViews.internalFindViewById(pl.velrilia.uonetmobile.R.id.text_content));
        infoIcon = ((ImageView) hasViews.internalFindViewById(R.id.image_info));
        senderLayout = hasViews.internalFindViewById(R.id.layout_sender);
        attachmentPrefix = hasViews.internalFindViewById(R.id.text_attachment_prefix);

        attachmentList = ((RecyclerView) hasViews.internalFindViewById(R.id.list_attachments));

        // Filling happens only after every view field above is assigned, because loadPreferences
        // writes to sender, subject, date, content, infoIcon and senderLayout.
        loadPreferences();

        loadPreferences();
    }

    /**
     * Its build method returns the base fragment type while always creating a MailReadFragment.
     */
    public static class MailReadFragmentBuilder
        extends org.androidannotations.api.builder.FragmentBuilder<MailReadFragmentBuilder, MailDetailBaseFragment>
    {


        public MailDetailBaseFragment build() {
            MailReadFragment fragment_ = new MailReadFragment();
            // The accumulated arguments bundle is attached before return, so readArguments sees
            // "data" and "state" in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public MailReadFragmentBuilder withData(MailEntity data) {
            // Stored under the same key that readArguments looks for.
            args.putSerializable("data", data);
            return this;
        }

        public MailReadFragmentBuilder withState(AppState state) {
            args.putSerializable("state", state);
            return this;
        }

    }

}
