/*
 * Checks the layouts and the manifest against what the classes use. LAYOUTS rows pair a layout
 * resource name with the view ids its class binds. One test inflates each layout, looking up each
 * id through reflection on R and checking the view's type where one is given. Faults are gathered
 * and asserted together, so a single run reports all of them. The second test asks the
 * PackageManager for each widget provider's configure activity, the widget services' permission,
 * the Firebase messaging service and the application class.
 */
package pl.velrilia.uonetmobile;

import static org.junit.Assert.assertEquals;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;
import pl.velrilia.uonetmobile.presentation.services.FcmListenerServiceImpl_;
import pl.velrilia.uonetmobile.presentation.widgets.PupilChoiceWidgetActivity_;
import pl.velrilia.uonetmobile.presentation.widgets.mail.*;
import pl.velrilia.uonetmobile.presentation.widgets.notifications.*;
import pl.velrilia.uonetmobile.presentation.widgets.schedule.*;

/** The app's layouts and manifest as its classes use them. */
public class ResourcesTest extends AppTest {
    /**
     * Id groups shared by many rows. Each group ends in a space so that concatenated groups stay
     * separate tokens. For example, "activity_exam " + D + S + "list_data:SectionView" becomes the
     * layout name followed by the H ids, the drawer ids, image_bar_icon and list_data. H holds the
     * header ids of most activity layouts.
     */
    private static final String H = "text_actionbar_subtitle text_actionbar_title view_no_data:NoDataView ";
    /**
     * D contains H and adds the drawer and action bar menu ids.
     */
    private static final String D = H + "drawer_layout:DrawerLayout image_actionbar_menu:ImageView image_button_actionbar_extra navigation_drawer ";
    /**
     * Bar icon, added after D on list screens.
     */
    private static final String S = "image_bar_icon:ImageView ";
    /**
     * Pager and context bar buttons, used by the swipe screens.
     */
    private static final String W = "pager:ViewPager button_context_bar_down button_context_bar_up ";
    /** Each layout the code names → the ids its class binds (":Type" where the class needs that type; "@" is the root). */
    private static final String[] LAYOUTS = {
            "splash " + H + "image_actionbar_menu:ImageView",
            "activity_start " + H + "button_create_account button_demo_account",
            "activity_first_help " + H + "button_send",
            "activity_method " + H + "image_method_scanner:ImageView image_method_token:ImageView layout_method_scanner layout_method_token",
            "activity_scanner " + H + "surface_scanner:SurfaceView",
            "activity_account " + H + "text_date text_login text_symbol text_certificate button_remove",
            "activity_account_form " + H + "edit_token:EditText edit_client_group:AutoCompleteTextView edit_client_pin:EditText button_send",
            "activity_pupil_list " + H + "list_data:ListView",
            "activity_pupil_choice " + H + "list_data:ListView",
            "activity_exam " + D + S + "list_data:SectionView",
            "activity_homework " + D + S + "list_data:SectionView",
            "activity_notes " + D + S + "list_data:SectionView",
            "activity_teachers " + D + S + "list_data:SectionView",
            "activity_presence " + D + S + "list_data:SectionView text_context_bar button_context_bar_up button_context_bar_down",
            "activity_schedule " + D + S + "list_data:SectionView text_context_bar button_context_bar_up button_context_bar_down",
            "activity_grades " + D + S + "grades_all_layout grades_summary_layout container:FrameLayout",
            "activity_mail " + D + S + "list_data:ListView mail_received_button_layout mail_sent_button_layout mail_removed_button_layout mail_send_new_button",
            "activity_mail_receivers " + D + S + "list_data:ListView button_add",
            "activity_mail_send " + D + S + "text_sender text_title_bar text_receivers text_subject:EditText text_content:EditText button_add layout_receivers",
            "activity_swipe_mail " + D + W + "text_title_bar view_strut button_reply button_remove layout_buttons",
            "activity_swipe_exam " + D + W, "activity_swipe_grade " + D + W, "activity_swipe_homework " + D + W,
            "activity_swipe_notes " + D + W, "activity_swipe_schedule " + D + W,
            "activity_settings_list " + D + "settings_cat_general settings_cat_views settings_cat_news settings_cat_push:SettingsSubtitleView"
                    + " settings_cat_account:SettingsSubtitleView settings_cat_info:SettingsSubtitleView settings_cat_debug:SettingsSubtitleView"
                    + " settings_cat_push_div settings_cat_debug_div",
            "activity_settings_swipe " + D + W + "text_title_bar",
            "activity_settings_debug " + D + "settings_logs_see settings_logs_send settings_db_send settings_crash",
            "activity_settings_logs " + D + "text_logs",
            "fragment_drawer list_drawer:ListView layout_drawer_accounts:LinearLayout",
            "row_drawer text_title:TextView",
            "cell_account image_placeholder:ImageView text_mail",
            "fragment_exam_details text_date text_group text_teacher_prefix text_teacher text_type text_subject text_details text_details_prefix",
            "fragment_grades_details wrapper_layout text_grade text_date text_subject text_type text_entry text_teacher text_comment"
                    + " text_description text_weight text_type_prefix text_entry_prefix text_teacher_prefix text_comment_prefix"
                    + " text_description_prefix text_weight_prefix",
            "fragment_grades_partial view_no_data:NoDataView list_data:SectionView",
            "fragment_homework_details text_date text_teacher text_subject text_description text_description_prefix"
                    + " text_attachment_prefix list_attachments:RecyclerView layout_attachments:LinearLayout",
            "fragment_mail_read text_sender text_subject text_date text_content image_info:ImageView layout_sender"
                    + " text_attachment_prefix list_attachments:RecyclerView",
            "fragment_notes_details text_date text_teacher text_category text_description text_description_prefix",
            "fragment_schedule_details text_date text_hour text_subject text_group_and_room text_room text_teacher text_day_lesson"
                    + " text_adnotacja_zmian text_group_prefix text_room_prefix text_teacher_prefix",
            "fragment_settings_accounts list_data:ListView",
            "fragment_settings_general settings_wifi:SettingsTickView setting_group_push:SettingsTickView setting_group_push_divider",
            "fragment_settings_info text_version text_contact",
            "fragment_settings_news button_try_app",
            "fragment_settings_push settings_push_pupil:SettingsSubtitleView settings_push_receive:SettingsTickView"
                    + " settings_push_receive_grades:SettingsTickView settings_push_receive_mail:SettingsTickView"
                    + " settings_push_receive_notes:SettingsTickView settings_push_receive_presence:SettingsTickView",
            "fragment_settings_views settings_default_view:SettingsSubtitleView settings_grades_new_days:SettingsSubtitleView"
                    + " settings_attendance_presence:SettingsTickView settings_schedule_class:SettingsTickView settings_grades_click:SettingsTickView"
                    + " settings_grades_average:SettingsTickView setting_filter_mail:SettingsTickView",
            "dialog_number_picker @:NumberPicker",
            "row_grades @:GridView",
            "row_exam text_group text_subject text_teacher text_type",
            "row_cell_grades wrapper_layout:RelativeLayout text_date text_grade text_type image_details:ImageView",
            "row_grade_summary layout_grade:ViewGroup layout_alt:ViewGroup text_description text_entry text_description_2 text_entry_2",
            "row_grades_header text_header text_avg",
            "row_header_date text_header text_header_2",
            "row_homework text_subject text_teacher",
            "row_homework_attachment text_filename text_url",
            "row_mail text_sender text_date text_subject text_content view_separator_vertical",
            "row_mail_attachment text_filename text_url",
            "row_note text_teacher text_category text_note",
            "row_presence text_time text_subject text_type image_placeholder:ImageView image_frame:FrameLayout text_num:ResizableTextView",
            "row_pupils image_placeholder:ImageView text_pupil text_school text_message_count text_account text_role layout_message:RelativeLayout",
            "row_pupils_simple text_school text_pupil text_role",
            "row_receiver text_teacher checkbox:CheckBox",
            "row_receiver_read_only text_address",
            "row_schedule text_time text_subject text_group_and_room text_adnotacja_zmian text_num",
            "row_settings_account text_account",
            "row_settings_subtitled text_title text_subtitle image_placeholder:ColoredImageView",
            "row_settings_tick text_title image_placeholder:ColoredImageView image_switch:CheckBox",
            "row_teacher text_role text_teacher text_subject image_send:ImageView",
            "row_teacher_header text_header",
            // widget layouts, through RemoteViews
            "fragment_widget_mail list_data:ListView text_pupil button_sync:ImageView button_send:ImageView text_no_data",
            "fragment_widget_notification list_data:ListView text_pupil text_no_data",
            "fragment_widget_schedule list_data:ListView text_day text_pupil text_no_data button_day:Button",
            "row_widget_mail view_separator_vertical text_sender text_date text_subject text_content layout_mail",
            "row_widget_notification text_title text_message",
            "row_widget_notification_grade text_content image_placeholder:ImageView text_title text_message",
            "row_widget_notification_mail text_title text_message",
            "row_widget_notification_note text_title text_message",
            "row_widget_notification_presence image_placeholder:ImageView image_overlay:ImageView text_title text_message",
            "row_widget_schedule text_time text_subject text_adnotacja_zmian text_group_and_room layout_schedule"};

    @Test
    public void everyLayoutInflatesWithTheViewsItsClassBinds() throws Exception {
        // Every problem becomes one line here instead of failing at once, so all broken layouts
        // show up in one run.
        List<String> faults = new ArrayList<>();
        // Reused across rows; see the rule below for when a fresh one is built.
        AppCompatActivity activity = null;
        for (String row : LAYOUTS) {
            // trim and " +" absorb the trailing and doubled spaces left by group concatenation. A
            // layout name absent from R throws here, outside the try, and fails the test outright
            // instead of adding a fault.
            String[] ids = row.trim().split(" +");
            int layout = R.layout.class.getField(ids[0]).getInt(null);
            // a screen's drawer fragment may be placed once per activity
            if (activity == null || ids[0].startsWith("activity_"))
                activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            View root;
            try {
                if (ids[0].contains("_widget_")) {
                    // Widget layouts are inflated through RemoteViews.apply, as a home screen
                    // would, into a throwaway FrameLayout parent, so they meet RemoteViews' view
                    // restrictions rather than ordinary inflation.
                    root = new RemoteViews(context.getPackageName(), layout).apply(activity, new FrameLayout(activity));
                } else {
                    activity.setContentView(layout);
                    // setContentView fills the android.R.id.content frame, so lookups search only
                    // the layout just set; its first child is the layout's own root.
                    root = activity.findViewById(android.R.id.content);
                }
            } catch (RuntimeException e) {
                faults.add(ids[0] + ": " + e);
                continue;
            }
            for (int i = 1; i < ids.length; i++) {
                // Splits "name:Type"; a one-element result means only presence is checked.
                String[] id = ids[i].split(":");
                // "@" names the inflated root, which is only reachable as the first child of the
                // container.
                View view = id[0].equals("@") ? ((ViewGroup) root).getChildAt(0)
                        : root.findViewById(R.id.class.getField(id[0]).getInt(null));
                if (view == null)
                    faults.add(ids[0] + ": no " + id[0]);
                else if (id.length > 1 && !isA(view.getClass(), id[1]))
                    faults.add(ids[0] + ": " + id[0] + " is " + view.getClass().getSimpleName());
            }
        }
        // An empty join means no faults; otherwise the failure message lists them one per line.
        assertEquals("", String.join("\n", faults));
    }

    @Test
    public void manifestDeclaresTheWidgetsAndServicesTheCodeStarts() throws Exception {
        PackageManager packages = context.getPackageManager();
        // Each provider is queried through an explicit APPWIDGET_UPDATE intent, so the lookup
        // finds that class's receiver entry; get(0) throws if it is not declared.
        for (Class<?> provider : new Class<?>[]{MailWidgetProvider_.class, NotificationWidgetProvider_.class, ScheduleWidgetProvider_.class}) {
            List<ResolveInfo> found = packages.queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setClass(context, provider), PackageManager.GET_META_DATA);
            // Loads the appwidget-provider XML attached to the receiver through meta-data.
            XmlResourceParser info = found.get(0).activityInfo.loadXmlMetaData(packages, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            while (info.next() != XmlResourceParser.START_TAG) ;
            // The configure attribute is read in the android namespace and must name the pupil
            // choice activity.
            assertEquals(PupilChoiceWidgetActivity_.class.getName(), info.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"));
        }
        // The platform binds RemoteViewsService instances for widgets only when they are protected
        // by BIND_REMOTEVIEWS.
        for (Class<?> service : new Class<?>[]{MailWidgetService_.class, NotificationWidgetService_.class, ScheduleWidgetService_.class})
            assertEquals("android.permission.BIND_REMOTEVIEWS",
                    packages.resolveService(new Intent(context, service), 0).serviceInfo.permission);
        // An implicit MESSAGING_EVENT intent, limited to this package, must resolve to the push
        // service.
        assertEquals(FcmListenerServiceImpl_.class.getName(), packages.resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0).serviceInfo.name);
        // The test context is the application object, so its class shows which application class
        // the manifest declares.
        assertEquals(ApplicationManager_.class, context.getClass());
    }

    /**
     * Walks the superclass chain comparing simple names, so a subclass passes; a custom view
     * extending ImageView satisfies ":ImageView". Packages and interfaces are ignored, and null
     * ends the loop with false.
     */
    private static boolean isA(Class<?> type, String name) {
        for (; type != null; type = type.getSuperclass())
            if (type.getSimpleName().equals(name))
                return true;
        return false;
    }
}
