/*
 * Receives the info and error messages that VoiceInfo reports about voice lines.
 */
package com.talvaro.ttsengine.vitts.hongvi;

/** Logging hooks; currently they do nothing */

public class VoiceLog {
	public static void logInfo(String message) {
	}

	public static void logError(String message) {
	}
}
