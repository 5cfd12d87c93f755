/*
 * Exercises the mail screens of a synced pupil end to end: the folder list switched by its
 * buttons, the swipe pager that reads a mail, the receiver picker and the compose screen. Each
 * screen is reached as the activity the previous tap started. Assertions read the app's local
 * store through RepositoryFactory, or force a sync with SharedDataLoader to see what the server
 * holds. The Wi-Fi-only setting and the state's offline flag decide whether deletes and sends
 * reach the server, stay local or do nothing.
 */
package pl.velrilia.uonetmobile.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.data.database.AppDatabaseManager;
import app.data.factory.RepositoryFactory;
import app.sync.SharedDataLoader;
import pl.velrilia.uonetmobile.AppTest;
import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.model.entities.BaseEntity;
import pl.velrilia.uonetmobile.model.entities.mail.MailAddress;
import pl.velrilia.uonetmobile.model.entities.mail.MailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.ReceivedMailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.RemovedMailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.SentMailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.WorkingCopyMailEntity;
import pl.velrilia.uonetmobile.presentation.screens.mail.MailActivity_;
import pl.velrilia.uonetmobile.presentation.screens.mail.MailReceiversActivity_;
import pl.velrilia.uonetmobile.presentation.screens.mail.MailSendActivity_;
import pl.velrilia.uonetmobile.presentation.screens.mail.MailSwipeActivity_;

/** The mail screens against the stand-in server: folders, reading, deleting, writing, replying. */
public class MailScreensTest extends AppTest {

    private MailActivity_ mailbox(AppState state) {
        // The screen receives the state under the appState extra and opens on the received folder.
        return start(MailActivity_.class, new Intent(context, MailActivity_.class).putExtra("appState", state));
    }

    /**
     * Subjects are read from the adapter's items rather than from row views. A list with no
     * adapter yet gives an empty list, which lets callers poll it.
     */
    private static List<String> subjects(Activity box) {
        ListView list = box.findViewById(R.id.list_data);
        List<String> subjects = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            subjects.add(((MailEntity) list.getAdapter().getItem(i)).getmSubject());
        return subjects;
    }

    private static View row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.list_data);
        // Each call inflates a fresh row for the position, separate from the list's own children.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row of the screen's list as a user does. */
    private static void tap(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.list_data);
        // The position is passed as the id as well, so the click handler sees the same number
        // either way.
        list.performItemClick(row(screen, position), position, position);
    }

    private static void longPress(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.list_data);
        // The long-click listener is called directly with a freshly built row.
        list.getOnItemLongClickListener().onItemLongClick(list, row(screen, position), position, position);
    }

    /**
     * Presses the positive button of the latest dialog Robolectric recorded, which is how a delete
     * is confirmed.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The pager's page showing the mail with that subject. */
    private static View page(Activity pager, String subject) {
        ViewGroup pages = pager.findViewById(R.id.pager);
        // Only pages the pager has already created as children are searched.
        for (int i = 0; i < pages.getChildCount(); i++)
            if (subject.equals(text(pages.getChildAt(i), R.id.text_subject)))
                return pages.getChildAt(i);
        throw new AssertionError("no page " + subject);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private <T extends BaseEntity> T stored(AppState state, Class<T> type, int id) {
        // The tests treat a null result as "this store holds no mail with that id".
        return (T) RepositoryFactory.get(AppDatabaseManager.getInstance(context), type)
                .queryFirst(state, Pair.create(MailEntity.Columns.ID, (Object) id));
    }

    /** The server's received mail, as a forced sync brings it into the app's store. */
    private ReceivedMailEntity serverReceived(AppState state, int id) {
        // Reading after a forced received-mail load makes the result follow the server's copy. The
        // tests use null to mean the server no longer lists the mail.
        SharedDataLoader.getInstance(context).loadReceivedMail(state, new ArrayList<>(), true, false);
        return stored(state, ReceivedMailEntity.class, id);
    }

    private SentMailEntity serverSent(AppState state, String subject) {
        // As above for sent mail, found by subject, because a new mail's id is only known once the
        // server has assigned it.
        SharedDataLoader.getInstance(context).loadSentMail(state, new ArrayList<>(), true, false);
        return (SentMailEntity) RepositoryFactory.get(AppDatabaseManager.getInstance(context), SentMailEntity.class)
                .queryFirst(state, Pair.create(MailEntity.Columns.SUBJECT, (Object) subject));
    }

    /**
     * Sets the field's text directly, without key events.
     */
    private void type(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    @Test
    public void foldersListTheirMailWithUnreadMarksAndCaretakerFilter() throws Exception {
        AppState state = loggedIn(1001);
        MailActivity_ box = mailbox(state);
        until(() -> subjects(box).size() == 2);
        assertEquals(Arrays.asList("Wycieczka", "Zebranie"), subjects(box));
        assertTrue(box.findViewById(R.id.mail_received_button_layout).isSelected());
        // The first received mail shows the vertical separator as its unread mark, and the second
        // does not.
        assertEquals(View.VISIBLE, row(box, 0).findViewById(R.id.view_separator_vertical).getVisibility());
        assertEquals(View.INVISIBLE, row(box, 1).findViewById(R.id.view_separator_vertical).getVisibility());

        // The sent folder holds one mail and the removed folder none. Each folder button becomes
        // selected when chosen.
        box.findViewById(R.id.mail_sent_button_layout).performClick();
        until(() -> subjects(box).equals(Arrays.asList("Usprawiedliwienie")));
        assertTrue(box.findViewById(R.id.mail_sent_button_layout).isSelected());
        box.findViewById(R.id.mail_removed_button_layout).performClick();
        settle();
        assertEquals(0, subjects(box).size());

        // The second pupil has a mail addressed to another caretaker only.
        AppState second = pupilState(1002);
        // Turning on the caretaker filter and reloading the received folder drops the mail that is
        // not addressed to this caretaker, leaving one.
        MailActivity_ other = mailbox(second);
        until(() -> subjects(other).size() == 2);
        AppSettingsProvider.getInstance(context).setFilterMailCaretaker(second, true);
        other.findViewById(R.id.mail_received_button_layout).performClick();
        until(() -> subjects(other).equals(Arrays.asList("Konkurs")));
    }

    @Test
    public void openingReceivedMailShowsItMarksItReadAndOpensAttachments() throws Exception {
        AppState state = loggedIn(1001);
        MailActivity_ box = mailbox(state);
        until(() -> subjects(box).size() == 2);
        tap(box, 0);
        Activity pager = startNext();
        assertTrue(pager instanceof MailSwipeActivity_);
        View mail = page(pager, "Wycieczka");
        assertEquals("Krystyna Wójcik", text(mail, R.id.text_sender));
        assertEquals("Proszę o zgodę na wycieczkę do muzeum.", text(mail, R.id.text_content));
        // The info icon stays gone for a mail with few receivers.
        assertEquals(View.GONE, mail.findViewById(R.id.image_info).getVisibility());

        // Opening the mail marks it read: the stored receive date gets set, and a forced sync
        // shows the server has the date too.
        until(() -> stored(state, ReceivedMailEntity.class, 301).getmReceiveDate() != null);
        assertNotNull(serverReceived(state, 301).getmReceiveDate());

        RecyclerView attachments = mail.findViewById(R.id.list_attachments);
        assertEquals(1, attachments.getAdapter().getItemCount());
        // Clicking the attachment starts a view intent on the file's address.
        attachments.getChildAt(0).performClick();
        Intent open = shadowOf((android.app.Application) context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1/files/zgoda.pdf", open.getDataString());
    }

    @Test
    public void mailToThreeOrMoreShowsItsReceiversReadOnly() throws Exception {
        AppState state = loggedIn(1002);
        MailActivity_ box = mailbox(state);
        until(() -> subjects(box).size() == 2);
        tap(box, 0);
        View mail = page(startNext(), "Konkurs");
        // A mail to three receivers shows the info icon. Tapping the sender area then opens the
        // receivers list read-only, without its add button.
        assertEquals(View.VISIBLE, mail.findViewById(R.id.image_info).getVisibility());
        mail.findViewById(R.id.layout_sender).performClick();
        Activity receivers = startNext();
        assertTrue(receivers instanceof MailReceiversActivity_);
        ListView list = receivers.findViewById(R.id.list_data);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("Adam Nowak", ((MailAddress) list.getAdapter().getItem(0)).getmSender());
        assertEquals(View.GONE, receivers.findViewById(R.id.button_add).getVisibility());
    }

    @Test
    public void deletingAsksTellsTheServerAndMovesMailToRemoved() throws Exception {
        AppState state = loggedIn(1001);
        MailActivity_ box = mailbox(state);
        until(() -> subjects(box).size() == 2);
        // Confirming the long-press delete moves mail 302 from the received store to the removed
        // store under the same id, and the removed folder lists it.
        longPress(box, 1);
        confirm();
        until(() -> subjects(box).equals(Arrays.asList("Wycieczka")));
        assertNull(stored(state, ReceivedMailEntity.class, 302));
        assertNotNull(stored(state, RemovedMailEntity.class, 302));
        box.findViewById(R.id.mail_removed_button_layout).performClick();
        until(() -> subjects(box).equals(Arrays.asList("Zebranie")));

        box.findViewById(R.id.mail_received_button_layout).performClick();
        until(() -> subjects(box).size() == 1);
        tap(box, 0);
        Activity pager = startNext();
        // Deleting from the pager finishes it. The server then no longer lists mail 301, and the
        // earlier removed mail stays in the removed store.
        pager.findViewById(R.id.button_remove).performClick();
        confirm();
        until(pager::isFinishing);
        assertNotNull(stored(state, RemovedMailEntity.class, 301));
        assertNull(serverReceived(state, 301));
        assertNotNull(stored(state, RemovedMailEntity.class, 302));
    }

    @Test
    public void writtenMailReachesTheServerAndTheSentList() throws Exception {
        AppState state = loggedIn(1001);
        // Opened as the mail widget opens it, before any screen has loaded the school's employees.
        Activity picker = start(MailReceiversActivity_.class, MailReceiversActivity_.intentBuilder(context).withAppState(state)
                .withMail(new WorkingCopyMailEntity()).withReceivers(new HashSet<>()).withReadOnly(false).get());
        // The picker loads the school's six employees itself.
        ListView employees = picker.findViewById(R.id.list_data);
        until(() -> employees.getAdapter() != null && employees.getAdapter().getCount() == 6);
        // Adding with no receiver chosen shows a toast and does not move on.
        picker.findViewById(R.id.button_add).performClick();
        settle();
        assertEquals(context.getString(R.string.text_mail_no_receiver), lastToast());
        // Each tap toggles a row's checkbox: row 0 is tapped once and ends checked, row 4 twice
        // and ends unchecked.
        tap(picker, 0);
        tap(picker, 4);
        tap(picker, 4);
        assertTrue(((CheckBox) row(picker, 0).findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) row(picker, 4).findViewById(R.id.checkbox)).isChecked());
        picker.findViewById(R.id.button_add).performClick();

        Activity compose = startNext();
        assertTrue(compose instanceof MailSendActivity_);
        assertEquals(((MailAddress) employees.getAdapter().getItem(0)).getmSender(), text(compose, R.id.text_receivers));
        // The compose screen refuses to send while the subject or content is empty. The subject is
        // checked first, each check with its own toast.
        compose.findViewById(R.id.button_add).performClick();
        settle();
        assertEquals(context.getString(R.string.text_mail_no_subject), lastToast());
        type(compose, R.id.text_subject, "Pytanie");
        compose.findViewById(R.id.button_add).performClick();
        settle();
        assertEquals(context.getString(R.string.text_mail_no_content), lastToast());
        type(compose, R.id.text_content, "Kiedy jest wycieczka?");
        compose.findViewById(R.id.button_add).performClick();
        until(compose::isFinishing);
        assertEquals(context.getString(R.string.text_mail_send_successful), lastToast());

        // The server gives the new mail id 304 and keeps its content.
        SentMailEntity sent = serverSent(state, "Pytanie");
        assertEquals(304, sent.getmID());
        assertEquals("Kiedy jest wycieczka?", sent.getmContent());
        MailActivity_ box = mailbox(state);
        box.findViewById(R.id.mail_sent_button_layout).performClick();
        until(() -> subjects(box).contains("Pytanie"));
        // The sent folder shows the chosen receiver in the sender field of the new mail's row. The
        // new-mail button opens the picker again.
        assertEquals(text(compose, R.id.text_receivers), text(row(box, subjects(box).indexOf("Pytanie")), R.id.text_sender));
        box.findViewById(R.id.mail_send_new_button).performClick();
        assertTrue(startNext() instanceof MailReceiversActivity_);
    }

    @Test
    public void replyStartsFromTheReadMail() throws Exception {
        AppState state = loggedIn(1001);
        MailActivity_ box = mailbox(state);
        until(() -> subjects(box).size() == 2);
        tap(box, 0);
        // Reply starts from the pager: the compose screen opens with the reply title, the original
        // sender as receiver and an RE: subject. The mail it sends goes to that sender's user id.
        startNext().findViewById(R.id.button_reply).performClick();
        Activity compose = startNext();
        assertTrue(compose instanceof MailSendActivity_);
        assertEquals(context.getString(R.string.title_section_mail_reply), text(compose, R.id.text_title_bar));
        assertEquals("Krystyna Wójcik", text(compose, R.id.text_receivers));
        assertEquals("RE: Wycieczka", text(compose, R.id.text_subject));
        type(compose, R.id.text_content, "Zgoda.");
        compose.findViewById(R.id.button_add).performClick();
        until(compose::isFinishing);
        assertEquals(601, serverSent(state, "RE: Wycieczka").getmAddresses()[0].getmUserId());
    }

    @Test
    public void offlineWorksLocallyAndNoConnectionAllowedDoesNothing() throws Exception {
        AppState state = loggedIn(1001);
        MailActivity_ box = mailbox(state);
        until(() -> subjects(box).size() == 2);

        // With the Wi-Fi-only setting on, a confirmed delete leaves the mail in the received store
        // and a send does not finish the compose screen.
        AppSettingsProvider.getInstance(context).setConnectOnlyByWifi(state, true);
        longPress(box, 1);
        confirm();
        settle();
        assertNotNull(stored(state, ReceivedMailEntity.class, 302));
        Intent write = MailSendActivity_.intentBuilder(context).withAppState(state).withMail(new WorkingCopyMailEntity())
                .withReceivers(new HashSet<>(Arrays.asList(new MailAddress(601, "Krystyna Wójcik")))).get();
        Activity compose = start(MailSendActivity_.class, write);
        type(compose, R.id.text_subject, "Bez sieci");
        type(compose, R.id.text_content, "Treść");
        compose.findViewById(R.id.button_add).performClick();
        settle();
        assertFalse(compose.isFinishing());
        AppSettingsProvider.getInstance(context).setConnectOnlyByWifi(state, false);

        // With the state offline, a delete moves the mail to the removed store locally and a send
        // finishes the compose screen at once.
        state.setOffline(true);
        MailActivity_ offline = mailbox(state);
        until(() -> subjects(offline).size() == 2);
        longPress(offline, 1);
        confirm();
        until(() -> stored(state, RemovedMailEntity.class, 302) != null);
        assertNull(stored(state, ReceivedMailEntity.class, 302));
        compose = start(MailSendActivity_.class, write.putExtra("appState", state));
        type(compose, R.id.text_subject, "Bez sieci");
        type(compose, R.id.text_content, "Treść");
        compose.findViewById(R.id.button_add).performClick();
        assertTrue(compose.isFinishing());

        // Back online, a forced sync shows the server still has the mail deleted offline and never
        // received the mail sent offline.
        state.setOffline(false);
        assertNotNull(serverReceived(state, 302));
        assertNull(serverSent(state, "Bez sieci"));
    }
}
