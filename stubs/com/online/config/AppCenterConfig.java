package com.online.config;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the online config and event log service (an outside SDK and its server).
 * A parameter is set on this machine as the JVM system property "onlineconfig.KEY"; one never
 * set reads as "". Logged events are appended, one a line, to the app's files folder,
 * file {@link #EVENT_LOG}, where a run can read them.
 */
public class AppCenterConfig {
	public static final String PARAM_PREFIX = "onlineconfig.";
	public static final String EVENT_LOG = "online_events.log";

	/** The service is reached through system properties here: nothing to set up. */
	public static void init(Context context) {
	}

	/** The parameters are read afresh on every call: nothing to fetch. */
	public static void updateConfig(Context context) {
	}

	public static String getConfigParam(Context context, String key) {
		return System.getProperty(PARAM_PREFIX + key, "");
	}

	public static void logEvent(Context context, String event) {
		try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), EVENT_LOG), true)) {
			writer.write(event + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Session calls: a screen comes to the front, leaves it, or a background run ends. */
	public static void onResume(Context context) {
		logEvent(context, "session_resume:" + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		logEvent(context, "session_pause:" + context.getClass().getSimpleName());
	}

	public static void flush(Context context) {
		logEvent(context, "session_flush:" + context.getClass().getSimpleName());
	}
}
