/*
 * Lists the user's mail in three folders (received, sent and removed) and lets the user switch
 * folders, open a message, start a new one or delete one. The folder field holds the selected
 * folder. onLoadData reads that folder's stored mail, passes it through the data store and
 * service, and puts it into a MailListAdapter, while updateTabSelection marks the matching tab.
 * Deletion is confirmed in a dialog and then either applied locally when offline or sent to the
 * server first. A removal moves the message into the removed store, and mail refresh events from
 * the event bus trigger a reload.
 */
package pl.velrilia.uonetmobile.presentation.screens.mail;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.shared.core.data.access.MailFilter;
import app.data.factory.RepositoryFactory;
import app.model.entity.EventAnnotation;
import app.ui.row.MailBaseView;
import app.ui.row.MailView;

import com.google.common.eventbus.Subscribe;

import com.google.common.collect.Lists;

import org.androidannotations.api.builder.IntentBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.enums.MailEnum;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.mail.MailAddress;
import pl.velrilia.uonetmobile.model.entities.mail.MailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.ReceivedMailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.RemovedMailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.SentMailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.WorkingCopyMailEntity;
import pl.velrilia.uonetmobile.model.requests.impl.MobileApiRequest;
import pl.velrilia.uonetmobile.presentation.core.activity.SynchronizationActivity;

public class MailActivity extends SynchronizationActivity {
    protected ListView listView;

    protected View receivedTab;

    protected View sentTab;

    protected View removedTab;

    private MailListAdapter adapter;
    protected MailEnum folder = MailEnum.UNDEFINED;

    /**
     * Called from the delete flow that confirmDelete opens, which is shown only in the received
     * and sent folders; received mail is cast to ReceivedMailEntity and anything else to
     * SentMailEntity.
     */
    private void removeMail(MailEntity entity) {
        this.showToastRes(R.string.text_mail_remove_successful);
        if (this.folder == MailEnum.RECEIVED) {
            RepositoryFactory.get(this.accountStore, ReceivedMailEntity.class).deleteAll(this.appState, Lists.newArrayList(new ReceivedMailEntity[]{(ReceivedMailEntity) entity}));
        } else {
            RepositoryFactory.get(this.accountStore, SentMailEntity.class).deleteAll(this.appState, Lists.newArrayList(new SentMailEntity[]{(SentMailEntity) entity}));
        }

        // A copy wrapped in RemovedMailEntity is saved to the store that the removed folder reads,
        // then the list is reloaded.
        RepositoryFactory.get(this.accountStore, RemovedMailEntity.class).saveAll(this.appState,
                Lists.newArrayList(new RemovedMailEntity[]{new RemovedMailEntity(entity)}));

        this.loadData();
    }

    private void updateTabSelection() {
        // All tabs are cleared first so at most one stays selected; UNDEFINED matches no case and
        // leaves all three unselected.
        receivedTab.setSelected(false);
        sentTab.setSelected(false);
        removedTab.setSelected(false);

        switch (this.folder) {
            case RECEIVED:
                receivedTab.setSelected(true);
                break;
            case SENT:
                sentTab.setSelected(true);
                break;
            case REMOVED:
                removedTab.setSelected(true);
                break;
        }
    }

    @Subscribe
    public void catchRefreshEvent(EventAnnotation action) {

        // Only events for the three mail entity classes reload the list; events for other entities
        // are ignored.
        if (ReceivedMailEntity.class.equals(action.entityClass) || SentMailEntity.class.equals(action.entityClass)
                || RemovedMailEntity.class.equals(action.entityClass)) {
            this.loadData();
        }
    }

    @Override
    protected void refreshHeader() {
        super.refreshHeader();
        // Defaults an unset folder to received, as onResume does, so the first screen shows the
        // received folder.
        if (this.folder == MailEnum.UNDEFINED) {
            this.folder = MailEnum.RECEIVED;
        }

        this.updateTabSelection();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (this.folder == MailEnum.UNDEFINED) {
            this.folder = MailEnum.RECEIVED;
        }

        this.updateTabSelection();
    }


    public void openReceiverPicker() {
        IntentBuilder intentBuilder = MailReceiversActivity_.intentBuilder(this)
                .withAppState(appState)
                .withMail(new WorkingCopyMailEntity())
                .withReadOnly(false)
                .withReceivers(new HashSet<MailAddress>());

        // FLAG_ACTIVITY_NO_HISTORY keeps the picker out of the back stack once the user leaves it.
        intentBuilder.flags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        ((MailReceiversActivity_.IntentBuilder) intentBuilder).start();
    }

    public void showReceived() {
        this.folder = MailEnum.RECEIVED;
        this.loadData();
        this.updateTabSelection();
    }

    public void showRemoved() {
        this.folder = MailEnum.REMOVED;
        this.loadData();
        this.updateTabSelection();
    }

    public void showSent() {
        this.folder = MailEnum.SENT;
        this.loadData();
        this.updateTabSelection();
    }

    public void confirmDelete(final MailEntity entity) {

        // Removed mail gets no dialog; in that folder the call does nothing.
        if (this.folder == MailEnum.RECEIVED || this.folder == MailEnum.SENT) {
            (new AlertDialog.Builder(this))
                    .setTitle(R.string.text_delete_account_confirm)
                    .setMessage(R.string.text_mail_confirm_delete)
                    .setPositiveButton(
                            R.string.settings_confirm, (dialog, which) -> {
                                // Offline, the mail is removed only locally; online, the server is
                                // first asked to change its status to "Usunieta".
                                if (appState.offline) {
                                    removeMail(entity);
                                } else {
                                    sendStatusRequest(MobileApiRequest.createMailStatusRequest(MailActivity.this, appState.pupil,
                                            entity.getmID(), entity.getmFolder(), "Usunieta"), entity);
                                }
                            }).setNegativeButton(R.string.settings_cancel, (dialog, which) -> dialog.dismiss()).create().show();
        }
    }

    protected void sendStatusRequest(MobileApiRequest request, MailEntity entity) {
        // When offline, or when preferences forbid a connection, nothing is sent and the mail
        // stays. The mail is removed locally and an UPDATE action is sent only after a successful
        // response; a failed response or an IOException shows a message and leaves the stores
        // unchanged.
        if (!this.appState.offline && this.preferences.isConnectionAllowed(this.appState)) {
            try {
                if (this.apiClient.createPupilApi(this.appState).changeMailStatus(request).execute().isSuccessful()) {
                    this.removeMail(entity);
                    this.lifecycleHandler.sendAction("UPDATE");
                } else {
                    this.showToastRes(R.string.text_mail_remove_exception);
                }
            } catch (IOException e) {
                this.showToastRes(R.string.text_connection_exception);
            }
        }
    }

    @Override
    protected synchronized void onLoadData(Object[] data) {
        super.onLoadData(data);
        // An UNDEFINED folder matches no case, so the list stays empty.
        List mails = new ArrayList();

        switch (this.folder) {
            case RECEIVED: {
                mails.addAll(RepositoryFactory
                        .get(this.accountStore, ReceivedMailEntity.class)
                        .getAll(this.appState));

                PupilEntity pupil = this.appState.pupil;

                // With the caretaker filter enabled and a pupil selected, the received list is
                // passed to MailFilter.filterByPupil before the data store sees it.
                if (pupil != null && this.preferences.isFilterMailCaretaker(this.appState)) {
                    MailFilter.filterByPupil(pupil, mails);
                }

                this.dataStore.loadReceivedMail(this.appState, mails, false, true);
                break;
            }
            case SENT: {
                mails.addAll(RepositoryFactory
                        .get(this.accountStore, SentMailEntity.class)
                        .getAll(this.appState));
                this.dataStore.loadSentMail(this.appState, mails, false, true);
                break;
            }
            case REMOVED: {
                mails.addAll(RepositoryFactory
                        .get(this.accountStore, RemovedMailEntity.class)
                        .getAll(this.appState));
                this.dataStore.loadRemovedMail(this.appState, mails, false, true);
                break;
            }
        }

        // Runs after the folder-specific load for every folder, on the same list the adapter will
        // show.
        this.service.syncAndSort(this.appState, mails);

        // The adapter is only attached to the ListView in setContentVisible, so the new list
        // appears after that call.
        this.adapter = new MailListAdapter(mails);
        // The flag is true only for an empty list. It is passed to setContentVisible as its
        // visible argument.
        this.setContentVisible(mails.isEmpty());
    }

    @Override
    protected void setContentVisible(boolean visible) {
        super.setContentVisible(visible);
        // Reattaches the current adapter on every visibility change, so adapter may still be null
        // if this runs before the first load.
        this.listView.setAdapter(this.adapter);
    }

    public void openSwipe(MailEntity entity) {
        // Passes the current folder as the mode, along with the selected mail and the account
        // state.
        MailSwipeActivity_.newBuilder(this).withAppState(this.appState).withData(entity).withMode(this.folder).start();
    }

    @Override
    protected String getScreenName() {
        return "USER_MAIL_MAIN";
    }

    class MailListAdapter extends ArrayAdapter<MailEntity> {
        public MailListAdapter(List<MailEntity> mails) {
            super(MailActivity.this, R.layout.row_mail, mails);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MailEntity mail = this.getItem(position);

            MailBaseView view;
            // Recycled rows are reused by casting convertView, which holds because every row here
            // comes from MailView.create; each row is rebound with the current folder.
            if (convertView == null) {
                view = MailView.create(MailActivity.this);
            } else {
                view = (MailBaseView) convertView;
            }

            view.bindMail(mail, MailActivity.this.folder);
            return view;
        }
    }
}
