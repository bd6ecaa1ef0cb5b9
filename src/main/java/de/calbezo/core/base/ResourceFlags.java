/*
 * Groups fixed integer constants under flag names; the values carry no logic here.
 */
package de.calbezo.core.base;

public final class ResourceFlags {

  public static final int abc_action_bar_embed_tabs = 2131034113;
  public static final int abc_allow_stacked_button_bar = 2131034114;
  public static final int abc_config_actionMenuItemAllCaps = 2131034115;
  public static final int is_tablet = 2131034117;
  public static final int force_portrait_on_phone = 2131034116;
}
