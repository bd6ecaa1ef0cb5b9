/*
 * Integer keys for plural resources, consecutive from 0x7f100000 to 0x7f10000a. The
 * time_smart_ago_ and time_smart_in_ sets differ: only the in_ set has a week entry.
 */
package de.calbezo.core.api;

public final class PluralRes{

    public static final int comment_hide_answers_tpl = 0x7f100000;

    public static final int comment_show_answers_tpl = 0x7f100001;

    public static final int new_deals = 0x7f100002;

    public static final int new_messages = 0x7f100003;

    public static final int time_smart_ago_day = 0x7f100004;

    public static final int time_smart_ago_hour = 0x7f100005;

    public static final int time_smart_ago_minute = 0x7f100006;

    public static final int time_smart_in_day = 0x7f100007;

    public static final int time_smart_in_hour = 0x7f100008;

    public static final int time_smart_in_minute = 0x7f100009;

    public static final int time_smart_in_week = 0x7f10000a;

}
