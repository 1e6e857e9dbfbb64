/*
 * Thin wrappers over android.util.Log that write a message at debug, info, error, warning or
 * verbose level, under either the fixed app tag or a tag the caller passes, and then hand back the
 * same message string so a call can sit inside a larger expression.
 */
package com.amazon.missioncontrol.poc.utilities;

import android.util.Log;

public class Logger {

	public static final boolean LOGGING_ENABLED = true;
	public static final boolean METHOD_TRACING_ENABLED = false;

	private static final String APP_TAG = "com.amazon.missioncontrol.poc";

	/**
	 * Debug output has no importance override: whether it is written depends only on
	 * LOGGING_ENABLED.
	 */
	public static String Logd(String message) {
		if (LOGGING_ENABLED) {
			Log.d(APP_TAG, message);
		}
		return message;
	}

	public static String Logd(String tag, String message) {
		if (LOGGING_ENABLED) {
			Log.d(tag, message);
		}
		return message;
	}

	/**
	 * When important is true the message is written whatever LOGGING_ENABLED holds; otherwise that
	 * flag decides, so while the flag stays true both branches write the same line. The same rule
	 * holds for every level below.
	 */
	public static String Logi(String message, boolean important) {
		if (important) {
			Log.i(APP_TAG, message);
		} else if (LOGGING_ENABLED) {
			Log.i(APP_TAG, message);
		}
		return message;
	}

	public static String Logi(String tag, String message, boolean important) {
		if (important) {
			Log.i(tag, message);
		} else if (LOGGING_ENABLED) {
			Log.i(tag, message);
		}
		return message;
	}

	public static String Loge(String message, boolean important) {
		if (important) {
			Log.e(APP_TAG, message);
		} else if (LOGGING_ENABLED) {
			Log.e(APP_TAG, message);
		}
		return message;
	}

	public static String Loge(String tag, String message, boolean important) {
		if (important) {
			Log.e(tag, message);
		} else if (LOGGING_ENABLED) {
			Log.e(tag, message);
		}
		return message;
	}

	public static String Logw(String message, boolean important) {
		if (important) {
			Log.w(APP_TAG, message);
		} else if (LOGGING_ENABLED) {
			Log.w(APP_TAG, message);
		}
		return message;
	}

	public static String Logw(String tag, String message, boolean important) {
		if (important) {
			Log.w(tag, message);
		} else if (LOGGING_ENABLED) {
			Log.w(tag, message);
		}
		return message;
	}

	public static String Logv(String message, boolean important) {
		if (important) {
			Log.v(APP_TAG, message);
		} else if (LOGGING_ENABLED) {
			Log.v(APP_TAG, message);
		}
		return message;
	}

	public static String Logv(String tag, String message, boolean important) {
		if (important) {
			Log.v(tag, message);
		} else if (LOGGING_ENABLED) {
			Log.v(tag, message);
		}
		return message;
	}
}
