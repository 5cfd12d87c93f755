/*
 * Shows one homework entry with its teacher, date, subject, description and a list of its
 * attachments. loadPreferences fills the text views from the homework held in the fragment and
 * hides the teacher and description when they equal the title string, so a subclass must bind the
 * views and set homework before it runs. On every resume, loadAttachments queries the stored
 * attachments for the current pupil and this homework and hands them to AttachmentAdapter. Each
 * row opens the attachment URL on tap and copies it to the clipboard on long press.
 */
package pl.velrilia.uonetmobile.presentation.screens.homework;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.factory.RepositoryFactory;
import app.data.repository.EntityRepository;
import app.ui.row.HomeworkAttachmentRow;
import app.ui.row.HomeworkAttachmentRowView;

import java.util.List;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.model.entities.data.HomeworkAttachmentEntity;
import pl.velrilia.uonetmobile.model.entities.data.HomeworkEntity;
import pl.velrilia.uonetmobile.presentation.core.fragment.BaseFragment;

public class BaseHomeworkDetailsFragment extends BaseFragment {
    protected TextView dateView;

    protected TextView teacherView;

    protected TextView subjectView;

    protected TextView descriptionView;

    protected View descriptionPrefixView;

    protected RecyclerView attachmentsList;

    protected LinearLayout attachmentsLayout;

    protected HomeworkEntity homework;

    protected ClipboardManager clipboard;

    /**
     * Filters the attachment repository on two columns, the pupil's identifier and the homework
     * ID, so only this pupil's files for this homework come back. If appState or homework is null,
     * nothing is queried and the section keeps its current visibility.
     */
    private void loadAttachments() {
        EntityRepository repository = RepositoryFactory.get(this.database,
                HomeworkAttachmentEntity.class);

        if (this.appState != null && this.homework != null) {
            List attachments = repository.query(this.appState,
                    new Pair[]{Pair.create("WewIdUczen", this.appState.pupil.getmIdentifier()), Pair.create("IdZadanieDomowe", this.homework.getmID())});
            System.out.println(attachments);

            // An empty result hides the whole attachments section, prefix included; otherwise a
            // fresh adapter and layout manager are installed on each call.
            if (attachments.size() == 0) {
                this.attachmentsLayout.setVisibility(View.GONE);
            } else {
                this.attachmentsLayout.setVisibility(View.VISIBLE);
                this.attachmentsList.setAdapter(new AttachmentAdapter(this.getActivity().getApplicationContext(), attachments));
                this.attachmentsList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
                this.attachmentsList.setHasFixedSize(true);
            }
        }
    }

    @Override
    protected void loadPreferences() {
        super.loadPreferences();
        FragmentActivity activity = this.getActivity();
        this.teacherView.setText(this.homework.getFormattedTeacher(activity));
        this.dateView.setText(this.homework.getFormattedDate(activity));
        this.subjectView.setText(this.homework.getFormattedSubject(activity));
        this.descriptionView.setText(this.homework.getFormattedDescription(activity));

        // Equality with title marks a placeholder value; in HomeworkDetailsFragment title is the
        // missing-text string, so a missing teacher hides its row instead of showing that text.
        if (this.homework.getFormattedTeacher(activity).equals(this.title)) {
            this.teacherView.setVisibility(View.GONE);
        }

        // The description prefix is hidden together with the description so no label is left
        // without a value.
        if (this.homework.getFormattedDescription(activity).equals(this.title)) {
            this.descriptionView.setVisibility(View.GONE);
            this.descriptionPrefixView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fragment resume comes after onViewCreated, where the subclass binds the views, so the
        // attachment views exist when the query result is shown.
        this.loadAttachments();
    }

    class AttachmentViewHolder extends RecyclerView.ViewHolder {
        HomeworkAttachmentRow attachmentView;

        public AttachmentViewHolder(HomeworkAttachmentRow attachmentView) {
            super(attachmentView);
            this.attachmentView = attachmentView;
        }

    }

    class AttachmentAdapter extends RecyclerView.Adapter<AttachmentViewHolder> {
        private Context context;
        private List<HomeworkAttachmentEntity> attachments;

        AttachmentAdapter(Context context, List<HomeworkAttachmentEntity> attachments) {
            this.context = context;
            this.attachments = attachments;
        }

        @Override
        public void onBindViewHolder(AttachmentViewHolder holder, int position) {
            HomeworkAttachmentEntity entity = this.attachments.get(position);

            // A null entry is skipped, leaving the holder as it was.
            if (entity != null) {
                holder.attachmentView.bind(entity);

                holder.attachmentView.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entity.getmURL()));
                    startActivity(intent);
                });
                // Returning true consumes the long press, so the tap listener does not also open
                // the URL.
                holder.attachmentView.setOnLongClickListener(v -> {
                    // Relies on clipboard having been set before any row is shown;
                    // HomeworkDetailsFragment does this in initialize.
                    ClipData clip = ClipData.newPlainText("Acme URL", entity.getmURL());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getContext(), R.string.text_copied, Toast.LENGTH_SHORT).show();
                    return true;
                });
            }
        }

        @Override
        public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AttachmentViewHolder(HomeworkAttachmentRowView.create(this.context));
        }

        @Override
        public int getItemCount() {
            return this.attachments.size();
        }
    }

}
