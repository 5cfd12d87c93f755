/*
 * Pages through the mail of one folder, chosen by mailType, showing each mail as a
 * MailReadFragment page. loadItems reads that folder's entities from the local repository for the
 * current appState and passes them through service.syncAndSort. refreshHeader and loadItems set
 * the title and decide which controls appear. Selecting a received mail that has no receive date
 * reports it to the server when online and stores the date locally. Replies open either the
 * compose screen or the receiver picker. Deletion asks for confirmation and, when online, sends a
 * status request before moving the mail to the removed folder locally.
 */
package pl.velrilia.uonetmobile.presentation.screens.mail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.common.collect.Sets;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.model.entity.EventAnnotation;
import app.data.factory.RepositoryFactory;

import org.joda.time.DateTime;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.enums.MailEnum;
import pl.velrilia.uonetmobile.model.entities.mail.MailAddress;
import pl.velrilia.uonetmobile.model.entities.mail.MailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.ReceivedMailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.RemovedMailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.SentMailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.WorkingCopyMailEntity;
import pl.velrilia.uonetmobile.model.requests.impl.MobileApiRequest;
import pl.velrilia.uonetmobile.presentation.core.activity.SwipeActivity;

public class MailSwipeActivity
        extends SwipeActivity<MailEntity> {

    protected TextView sectionTitleView;
    /**
     * Their visibility follows mailType and the item count. The three navigation buttons are
     * null-checked in loadItems, while the other controls are used in refreshHeader without
     * checks.
     */
    protected View sortControl, replyControl, forwardControl, prevButton, nextButton, lastButton;

    /**
     * With the default UNDEFINED, loadItems fetches nothing and the header shows the generic mail
     * title.
     */
    protected MailEnum mailType = MailEnum.UNDEFINED;

    @Override
    protected void refreshHeader() {
        super.refreshHeader();
        // Removed mail hides sort, reply and forward. Sent mail hides sort and reply but keeps
        // forward. Received and undefined mail leave the controls as they are.
        switch (mailType) {
            case RECEIVED:
                sectionTitleView.setText(R.string.title_section_mail_received);
                break;
            case REMOVED:
                sectionTitleView.setText(R.string.title_section_mail_removed);
                sortControl.setVisibility(View.GONE);
                replyControl.setVisibility(View.GONE);
                forwardControl.setVisibility(View.GONE);
                break;
            case SENT:
                sectionTitleView.setText(R.string.title_section_mail_sent);
                sortControl.setVisibility(View.GONE);
                replyControl.setVisibility(View.GONE);
                break;
            default:
                sectionTitleView.setText(R.string.title_section_mail);
                break;
        }
    }

    @Override
    protected List<MailEntity> loadItems() {
        List<MailEntity> items = new ArrayList<>();
        // Each folder reads its own entity class through the repository factory, filtered by
        // appState. UNDEFINED adds nothing, so the list stays empty.
        switch (mailType) {
            case RECEIVED:
                items.addAll(RepositoryFactory.get(accountStore, ReceivedMailEntity.class)
                        .getAll(appState));
                break;
            case SENT:
                items.addAll(RepositoryFactory.get(accountStore, SentMailEntity.class)
                        .getAll(appState));
                break;
            case REMOVED:
                items.addAll(RepositoryFactory.get(accountStore, RemovedMailEntity.class)
                        .getAll(appState));
            default:
                break;
        }
        service.syncAndSort(appState, items);
        if (prevButton != null) {
            // For example, with a single removed mail the prev button is GONE, while with a single
            // received mail it stays VISIBLE, because every folder except REMOVED keeps it. Next
            // and last use INVISIBLE, which keeps their space in the layout.
            prevButton.setVisibility(items.size() > 1 || mailType != MailEnum.REMOVED ? View.VISIBLE : View.GONE);
        }
        if (nextButton != null) {
            nextButton.setVisibility(items.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        }
        if (lastButton != null) {
            lastButton.setVisibility(items.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        }
        return items;
    }

//region Reply making
    public void openReply() {
        // Going through selectItem means an unread received mail is also marked as read here.
        MailEntity mail = selectItem(pager.getCurrentItem());
        // The flag tells createResponse whether the mail comes from the received folder.
        WorkingCopyMailEntity answer = mail.createResponse(appState.pupil,
                mailType == MailEnum.RECEIVED);
        // A null response opens an empty compose screen with no receivers.
        if (answer == null) {
            MailSendActivity_.intentBuilder(this)
                    .withAppState(appState)
                    .withMail(new WorkingCopyMailEntity())
                    .withReceivers(new HashSet<MailAddress>())
                    .start();
        } else if (mailType == MailEnum.RECEIVED) {
            // For received mail the response's addresses pre-fill the receivers, copied into a new
            // HashSet as the extra requires.
            MailSendActivity_.intentBuilder(this)
                    .withAppState(appState)
                    .withMail(answer)
                    .withReceivers(Sets.newHashSet(answer.getmAddresses()))
                    .start();
        } else {
            // Any other folder opens the receiver picker first, with an empty set.
            // FLAG_ACTIVITY_NO_HISTORY keeps the picker off the back stack once the user leaves
            // it.
            MailReceiversActivity_.intentBuilder(this)
                    .withAppState(appState)
                    .withMail(answer)
                    .withReadOnly(false)
                    .withReceivers(new HashSet<MailAddress>())
                    .flags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    .start();
        }
    }
//endregion

//region Mail selection
    @Override
    public MailEntity selectItem(int index) {
        MailEntity result = super.selectItem(index);
        // a received mail opened for the first time gets marked as read
        if (result != null && result.getmReceiveDate() == null) {
            // Only the RECEIVED folder acts here; mail from other folders is returned unchanged.
            switch (mailType) {
                case RECEIVED:
                    if (!appState.offline) {
                        // The server call is skipped when offline, but the receive date is still
                        // set locally, so the mail counts as read on the device either way.
                        sendRequest(MobileApiRequest.createMailStatusRequest(this, appState.pupil,
                                result.getmID(), result.getmFolder(), "Widoczna"));
                    }
                    RepositoryFactory.getMailRepository(accountStore, ReceivedMailEntity.class)
                            .updateReceiveDate(appState, result.getmID(), DateTime.now());
                    // Notifies listeners of lifecycleHandler, through both an action and an event
                    // keyed on ReceivedMailEntity, that received mail has changed.
                    lifecycleHandler.sendAction("UPDATE");
                    lifecycleHandler.postEvent(EventAnnotation.of(ReceivedMailEntity.class));
                    break;
            }
        }
        return result;
    }
//endregion

    public void confirmDelete() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.text_delete_account_confirm)
                .setMessage(R.string.text_mail_confirm_delete)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the page that is current when OK is pressed, not the one shown
                        // when the dialog opened.
                        MailEntity mail = items.get(pager.getCurrentItem());
                        // When offline the mail is removed locally only, with no server call.
                        if (appState.offline) {
                            removeMail(mail);
                        } else {
                            sendRemoveRequest(MobileApiRequest.createMailStatusRequest(
                                    MailSwipeActivity.this, appState.pupil, mail.getmID(),
                                    mail.getmFolder(), "Usunieta"), mail);
                        }
                    }
                })
                .setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Shows the success toast first, then deletes the mail from the received repository for
     * RECEIVED or from the sent one otherwise. It then saves a RemovedMailEntity built from the
     * mail and closes the screen.
     */
    private void removeMail(MailEntity mail) {
        showToastRes(R.string.text_mail_remove_successful);
        if (mailType == MailEnum.RECEIVED) {
            RepositoryFactory.get(accountStore, ReceivedMailEntity.class)
                    .deleteAll(appState, Lists.newArrayList(new ReceivedMailEntity[]{(ReceivedMailEntity) mail}));
        } else {
            RepositoryFactory.get(accountStore, SentMailEntity.class)
                    .deleteAll(appState, Lists.newArrayList(new SentMailEntity[]{(SentMailEntity) mail}));
        }
        RepositoryFactory.get(accountStore, RemovedMailEntity.class)
                .saveAll(appState, Lists.newArrayList(new RemovedMailEntity[]{new RemovedMailEntity(mail)}));
        finish();
    }

    protected void sendRequest(final MobileApiRequest request) {
        // Both the offline flag and the connection preference must allow the call. The response is
        // not inspected and an IOException is dropped, so callers such as selectItem carry on
        // regardless.
        if (!appState.offline && preferences.isConnectionAllowed(appState)) {
            try {
                apiClient.createPupilApi(appState)
                        .changeMailStatus(request)
                        .execute();
            } catch (IOException ignored) {
            }
        }
    }

    protected void sendRemoveRequest(final MobileApiRequest request, final MailEntity mail) {
        // When offline or not allowed, nothing happens, with no toast. Local removal follows only
        // a response that isSuccessful.
        if (!appState.offline && preferences.isConnectionAllowed(appState)) {
            try {
                boolean success = apiClient.createPupilApi(appState)
                        .changeMailStatus(request).execute().isSuccessful();
                // Only this branch changes local data. A failed response or an IOException leaves
                // the mail in place and shows one of two different toasts.
                if (success) {
                    removeMail(mail);
                    lifecycleHandler.sendAction("UPDATE");
                } else {
                    showToastRes(R.string.text_mail_remove_exception);
                }
            } catch (IOException ignored) {
                showToastRes(R.string.text_connection_exception);
            }
        }
    }

    @Override
    protected Fragment createFragment(int position, MailEntity item) {
        // Every page's fragment is built from the shared appState and that page's item; the
        // position is not used.
        MailReadFragment.MailReadFragmentBuilder builder = MailReadFragment.builder();
        builder.withState(appState);
        builder.withData(item);
        return builder.build();
    }

    @Override
    protected String getScreenName() {
        return "USER_MAIL_DETAILS";
    }

}
