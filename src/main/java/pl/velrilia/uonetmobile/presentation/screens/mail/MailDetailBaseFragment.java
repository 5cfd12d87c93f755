/*
 * Shows one mail's header, body and attachments. loadPreferences copies the mail's sender,
 * subject, date and content into the text views. For mails that are not removed and have at least
 * three addresses, it also makes the sender row open a read-only receivers screen. Each onResume
 * queries the mail's attachments from the database and either hides the attachment section or
 * fills its list. Tapping a row opens the attachment URL, and a long press copies it. The view,
 * mail, appState, database and clipboard fields must be set by a subclass before these methods
 * run.
 */
package pl.velrilia.uonetmobile.presentation.screens.mail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Sets;

import app.data.factory.RepositoryFactory;
import app.data.repository.EntityRepository;
import app.ui.row.MailAttachmentRow;
import app.ui.row.MailAttachmentRowView;

import java.util.List;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.model.entities.mail.MailAttachmentEntity;
import pl.velrilia.uonetmobile.model.entities.mail.MailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.RemovedMailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.WorkingCopyMailEntity;
import pl.velrilia.uonetmobile.presentation.core.fragment.BaseFragment;

public class MailDetailBaseFragment extends BaseFragment {

    /**
     * Shared by both loaders; while it is null, neither loadAttachments nor loadPreferences
     * changes any view.
     */
    protected MailEntity mail;
    protected TextView subject;
    protected TextView sender;
    protected TextView date;
    protected TextView content;
    protected ClipboardManager clipboard;
    protected ImageView infoIcon;

    protected RecyclerView attachmentList;
    protected View attachmentPrefix;
    protected View senderLayout;

    /**
     * The repository is fetched before the null checks, so it is obtained even when the method
     * then returns early.
     */
    private void loadAttachments() {
        EntityRepository repository = RepositoryFactory.get(database, MailAttachmentEntity.class);

        if (appState == null) return;
        if (mail == null) return;

        // Attachments are filtered by two column conditions: the current pupil's identifier and
        // this mail's ID. Only rows matching both are returned.
        List<MailAttachmentEntity> list = repository.query(appState, new Pair[]{Pair.create("WewIdUczen", appState.pupil.getmIdentifier()), Pair.create("IdWiadomosc", mail.getmID())});

        System.out.println(list);

        // With no attachments, both the header text and the list are hidden, so an empty list
        // never shows under an "attachments" label.
        if (list.size() == 0) {
            attachmentPrefix.setVisibility(View.GONE);
            attachmentList.setVisibility(View.GONE);
        } else {
            attachmentPrefix.setVisibility(View.VISIBLE);
            attachmentList.setVisibility(View.VISIBLE);
            // A new adapter and layout manager are set on every resume, so the list always
            // reflects the latest query. Rows are created with the application context.
            attachmentList.setAdapter(new AttachmentAdapter(getActivity().getApplicationContext(), list));
            attachmentList.setLayoutManager(new LinearLayoutManager(getActivity()));
            attachmentList.setHasFixedSize(true);
        }

    }


    @Override
    protected void loadPreferences() {
        if (mail == null) return;

        sender.setText(mail.getFormattedParticipant());
        subject.setText(mail.getmSubject());
        date.setText(mail.getFullSendDate());
        content.setText(mail.getmContent());

        // Removed mails return here, so the info icon visibility and sender click listener are
        // left unchanged.
        if (mail instanceof RemovedMailEntity) return;

        // A null address array or fewer than three addresses hides the icon and clears the
        // listener. For example, two addresses hide it and three show it.
        if (mail.getmAddresses() != null && mail.getmAddresses().length >= 3) {
            infoIcon.setVisibility(View.VISIBLE);
            senderLayout.setOnClickListener(v -> {
                // Receivers are passed as a HashSet, so duplicate addresses appear once. The
                // screen gets an empty working-copy mail and read-only mode.
                MailReceiversActivity_.intentBuilder(getActivity())
                        .withAppState(appState)
                        .withMail(new WorkingCopyMailEntity())
                        .withReadOnly(true)
                        .withReceivers(Sets.newHashSet(mail.getmAddresses()))
                        .start();
            });
        } else {
            infoIcon.setVisibility(View.GONE);
            senderLayout.setOnClickListener(null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so attachments stored while the screen was
        // paused appear on return.
        loadAttachments();
    }

    class AttachmentViewHolder extends RecyclerView.ViewHolder {
        MailAttachmentRow attachmentView;

        public AttachmentViewHolder(MailAttachmentRow itemView) {
            super(itemView);
            this.attachmentView = itemView;
        }
    }

    /**
     * Holds the queried list as given and reads it by position; its size is the row count.
     */
    class AttachmentAdapter extends RecyclerView.Adapter<AttachmentViewHolder> {

        private List<MailAttachmentEntity> attachments;
        private Context context;

        AttachmentAdapter(Context context, List<MailAttachmentEntity> attachments) {
            this.context = context;
            this.attachments = attachments;
        }

        @Override
        public void onBindViewHolder(AttachmentViewHolder holder, int position) {
            MailAttachmentEntity entity = attachments.get(position);
            // A null entry skips binding, so no listeners are attached to that row by this call.
            if (entity == null) return;

            holder.attachmentView.bind(entity);
            holder.attachmentView.setOnClickListener(v -> {
                // The attachment URL string is parsed as-is into a VIEW intent, leaving the choice
                // of handler to the system.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(entity.getmURL()));
                startActivity(i);
            });
            holder.attachmentView.setOnLongClickListener(v -> {
                ClipData clip = ClipData.newPlainText("Examplesoft URL", entity.getmURL());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), R.string.text_copied, Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so the click listener does not also open
                // the URL.
                return true;
            });

        }

        @Override
        public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are built from the adapter's context; the parent and view type are not used, so
            // every row has the same type.
            MailAttachmentRow view = MailAttachmentRowView.create(context);


            return new AttachmentViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return attachments.size();
        }


    }
}
