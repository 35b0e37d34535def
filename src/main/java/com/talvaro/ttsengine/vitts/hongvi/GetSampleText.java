/*
 * Answers a sample-text request with a single result and no screen. It reads the requested
 * language from the launching intent, returns the Vietnamese sample string with LANG_AVAILABLE
 * when the ISO 639-2 code is "vie", and otherwise returns an empty sample with LANG_NOT_SUPPORTED,
 * then finishes.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/*
 * This class is used to get Vietnamese sample string
 * */
public class GetSampleText extends Activity {
	
	/**
	 * Get the locale from the intent. If no locale is set in the intent, use
	 * the default one.
	 * 
	 * @param intent Intent
	 * @return Locale
	 */
	private static Locale getLocaleFromIntent(Intent intent) {
		// A missing intent or missing "language" extra falls back to the device default locale.
		if (intent != null) {
			String l = intent.getStringExtra("language");
			if (l != null) {
				return new Locale(l);
			}
		}
		return Locale.getDefault();
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String language = "";
		Locale locale = getLocaleFromIntent(super.getIntent());

		if (locale == null) {
			language = "vie";
		} else {
			// A two-letter extra is mapped to its three-letter form, so "vi" becomes "vie" and
			// takes the supported branch.
			language = locale.getISO3Language();
		}

		Intent returnVal = new Intent();
		int resultCode = TextToSpeech.LANG_AVAILABLE;

		// Default support for Vietnamese.
		if (language.equals("vie")) {
			String text = getString(R.string.vie_sample);
			returnVal.putExtra("sampleText", text);
		} else {
			VoiceLog.logInfo("Unsupported Language: " + language);
			resultCode = TextToSpeech.LANG_NOT_SUPPORTED;
			returnVal.putExtra("sampleText", "");
		}

		setResult(resultCode, returnVal);
		finish();
	}

}
