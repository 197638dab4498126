/*
 * Holds shared string constants: the package name, a log tag, an alarm status key, intent action
 * names for name-day and widget updates, and a key for the widget text extra.
 */
package com.soltazo.andronameday;

public class Constants {
	public static final String PACKAGE_NAME = "com.soltazo.andronameday";
	public static final String TAG = "AndroNameDay";

	public static final String ALARM_STATUS = "ALARM_STATUS";

	/**
	 * Intent actions match only by exact string, so senders and receivers should both use these
	 * fields.
	 */
	public static final String ACTION_FETE_UPDATE_FROM_ALARM = "ACTION_FETE_UPDATE_FROM_ALARM";
	public static final String ACTION_WIDGET_UPDATE_FROM_AVANT = "ACTION_WIDGET_UPDATE_FROM_AVANT";
	public static final String ACTION_WIDGET_UPDATE_FROM_ACTIVITY = "ACTION_WIDGET_UPDATE_FROM_ACTIVITY";
	public static final String ACTION_WIDGET_UPDATE_FROM_WIDGET = "ACTION_WIDGET_UPDATE_FROM_WIDGET";
	public static final String ACTION_WIDGET_REFRESH = "ACTION_WIDGET_REFRESH";
	public static final String ACTION_WIDGET_ABOUT = "ACTION_WIDGET_ABOUT";

	public static final String INTENT_EXTRA_WIDGET_TEXT = "INTENT_EXTRA_WIDGET TEXT";
}
