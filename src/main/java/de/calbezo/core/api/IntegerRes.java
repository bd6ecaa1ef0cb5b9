/*
 * Integer keys for integer resources, each starting with 0x7f0b and rising in name order, with
 * gaps such as 0x7f0b0002, 0x7f0b0004 and 0x7f0b0014 to 0x7f0b0018.
 */
package de.calbezo.core.api;

public final class IntegerRes{

    public static final int abc_config_activityDefaultDur = 0x7f0b0000;

    public static final int abc_config_activityShortDur = 0x7f0b0001;

    public static final int app_ordinal = 0x7f0b0003;

    public static final int cancel_button_image_alpha = 0x7f0b0005;

    public static final int config_tooltipAnimTime = 0x7f0b0006;

    public static final int google_play_services_version = 0x7f0b000a;

    public static final int grid_item_max_title_lines = 0x7f0b000b;

    public static final int list_item_content_weight = 0x7f0b000d;

    public static final int list_item_max_title_lines = 0x7f0b000e;

    public static final int master_weight = 0x7f0b000f;

    public static final int max_days_without_rating_after_dismissal = 0x7f0b0011;

    public static final int max_days_without_rating_initial = 0x7f0b0012;

    /**
     * This field holds the lookup key 0x7f0b0013, not the maximum it names; that number has to be
     * read through the key.
     */
    public static final int max_top_deals = 0x7f0b0013;

    public static final int status_bar_notification_info_maxnum = 0x7f0b0019;

    public static final int tracking_dispatch_period = 0x7f0b001a;

}
