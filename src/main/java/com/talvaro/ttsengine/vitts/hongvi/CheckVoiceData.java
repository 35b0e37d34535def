/*
 * Reads the voice list that ships with the app (assets/voices.txt, one tab-separated line per
 * voice) into VoiceInfo records and keeps the valid ones; whether each voice's data is installed
 * is decided by VoiceInfo itself.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CheckVoiceData {

	private static ArrayList<VoiceInfo> voices = null;

	public static void scanVoiceData(Context context) {
		ArrayList<VoiceInfo> scanned = new ArrayList<VoiceInfo>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("voices.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				VoiceInfo voice = new VoiceInfo(line, context);
				if (voice.isValid()) {
					scanned.add(voice);
				}
			}
			reader.close();
		} catch (IOException e) {
			VoiceLog.logError("Voice list could not be read: " + e);
		}
		voices = scanned;
	}

	/** Returns the list of the last scan, scanning first when there has been none. */
	public static ArrayList<VoiceInfo> getAvailableVoices(Context context) {
		if (voices == null) {
			scanVoiceData(context);
		}
		return voices;
	}
}
