/*
 * Holds one public int constant per layout name, each a fixed literal, so layouts can be referred
 * to by number. Values rise with the alphabetical order of the names, from 2131492864 to
 * 2131493043, with gaps between runs.
 */
package app.resources;

/**
 * Final, with only static compile-time constants, so callers compiled against it keep the numbers
 * they saw at build time.
 */
public final class LayoutIds {
  /**
   * The 28 abc_ entries are consecutive, running from here up to abc_tooltip at 2131492891, 27
   * above this first value.
   */
  public final static int abc_action_bar_title_item = 2131492864;

  public final static int abc_action_bar_up_container = 2131492865;

  public final static int abc_action_menu_item_layout = 2131492866;

  public final static int abc_action_menu_layout = 2131492867;

  public final static int abc_action_mode_bar = 2131492868;

  public final static int abc_action_mode_close_item_material = 2131492869;

  public final static int abc_activity_chooser_view = 2131492870;

  public final static int abc_activity_chooser_view_list_item = 2131492871;

  public final static int abc_alert_dialog_button_bar_material = 2131492872;

  public final static int abc_alert_dialog_material = 2131492873;

  public final static int abc_alert_dialog_title_material = 2131492874;

  public final static int abc_cascading_menu_item_layout = 2131492875;

  public final static int abc_dialog_title_material = 2131492876;

  public final static int abc_expanded_menu_layout = 2131492877;

  public final static int abc_list_menu_item_checkbox = 2131492878;

  public final static int abc_list_menu_item_icon = 2131492879;

  public final static int abc_list_menu_item_layout = 2131492880;

  public final static int abc_list_menu_item_radio = 2131492881;

  public final static int abc_popup_menu_header_item_layout = 2131492882;

  public final static int abc_popup_menu_item_layout = 2131492883;

  public final static int abc_screen_content_include = 2131492884;

  public final static int abc_screen_simple = 2131492885;

  public final static int abc_screen_simple_overlay_action_mode = 2131492886;

  public final static int abc_screen_toolbar = 2131492887;

  public final static int abc_search_dropdown_item_icons_2line = 2131492888;

  public final static int abc_search_view = 2131492889;

  public final static int abc_select_dialog_material = 2131492890;

  public final static int abc_tooltip = 2131492891;

  /**
   * Jumps 37 past abc_tooltip, so from here on neighbouring names are not one apart.
   */
  public final static int custom_dialog = 2131492928;

  public final static int notification_action = 2131492991;

  public final static int notification_action_tombstone = 2131492992;

  /**
   * Skips from 2131492992 to 2131492999, and later from 2131493000 to 2131493004, so even names
   * that share a prefix can be several numbers apart.
   */
  public final static int notification_template_custom_big = 2131492999;

  public final static int notification_template_icon_group = 2131493000;

  public final static int notification_template_part_chronometer = 2131493004;

  public final static int notification_template_part_time = 2131493005;

  public final static int select_dialog_item_material = 2131493039;

  public final static int select_dialog_multichoice_material = 2131493040;

  public final static int select_dialog_singlechoice_material = 2131493041;

  /**
   * Two above select_dialog_singlechoice_material (2131493041), which leaves 2131493042 unused by
   * this class. This is the highest layout value.
   */
  public final static int support_simple_spinner_dropdown_item = 2131493043;

}
