/*
 * Holds a flat table of named int constants, one for each string entry, and has no methods or
 * other state. Callers read a value by name as a plain static field. Each field is a static final
 * int set from a literal, so javac copies the number into every class that uses it. Changing a
 * value here therefore has no effect on callers compiled earlier until they are rebuilt.
 */
package com.google.android.gms.ads;

/**
 * Every member is static, so there is nothing to gain from an instance. No constructor is
 * declared, so Java supplies the default public one.
 */
public final class R$string {
  
  /**
   * The values rise strictly in declaration order and none repeat. From here through
   * common_signin_button_text_long they are consecutive, each one more than the last, for example
   * 2131099661 followed by 2131099662.
   */
  public static final int common_android_wear_notification_needs_update_text = 2131099661;
  public static final int common_android_wear_update_text = 2131099662;
  public static final int common_android_wear_update_title = 2131099663;
  public static final int common_google_play_services_api_unavailable_text = 2131099664;
  public static final int common_google_play_services_enable_button = 2131099665;
  public static final int common_google_play_services_enable_text = 2131099666;
  public static final int common_google_play_services_enable_title = 2131099667;
  public static final int common_google_play_services_error_notification_requested_by_msg = 2131099668;
  public static final int common_google_play_services_install_button = 2131099669;
  public static final int common_google_play_services_install_text_phone = 2131099670;
  public static final int common_google_play_services_install_text_tablet = 2131099671;
  public static final int common_google_play_services_install_title = 2131099672;
  public static final int common_google_play_services_invalid_account_text = 2131099673;
  public static final int common_google_play_services_invalid_account_title = 2131099674;
  public static final int common_google_play_services_needs_enabling_title = 2131099675;
  public static final int common_google_play_services_network_error_text = 2131099676;
  public static final int common_google_play_services_network_error_title = 2131099677;
  public static final int common_google_play_services_notification_needs_update_title = 2131099678;
  public static final int common_google_play_services_notification_ticker = 2131099679;
  public static final int common_google_play_services_sign_in_failed_text = 2131099680;
  public static final int common_google_play_services_sign_in_failed_title = 2131099681;
  public static final int common_google_play_services_unknown_issue = 2131099682;
  public static final int common_google_play_services_unsupported_text = 2131099683;
  public static final int common_google_play_services_unsupported_title = 2131099684;
  public static final int common_google_play_services_update_button = 2131099685;
  public static final int common_google_play_services_update_text = 2131099686;
  public static final int common_google_play_services_update_title = 2131099687;
  public static final int common_google_play_services_updating_text = 2131099688;
  public static final int common_google_play_services_updating_title = 2131099689;
  public static final int common_open_on_phone = 2131099690;
  public static final int common_signin_button_text = 2131099691;
  public static final int common_signin_button_text_long = 2131099692;
  /**
   * The sequence jumps from 2131099692 to 2131099699, leaving out six values that have no name
   * here. A constant's value cannot be worked out from its neighbour's.
   */
  public static final int wallet_buy_button_place_holder = 2131099699;
  public static final int accept = 2131099704;
  /**
   * Another gap: 2131099704 is followed by 2131099707, so the two values between them are unused
   * in this table.
   */
  public static final int auth_google_play_services_client_facebook_display_name = 2131099707;
  public static final int auth_google_play_services_client_google_display_name = 2131099708;
  public static final int cast_notification_connected_message = 2131099709;
  public static final int cast_notification_connecting_message = 2131099710;
  public static final int cast_notification_disconnect = 2131099711;
  public static final int create_calendar_message = 2131099712;
  public static final int create_calendar_title = 2131099713;
  public static final int decline = 2131099714;
  /**
   * The largest jump in the table: decline is 2131099714 and this field is 2131099728, a
   * difference of 14.
   */
  public static final int store_picture_message = 2131099728;
  public static final int store_picture_title = 2131099729;
}
