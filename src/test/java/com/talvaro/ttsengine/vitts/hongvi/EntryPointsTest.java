/*
 * Drives three small entry points under Robolectric and checks what each returns. The sample-text
 * activity is built with a language extra and must finish at once, leaving a result code and a
 * "sampleText" extra. The engine-start activity must finish as soon as it is set up. The settings
 * content provider is queried through the content resolver and must return one row holding the
 * external storage path.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The sample-text activity, the no-UI activity and the settings provider. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

	/**
	 * Builds the activity with the request the TTS framework sends. Its result is read only after
	 * the activity has finished, so that is asserted before its shadow is returned.
	 */
	private static ShadowActivity sampleTextFor(String language) {
		Intent request = new Intent(TextToSpeech.Engine.ACTION_GET_SAMPLE_TEXT).putExtra("language", language);
		GetSampleText activity = Robolectric.buildActivity(GetSampleText.class, request).setup().get();
		assertTrue(activity.isFinishing());
		return shadowOf(activity);
	}

	@Test
	public void sampleTextIsGivenForVietnameseOnly() {
		String sample = RuntimeEnvironment.getApplication().getString(R.string.vie_sample);
		// The three-letter and two-letter codes must get the same sample. "eng" below must get
		// LANG_NOT_SUPPORTED with an empty string; a missing extra would fail the comparison.
		for (String language : new String[] { "vie", "vi" }) {
			ShadowActivity answer = sampleTextFor(language);
			assertEquals(TextToSpeech.LANG_AVAILABLE, answer.getResultCode());
			assertEquals(sample, answer.getResultIntent().getStringExtra("sampleText"));
		}
		ShadowActivity answer = sampleTextFor("eng");
		assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, answer.getResultCode());
		assertEquals("", answer.getResultIntent().getStringExtra("sampleText"));
	}

	@Test
	public void startTtsEngineActivityFinishesAtOnce() {
		Intent start = new Intent("android.intent.action.START_TTS_ENGINE");
		assertTrue(Robolectric.buildActivity(Talvaro.class, start).setup().get().isFinishing());
	}

	@Test
	public void settingsProviderAnswersTheExternalStoragePath() {
		Uri uri = Uri.parse("content://com.talvaro.ttsengine.vitts.hongvi.providers.SettingsProvider");
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
		assertEquals(1, cursor.getCount());
		assertTrue(cursor.moveToFirst());
		assertEquals(Environment.getExternalStorageDirectory().getPath(), cursor.getString(0));
	}
}
