/*
 * Integer keys for color resources, one constant per name, each starting with 0x7f06. The names
 * are in character-code order and the values rise with them down the list. A field holds the key,
 * not the color. Every field is a compile-time constant, so Java copies the number into each class
 * that reads it, and a changed value only reaches those classes once they are recompiled.
 */
package de.calbezo.core.api;

public final class ColorRes{

    /**
     * The abc_ group sorts first because 'b' comes before the 'c' of accent; its 24 keys run from
     * 0x7f060000 to 0x7f060017 with no gap.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f060000;

    public static final int abc_background_cache_hint_selector_material_light = 0x7f060001;

    public static final int abc_btn_colored_borderless_text_material = 0x7f060002;

    public static final int abc_btn_colored_text_material = 0x7f060003;

    public static final int abc_color_highlight_material = 0x7f060004;

    public static final int abc_hint_foreground_material_dark = 0x7f060005;

    public static final int abc_hint_foreground_material_light = 0x7f060006;

    public static final int abc_input_method_navigation_guard = 0x7f060007;

    public static final int abc_primary_text_disable_only_material_dark = 0x7f060008;

    public static final int abc_primary_text_disable_only_material_light = 0x7f060009;

    public static final int abc_primary_text_material_dark = 0x7f06000a;

    public static final int abc_primary_text_material_light = 0x7f06000b;

    public static final int abc_search_url_text = 0x7f06000c;

    public static final int abc_search_url_text_normal = 0x7f06000d;

    public static final int abc_search_url_text_pressed = 0x7f06000e;

    public static final int abc_search_url_text_selected = 0x7f06000f;

    public static final int abc_secondary_text_material_dark = 0x7f060010;

    public static final int abc_secondary_text_material_light = 0x7f060011;

    public static final int abc_tint_btn_checkable = 0x7f060012;

    public static final int abc_tint_default = 0x7f060013;

    public static final int abc_tint_edittext = 0x7f060014;

    public static final int abc_tint_seek_thumb = 0x7f060015;

    public static final int abc_tint_spinner = 0x7f060016;

    public static final int abc_tint_switch_track = 0x7f060017;

    public static final int accent = 0x7f060018;

    /**
     * Where a _dark and a _light variant both exist, dark comes first because 'd' sorts before
     * 'l'; here the pair holds the neighbouring values 0x7f060019 and 0x7f06001a.
     */
    public static final int accent_material_dark = 0x7f060019;

    public static final int accent_material_light = 0x7f06001a;

    public static final int background_floating_material_dark = 0x7f06001b;

    public static final int background_floating_material_light = 0x7f06001c;

    public static final int background_material_dark = 0x7f06001d;

    public static final int background_material_light = 0x7f06001e;

    public static final int badge_background_color = 0x7f06001f;

    /**
     * The values skip numbers, for example after cardview_shadow_start_color. Never compute one
     * key from another by arithmetic.
     */
    public static final int black = 0x7f060020;

    public static final int bright_foreground_disabled_material_dark = 0x7f060021;

    public static final int bright_foreground_disabled_material_light = 0x7f060022;

    public static final int bright_foreground_inverse_material_dark = 0x7f060023;

    public static final int bright_foreground_inverse_material_light = 0x7f060024;

    public static final int bright_foreground_material_dark = 0x7f060025;

    public static final int bright_foreground_material_light = 0x7f060026;

    public static final int browser_actions_bg_grey = 0x7f060027;

    public static final int browser_actions_divider_color = 0x7f060028;

    public static final int browser_actions_text_color = 0x7f060029;

    public static final int browser_actions_title_color = 0x7f06002a;

    public static final int button_material_dark = 0x7f06002b;

    public static final int button_material_light = 0x7f06002c;

    public static final int cardview_dark_background = 0x7f06002d;

    public static final int cardview_light_background = 0x7f06002e;

    public static final int cardview_shadow_end_color = 0x7f06002f;

    public static final int cardview_shadow_start_color = 0x7f060030;

    public static final int common_google_signin_btn_text_dark = 0x7f060039;

    public static final int common_google_signin_btn_text_dark_default = 0x7f06003a;

    public static final int common_google_signin_btn_text_dark_disabled = 0x7f06003b;

    public static final int common_google_signin_btn_text_dark_focused = 0x7f06003c;

    public static final int common_google_signin_btn_text_dark_pressed = 0x7f06003d;

    public static final int common_google_signin_btn_text_light = 0x7f06003e;

    public static final int common_google_signin_btn_text_light_default = 0x7f06003f;

    public static final int common_google_signin_btn_text_light_disabled = 0x7f060040;

    public static final int common_google_signin_btn_text_light_focused = 0x7f060041;

    public static final int common_google_signin_btn_text_light_pressed = 0x7f060042;

    public static final int common_google_signin_btn_tint = 0x7f060043;

    /**
     * dark_gray comes before darker_gray because '_' (0x5f) sorts before 'e' (0x65); the same rule
     * puts slight_gray before slighter_gray further down.
     */
    public static final int dark_gray = 0x7f060044;

    public static final int darker_gray = 0x7f060045;

    /**
     * darker_gray is 0x7f060045 and the next key is 0x7f060054, so the fourteen values 0x7f060046
     * to 0x7f060053 appear nowhere in this class.
     */
    public static final int dim_foreground_disabled_material_dark = 0x7f060054;

    public static final int dim_foreground_disabled_material_light = 0x7f060055;

    public static final int dim_foreground_material_dark = 0x7f060056;

    public static final int dim_foreground_material_light = 0x7f060057;

    public static final int drawerHeader = 0x7f060058;

    /**
     * drawerHeader is 0x7f060058, so the values 0x7f060059 to 0x7f06005b are not used here.
     */
    public static final int error_color_material_dark = 0x7f06005c;

    public static final int error_color_material_light = 0x7f06005d;

    /**
     * 0x7f06005e and 0x7f06005f are skipped between the error colors and foreground_material_dark.
     */
    public static final int foreground_material_dark = 0x7f060060;

    public static final int foreground_material_light = 0x7f060061;

    public static final int gray = 0x7f060062;

    public static final int grayish_black = 0x7f060063;

    /**
     * grayish_black is 0x7f060063 and this key is 0x7f060065, leaving 0x7f060064 unused.
     */
    public static final int highlighted_text_material_dark = 0x7f060065;

    public static final int highlighted_text_material_light = 0x7f060066;

    public static final int info_bubble = 0x7f060067;

    public static final int inputBackground = 0x7f060068;

    public static final int inputForeground = 0x7f060069;

    /**
     * inputForeground is 0x7f060069, so 0x7f06006a and 0x7f06006b are skipped before led.
     */
    public static final int led = 0x7f06006c;

    public static final int light_gray = 0x7f06006d;

    /**
     * light_gray is 0x7f06006d, so 0x7f06006e is skipped.
     */
    public static final int material_blue_grey_800 = 0x7f06006f;

    public static final int material_blue_grey_900 = 0x7f060070;

    public static final int material_blue_grey_950 = 0x7f060071;

    public static final int material_deep_teal_200 = 0x7f060072;

    public static final int material_deep_teal_500 = 0x7f060073;

    /**
     * The grey shades sort as strings, not numbers, so 50 falls between 300 and 600: 100 gets
     * 0x7f060074, 300 gets 0x7f060075 and 50 gets 0x7f060076.
     */
    public static final int material_grey_100 = 0x7f060074;

    public static final int material_grey_300 = 0x7f060075;

    public static final int material_grey_50 = 0x7f060076;

    public static final int material_grey_600 = 0x7f060077;

    public static final int material_grey_800 = 0x7f060078;

    public static final int material_grey_850 = 0x7f060079;

    public static final int material_grey_900 = 0x7f06007a;

    /**
     * material_grey_900 ends at 0x7f06007a and this key is 0x7f06009f, so 36 values go unused, the
     * widest gap in the class.
     */
    public static final int myfeed_keyword_active = 0x7f06009f;

    public static final int myfeed_keyword_inactive = 0x7f0600a0;

    public static final int notification_action_color_filter = 0x7f0600a1;

    public static final int notification_icon_bg_color = 0x7f0600a2;

    public static final int notification_material_background_media_default_color = 0x7f0600a3;

    /**
     * notification_material_background_media_default_color is 0x7f0600a3, so 0x7f0600a4 and
     * 0x7f0600a5 are skipped.
     */
    public static final int primary = 0x7f0600a6;

    /**
     * primaryDark, primaryDarkShadow and primaryForeground come before primary_dark_material_dark
     * because the capitals 'D' (0x44) and 'F' (0x46) sort before '_' (0x5f).
     */
    public static final int primaryDark = 0x7f0600a7;

    public static final int primaryDarkShadow = 0x7f0600a8;

    public static final int primaryForeground = 0x7f0600a9;

    public static final int primary_dark_material_dark = 0x7f0600aa;

    public static final int primary_dark_material_light = 0x7f0600ab;

    public static final int primary_material_dark = 0x7f0600ac;

    public static final int primary_material_light = 0x7f0600ad;

    public static final int primary_text_default_material_dark = 0x7f0600ae;

    public static final int primary_text_default_material_light = 0x7f0600af;

    public static final int primary_text_disabled_material_dark = 0x7f0600b0;

    public static final int primary_text_disabled_material_light = 0x7f0600b1;

    /**
     * Between primary_text_disabled_material_light (0x7f0600b1) and this key (0x7f0600c8), 22
     * values go unused.
     */
    public static final int ripple_material_dark = 0x7f0600c8;

    public static final int ripple_material_light = 0x7f0600c9;

    public static final int secondary_text_default_material_dark = 0x7f0600ca;

    public static final int secondary_text_default_material_light = 0x7f0600cb;

    public static final int secondary_text_disabled_material_dark = 0x7f0600cc;

    public static final int secondary_text_disabled_material_light = 0x7f0600cd;

    /**
     * The secondary_ entries come before the section entries because, at the fourth letter, 'o'
     * sorts before 't'.
     */
    public static final int sectionBackgroundColor = 0x7f0600ce;

    public static final int sectionHeaderTitle = 0x7f0600cf;

    public static final int sectionTextColor = 0x7f0600d0;

    public static final int shadow = 0x7f0600d1;

    public static final int slight_gray = 0x7f0600d2;

    /**
     * This name comes before slight_gray_transparent because '8' sorts before 't'.
     */
    public static final int slight_gray_85transparent = 0x7f0600d3;

    public static final int slight_gray_transparent = 0x7f0600d4;

    public static final int slighter_gray = 0x7f0600d5;

    public static final int switch_thumb_disabled_material_dark = 0x7f0600d6;

    public static final int switch_thumb_disabled_material_light = 0x7f0600d7;

    public static final int switch_thumb_material_dark = 0x7f0600d8;

    public static final int switch_thumb_material_light = 0x7f0600d9;

    public static final int switch_thumb_normal_material_dark = 0x7f0600da;

    public static final int switch_thumb_normal_material_light = 0x7f0600db;

    /**
     * tabIndicator and tabText come before tab_community because capital letters sort before '_'.
     */
    public static final int tabIndicator = 0x7f0600dc;

    public static final int tabText = 0x7f0600dd;

    public static final int tab_community = 0x7f0600de;

    public static final int tab_coupons = 0x7f0600df;

    public static final int tab_deals = 0x7f0600e0;

    public static final int tab_feed = 0x7f0600e1;

    public static final int tab_magazine = 0x7f0600e2;

    public static final int title = 0x7f0600e3;

    public static final int tooltip_background_dark = 0x7f0600e4;

    public static final int tooltip_background_light = 0x7f0600e5;

    /**
     * tooltip_background_light is 0x7f0600e5, so 0x7f0600e6 and 0x7f0600e7 are skipped.
     */
    public static final int white = 0x7f0600e8;

    public static final int white_transparent = 0x7f0600e9;

}
