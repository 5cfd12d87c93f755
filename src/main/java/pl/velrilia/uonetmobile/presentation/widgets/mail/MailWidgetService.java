/*
 * Supplies the rows of the mail widget's list. The service hands each adapter intent to a new
 * factory. On every data refresh, that factory looks up the pupil for the widget, loads that
 * pupil's stored received mail, runs the list through the data loader and the group model, and
 * builds one clickable row per mail. The state it keeps is put into every row's click intent. The
 * subclass fills the four protected fields before the service starts.
 */
package pl.velrilia.uonetmobile.presentation.widgets.mail;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.model.group.ModelGroups;
import app.data.factory.RepositoryFactory;
import app.data.repository.EntityRepository;
import app.data.database.DatabaseManager;
import app.sync.DataLoader;

import java.util.ArrayList;
import java.util.List;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.auxilary.enums.MailEnum;
import pl.velrilia.uonetmobile.managers.application.AppSettings;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.mail.MailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.ReceivedMailEntity;
import pl.velrilia.uonetmobile.presentation.screens.mail.MailSwipeActivity_;

public class MailWidgetService
    extends RemoteViewsService {

    /**
     * Android calls onCreate before onDataSetChanged and getViewAt, so the repositories and state
     * set there are in place for both.
     */
    class MailWidgetFactory
        implements RemoteViewsFactory {

        private List<MailEntity> mails = new ArrayList<MailEntity>();
        private Context context;
        private EntityRepository<ReceivedMailEntity> mailRepository;
        private EntityRepository<PupilEntity> pupilRepository;
        private int appWidgetId;
        private AppState state;

        public MailWidgetFactory(Context context, Intent intent) {
            this.context = context;
            // The widget id is the extra the provider put on the adapter intent; 0 is used if it
            // is absent.
            this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }

        @Override
        public int getCount() {
            return mails.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            int layoutId = R.layout.row_widget_mail;
            RemoteViews view = new RemoteViews(context.getPackageName(), layoutId);
            // With an empty list a bare row from the layout is returned, with no text and no click
            // intent.
            if (!mails.isEmpty()) {
                MailEntity mailEntity = mails.get(position);
                if (mailEntity != null) {
                    view.setViewVisibility(R.id.view_separator_vertical,
                            (mailEntity.getmReceiveDate() == null ? View.VISIBLE : View.INVISIBLE));
                    view.setTextViewText(R.id.text_sender, mailEntity.getFormattedParticipant());
                    view.setTextViewText(R.id.text_date, mailEntity.getmSendDate());
                    view.setTextViewText(R.id.text_subject, mailEntity.getmSubject());
                    view.setTextViewText(R.id.text_content, mailEntity.getmContent());

                    // This fill-in intent is merged with the pending-intent template the provider
                    // sets on the list. Tapping a row therefore opens the swipe screen in received
                    // mode, with this mail and the factory's state.
                    Intent fillInIntent = MailSwipeActivity_.newBuilder(context)
                            .withAppState(state).withData(mailEntity).withMode(MailEnum.RECEIVED)
                            .flags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK).get();
                    view.setOnClickFillInIntent(R.id.layout_mail, fillInIntent);
                }
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onCreate() {
            mailRepository = RepositoryFactory.get(database, ReceivedMailEntity.class);
            pupilRepository = RepositoryFactory.get(database, PupilEntity.class);

            AppState newState = AppState.create();
            newState.setOffline(false);
            this.state = newState;
            // A fresh online state is used, holding only the pupil whose id settings return for
            // this widget id.
            this.state.pupil = pupilRepository.getById(state, settings.getPupilWidget(appWidgetId));
        }

        @Override
        public void onDataSetChanged() {
            mails.clear();
            // The pupil is read again on each refresh, so a changed pupil for the widget takes
            // effect; with no pupil the list stays empty and the provider's empty view shows.
            this.state.pupil = pupilRepository.getById(state, settings.getPupilWidget(appWidgetId));
            if (this.state.pupil != null) {
                mails.addAll(mailRepository.getAll(state));
                // After the stored mails are added, the same list goes to the data loader and then
                // to the group model's syncAndSort, and the rows follow the list as these calls
                // leave it.
                mailSyncer.loadReceivedMail(this.state, mails, false, true);
                modelGroups.syncAndSort(this.state, mails);
            }
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public void onDestroy() {
            mails.clear();
        }
    }

    protected AppSettings settings;

    protected DatabaseManager database;

    protected DataLoader mailSyncer;

    protected ModelGroups modelGroups;

    // Creates the factory that provides the rows of the widget list
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new MailWidgetFactory(getApplicationContext(), intent);
    }
}
