/*
 * Parses one tab-separated voice line into a voice record and decides whether the voice's data
 * file is usable. The constructor splits the line into six fields and the name into language,
 * dialect and speaker, then builds the data path under the external storage folder. It then calls
 * checkAvailability, which compares the file size with the listed size and asks native code to
 * check the file header. Any parsing problem leaves valid false, and available is true only when
 * both checks pass. getChannelCount and getSampleRate parse their text on each call.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import java.io.File;

/**
 * Represents a voice with all its attributes
 */

public class VoiceInfo {
	private String language, dialect, speaker;
	private String voiceName;
	private String rawName; // voice name without modifications
	private String filePath, headerFileName;
	private String lengthText;
	private String fileLengthText; // exact file size
	private String sampleRate;
	private String channelCount;
	private String featureNames;
	private boolean available, valid;
	private Context context;
	/**
	 * Computed once when the class loads, from the external storage root plus talvaRo/; every
	 * voice data path starts here.
	 */
	private static final String baseDirectory = Environment.getExternalStorageDirectory() + "/talvaRo/";

	VoiceInfo(String voiceLine, Context context) {
		boolean success = true;
		this.context = context;

		try {
			// The fields are expected in this order: name, channel count, sample rate, exact file length or the
			// word unavailable, length text, features. Any other count is rejected.
			String voiceValues[] = voiceLine.split("\t");
			if (voiceValues.length != 6) {
				VoiceLog.logError("Voice line could not be read: " + voiceLine);
				success = false;
			} else {
				voiceName = voiceValues[0];
				rawName = voiceValues[0]; // without modifications
				channelCount = voiceValues[1];
				sampleRate = voiceValues[2];
				fileLengthText = voiceValues[3];
				lengthText = voiceValues[4];
				featureNames = formatFeatures(voiceValues[5]);
				// A name such as aa-bb-cc_d must have exactly three dash-separated parts.
				String nameValues[] = voiceName.split("-");
				if (nameValues.length != 3) {
					VoiceLog.logError("Incorrect voicename:" + voiceName);
					success = false;
				} else {
					language = nameValues[0];
					dialect = nameValues[1];
					speaker = nameValues[2];
				}
			}

			if (success) {
				valid = true;

				// The path is built before underscores are stripped, so it keeps the raw speaker:
				// aa-bb-cc_d gives base + cg/aa/bb/cc_d.talvaro.data, while speaker becomes ccd.
				filePath = this.getBaseDirectory() + "cg/" + language + "/" + dialect + "/" + speaker + ".talvaro.data";
				headerFileName = voiceName + ".talvaro.data";

				// strip underscores from speaker and voice name
				speaker = speaker.replace("_", "");
				voiceName = voiceName.replace("_", "");

				// sets the available flag
				checkAvailability();
			} else {
				valid = false;
			}
		} catch (Exception e) {
			// Any exception thrown while parsing, formatting features or checking the file marks
			// the voice invalid instead of reaching the caller.
			valid = false;
		}
	}

	public static String getBaseDirectory() {
		return baseDirectory;
	}

	/**
	 * Turns a comma list of feature words into display text. Each item is trimmed and lowercased,
	 * known words are swapped for localized strings and others are kept lowercased, then all are
	 * joined with comma and space. For example, North, Mono gives the two localized strings joined
	 * by a comma and space.
	 */
	private String formatFeatures(String featuresText) {
		String retVal;

		if (featuresText == null) {
			return "";
		}

		String[] features = featuresText.split(",");
		// split drops trailing empty strings, so a value made only of commas gives no items.
		if (features.length == 0) {
			return "";
		}

		Resources resources = context.getResources();
		for (int i = 0; i < features.length; i++) {
			features[i] = features[i].trim().toLowerCase();
			if (features[i].equals("north")) {
				features[i] = resources.getString(R.string.talvaro_voice_north);
			} else if (features[i].equals("south")) {
				features[i] = resources.getString(R.string.talvaro_voice_south);
			} else if (features[i].equals("central")) {
				features[i] = resources.getString(R.string.talvaro_voice_central);
			} else if (features[i].equals("mono")) {
				features[i] = resources.getString(R.string.talvaro_voice_mono);
			} else if (features[i].equals("stereo")) {
				features[i] = resources.getString(R.string.talvaro_voice_stereo);
			} else if (features[i].equals("low quality")) {
				features[i] = resources.getString(R.string.talvaro_voice_low_quality);
			}
		}

		// Construct the info string with the format "feature1, feature2,
		// feature3,..."
		retVal = features[0];
		for (int i = 1; i < features.length; i++) {
			retVal = retVal + ", " + features[i];
		}
		return retVal;
	}

	private void checkAvailability() {
		available = false; // default value
		File voiceFile = new File(filePath);

		// no use to run native call if file is of wrong length
		try {
			// A listed length of unavailable skips the size test. Otherwise the file size must
			// equal the number exactly; File.length is 0 for a missing file, so a missing file
			// fails here unless the listed size is 0.
			if (!fileLengthText.equals("unavailable") && voiceFile.length() != Long.parseLong(fileLengthText)) {
				available = false;
				VoiceLog.logInfo(voiceName + ": Checking for Voice Available: Incorrect length file!");
				return;
			}
		} catch (Exception e) {
			// A non-numeric length makes parseLong throw, which counts as unavailable.
			available = false;
			VoiceLog.logInfo(voiceName + ": Checking for Voice Available: Exception while checking length file!");
			return;
		}

		// check header
		if (clsTalvaroJNI.checkVoice(filePath)) {
			available = true;
			VoiceLog.logInfo(voiceName + ": Checking for Voice Available: OK");
		} else {
			available = false;
			VoiceLog.logInfo(voiceName + ": Checking for Voice Available: Check header failed!");
		}
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isAvailable() {
		return available;
	}

	public String getVoiceName() {
		return voiceName;
	}

	/**
	 * Returns 0 when the length text is not a number, such as unavailable.
	 */
	public long getFileLength() {
		long retval = 0;
		try {
			retval = Long.parseLong(fileLengthText);
		} catch (Exception e) {
		}
		return retval;
	}

	public String getLanguage() {
		return language;
	}

	public String getDialect() {
		return dialect;
	}

	public String getSpeaker() {
		return speaker;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Parsed on every call, so a non-numeric channel count throws NumberFormatException here rather than in
	 * the constructor.
	 */
	public int getChannelCount() {
		return Integer.parseInt(channelCount);
	}

	public int getSampleRate() {
		return Integer.parseInt(sampleRate);
	}
}
