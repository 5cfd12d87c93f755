/*
 * Edits a mail working copy and sends it or stores it. The subject and content fields are copied
 * into the mail on pause, before the receiver picker opens and before submit, and are copied back
 * on resume and on header refresh. Submitting validates the mail, stamps it with the pupil and the
 * send time, then either stores it locally when offline or sends it through the pupil API. Only a
 * successful response stores it and closes the screen.
 */
package pl.velrilia.uonetmobile.presentation.screens.mail;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.data.factory.RepositoryFactory;

import com.google.common.collect.Lists;

import org.androidannotations.api.builder.IntentBuilder;

import java.util.HashSet;
import java.util.Iterator;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.model.entities.mail.MailAddress;
import pl.velrilia.uonetmobile.model.entities.mail.MailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.SentMailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.WorkingCopyMailEntity;
import pl.velrilia.uonetmobile.model.requests.impl.MobileApiRequest;
import pl.velrilia.uonetmobile.presentation.core.activity.SynchronizationActivity;

import retrofit2.Response;

public class MailSendActivity
        extends SynchronizationActivity
{

    /**
     * Shown in receiversView and copied into the mail's address array on every save.
     */
    protected HashSet<MailAddress> receivers;

    protected WorkingCopyMailEntity mail;

    protected TextView userNameView;

    protected TextView sectionTitleView;

    protected TextView receiversView;

    protected EditText subjectField;

    protected EditText contentField;

    /**
     * With receivers A and B the text reads "A, B", and with none it stays empty. Missing views
     * are skipped, but receivers and mail must be non-null.
     */
    private void populateFields() {
        StringBuilder receiversText = new StringBuilder("");
        // More than two receivers are shown as one summary label
        if (receivers.size()> 2) {
            receiversText.append("Do wielu odbiorc\u00f3w");
        } else {
            Iterator<MailAddress> iterator = receivers.iterator();
            while (iterator.hasNext()) {
                receiversText.append(iterator.next().getmSender());
                receiversText.append((iterator.hasNext() ? ", ": ""));
            }
        }
        if (receiversView!= null) {
            receiversView.setText(receiversText.toString());
        }
        if (subjectField!= null) {
            subjectField.setText(mail.getmSubject());
        }
        if (contentField!= null) {
            contentField.setText(mail.getmContent());
        }
    }

    /**
     * Unlike populateFields, this has no null checks, so both fields must be bound. The address
     * order follows the set's iteration order.
     */
    private void saveFieldsToMail() {
        mail.setmSubject(subjectField.getText().toString());
        mail.setmContent(contentField.getText().toString());
        mail.setmAddresses(receivers.toArray(new MailAddress[receivers.size()]));
    }

    /**
     * Text of only whitespace counts as empty. The subject is checked first, so at most one toast
     * appears.
     */
    private boolean validateInput() {
        if ((mail.getmSubject() == null)||(mail.getmSubject().trim().length() == 0)) {
            showToastRes(R.string.text_mail_no_subject);
            return false;
        }
        if ((mail.getmContent() == null)||(mail.getmContent().trim().length() == 0)) {
            showToastRes(R.string.text_mail_no_content);
            return false;
        }
        return true;
    }

    /**
     * Does nothing, and shows no toast, when offline or when preferences disallow the connection.
     * Success needs both a successful HTTP status and a body containing "RequestId". If an
     * exception is thrown before the body is read, analytics receives an empty string.
     */
    protected void sendRequest(MobileApiRequest request, SentMailEntity mail) {
        if (((appState.offline == false)&&(preferences.isConnectionAllowed(appState) == true))) {
            String response = "";
            try {
                Response<ResponseBody> httpResponse = apiClient.createPupilApi(appState).sendMessage(request).execute();
                response = httpResponse.body().string();
                if ((response.contains("RequestId")&&(httpResponse.isSuccessful()))) {
                    onMailSent(mail);
                } else {
                    showToastRes(R.string.text_mail_send_exception);
                    analyticsManager.sendEvent(appState.pupil, "SendMailException", response);
                }
            } catch (Exception exception) {
                showToastRes(R.string.text_mail_send_exception);
                analyticsManager.sendEvent(appState.pupil, "SendMailException", response);
            }
        }
    }

    @Override
    protected void refreshHeader() {
        super.refreshHeader();
        // The title is chosen by the mail's reply flag.
        sectionTitleView.setText((mail.ismReply() ? R.string.title_section_mail_reply: R.string.title_section_mail_new));
        userNameView.setText(appState.pupil.getmUserName());
        populateFields();
    }

    @Override
    protected String getScreenName() {
        return "USER_MAIL_SEND";
    }

    /**
     * Saving on pause keeps typed text in the mail when another screen takes over.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveFieldsToMail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        populateFields();
    }

    /**
     * Saves first so the picker receives the current subject and content along with the receivers.
     */
    public void openReceiverPicker() {
        saveFieldsToMail();
        IntentBuilder builder = MailReceiversActivity_.intentBuilder(this).withAppState(appState).withMail(mail).withReceivers(receivers);
        // NO_HISTORY keeps the picker off the back stack once the user leaves it.
        builder.flags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        ((MailReceiversActivity_.IntentBuilder) builder).start();
    }

    public void submitMail() {
        saveFieldsToMail();
        if (validateInput() == true) {
            prepareAndSend(mail);
        }
    }

    /**
     * Stores the one sent mail through the repository, then closes the compose screen.
     */
    private void onMailSent(SentMailEntity mail) {
        showToastRes(R.string.text_mail_send_successful);
        RepositoryFactory.get(accountStore, SentMailEntity.class).saveAll(appState, Lists.newArrayList(new SentMailEntity[]{mail}));
        finish();
    }

    /**
     * Both formatters print the same instant, so the date and hour always agree. The epoch is in
     * whole seconds, truncated by integer division: 1,700,000,000,999 ms becomes 1700000000.
     */
    private void prepareAndSend(MailEntity mail) {
        DateTimeFormatter fullDateFormatter = DateTimeFormat.forPattern(getString(R.string.pattern_date_full));
        DateTimeFormatter hourFormatter = DateTimeFormat.forPattern(getString(R.string.pattern_date_hour));
        DateTime time = DateTime.now();
        mail.setmPupil(appState.pupil.getmIdentifier());
        mail.setmSendDate(fullDateFormatter.print(time));
        mail.setmSendHour(hourFormatter.print(time));
        mail.setmSendEpoch((time.getMillis()/ 1000));
        // Offline, the mail is recorded as sent without any request being made.
        if (appState.offline) {
            onMailSent(new SentMailEntity(mail));
        } else {
            SentMailEntity sentMail = new SentMailEntity(mail);
            sendRequest(MobileApiRequest.createSendMailRequest(this, appState.pupil, sentMail), sentMail);
        }
    }

}
