/*
 * Supplies the rows of the notification widget's list from stored push messages. Each adapter
 * intent gets its own factory. The factory looks up the pupil for the widget, loads and sorts the
 * stored pushes when the data changes, and builds each row with a layout chosen by the push's
 * event type. The subclass fills the protected fields before the service starts; missingText is
 * the marker that makes a grade push show a plain icon.
 */
package pl.velrilia.uonetmobile.presentation.widgets.notifications;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.data.factory.RepositoryFactory;
import app.data.repository.EntityRepository;
import app.data.database.DatabaseManager;
import app.ui.grades.GradeColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.application.AppSettings;
import pl.velrilia.uonetmobile.model.entities.data.GradeEntity;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.push.PersistedPush;

public class NotificationWidgetService
    extends RemoteViewsService {

    /**
     * Android calls onCreate before onDataSetChanged and getViewAt; the repositories and state set
     * there are used by both.
     */
    class NotificationWidgetFactory
        implements RemoteViewsFactory {

        private List<PersistedPush> pushes = new ArrayList<PersistedPush>();
        private Context context;
        private EntityRepository<PersistedPush> pushRepository;
        private EntityRepository<PupilEntity> pupilRepository;
        private int appWidgetId;
        private AppState state;

        public NotificationWidgetFactory(Context context, Intent intent) {
            this.context = context;
            // The widget id comes from the extra the provider put on the adapter intent,
            // defaulting to 0.
            this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }

        @Override
        public int getCount() {
            return pushes.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // Stays null when the list is empty or the entry is null, and null is then returned.
            RemoteViews view = null;
            if (!pushes.isEmpty()) {
                PersistedPush persistedPushEntity = pushes.get(position);
                if (persistedPushEntity != null) {
                    switch (persistedPushEntity.getmEvent()) {
                        case GRADE: {
                            // Only the grade is set on this temporary entity, taken from the push
                            // content, so the color lookup below works from that text.
                            GradeEntity gradeEntity = new GradeEntity();
                            gradeEntity.setmGrade(persistedPushEntity.getmContent());
                            view = new RemoteViews(context.getPackageName(), R.layout.row_widget_notification_grade);
                            // Empty content or content equal to missingText hides the text and
                            // shows the plain grades icon. Any other content keeps the text
                            // visible and colors the placeholder with the color resolved for it.
                            if ("".equals(persistedPushEntity.getmContent())
                                    || missingText.equals(persistedPushEntity.getmContent())) {
                                view.setViewVisibility(R.id.text_content, View.INVISIBLE);
                                view.setImageViewResource(R.id.image_placeholder, R.drawable.ic_grades);
                            } else {
                                view.setViewVisibility(R.id.text_content, View.VISIBLE);
                                view.setImageViewResource(
                                        R.id.image_placeholder,
                                        GradeColors.resolveGradeColor(gradeEntity.getmGrade(),
                                                gradeEntity.getmComment(), gradeEntity.getmDescription()));
                            }
                            // The content is set in both branches, even when the view holding it
                            // is invisible.
                            view.setTextViewText(R.id.text_content, persistedPushEntity.getmContent());
                        }
                        break;
                        case NOTES: {
                            view = new RemoteViews(context.getPackageName(), R.layout.row_widget_notification_note);
                        }
                        break;
                        // Mail and note pushes only pick their layout; as in every case, the title
                        // and message are filled after the switch.
                        case MAIL:
                            view = new RemoteViews(context.getPackageName(), R.layout.row_widget_notification_mail);
                            break;
                        case ATTENDANCE: {
                            view = new RemoteViews(context.getPackageName(), R.layout.row_widget_notification_presence);
                            // Messages containing "nieobecn" get the unexcused-absence styling, all
                            // others the late styling; both choices test the same condition.
                            int bgResId =
                                    persistedPushEntity.getmMessage().contains("nieobecn") ? R.color.bg_row_absence_not_excused
                                            : R.color.bg_row_absence_late_not_excused;
                            int placeholderResId =
                                    persistedPushEntity.getmMessage().contains("nieobecn") ? R.drawable.ic_presence_absence_white
                                            : R.drawable.ic_late_white;
                            view.setImageViewResource(R.id.image_placeholder, bgResId);
                            view.setImageViewResource(R.id.image_overlay, placeholderResId);
                        }
                        break;
                        // Any other event type uses the generic notification row.
                        default:
                            view = new RemoteViews(context.getPackageName(), R.layout.row_widget_notification);
                            break;
                    }

                    // For a push titled T whose formatted date is D, the title line reads "T - D".
                    view.setTextViewText(R.id.text_title, persistedPushEntity.getmTitle() + " - "
                            + persistedPushEntity.getFormattedDate());
                    view.setTextViewText(R.id.text_message, persistedPushEntity.getmMessage());
                }
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 6;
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
            pushRepository = RepositoryFactory.get(database, PersistedPush.class);
            pupilRepository = RepositoryFactory.get(database, PupilEntity.class);

            AppState newState = AppState.create();
            newState.setOffline(false);
            state = newState;
            // A fresh online state is used, holding only the pupil whose id settings return for
            // this widget id.
            state.pupil = pupilRepository.getById(state, settings.getPupilWidget(appWidgetId));
        }

        @Override
        public void onDataSetChanged() {
            pushes.clear();
            // Re-reading the pupil on each refresh picks up a changed pupil for the widget;
            // without a pupil the list stays empty.
            state.pupil = pupilRepository.getById(state, settings.getPupilWidget(appWidgetId));
            if (state.pupil != null) {
                pushes.addAll(pushRepository.getAll(state));
                // Sorting uses PersistedPush's natural ordering, so row order follows its
                // compareTo.
                Collections.sort(pushes);
            }
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null lets the host use its default loading view.
            return null;
        }

        @Override
        public void onDestroy() {
            pushes.clear();
        }
    }

    /**
     * Set by the subclass from a string resource and compared with grade push content in
     * getViewAt.
     */
    protected String missingText;

    protected AppSettings settings;

    protected DatabaseManager database;

    // Creates the factory that provides the rows of the widget list
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new NotificationWidgetFactory(getApplicationContext(), intent);
    }
}
