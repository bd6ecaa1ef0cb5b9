/*
 * Integer keys for boolean resources, one per name, running without gaps from 0x7f050000 to
 * 0x7f050005; each field holds a key, not the true or false value.
 */
package de.calbezo.core.api;

public final class BooleanRes{

    public static final int USE_BOTTOM_BAR = 0x7f050000;

    public static final int abc_action_bar_embed_tabs = 0x7f050001;

    public static final int abc_allow_stacked_button_bar = 0x7f050002;

    public static final int abc_config_actionMenuItemAllCaps = 0x7f050003;

    public static final int force_portrait_on_phone = 0x7f050004;

    public static final int is_tablet = 0x7f050005;

}
