/*
 * Checks the voice settings screen against the "talvaro_settings" preferences. Sliders and check
 * buttons must open with the stored values, and changes must be written back when the activity is
 * torn down. Step buttons and sliders must keep every value between 10 and 200, and reset must
 * restore the defaults. The static getters of TalvaroVoiceSettings are asserted alongside the
 * views, so both must follow every change.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TalvaroVoiceSettingsTest {

	private static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("talvaro_settings", 0);
	}

	private static int progress(TalvaroVoiceSettings screen, int slider) {
		return ((SeekBar) screen.findViewById(slider)).getProgress();
	}

	private static boolean checked(TalvaroVoiceSettings screen, int button) {
		return ((CompoundButton) screen.findViewById(button)).isChecked();
	}

	@Test
	public void opensWithTheStoredValuesAndSavesChangesWhenLeft() {
		// read_english 2 must select the english_vietnamese button, and abbr_dict 0 must leave the
		// abbreviation box unchecked.
		settings().edit().putInt("eng_speed", 150).putInt("vie_pitch", 60).putInt("abbr_dict", 0)
				.putInt("read_english", 2).commit();
		ActivityController<TalvaroVoiceSettings> controller = Robolectric.buildActivity(TalvaroVoiceSettings.class).setup();
		TalvaroVoiceSettings screen = controller.get();
		assertEquals(150, progress(screen, R.id.speed_slider_eng));
		assertEquals(60, progress(screen, R.id.pitch_slider_vie));
		assertFalse(checked(screen, R.id.abbr_dict));
		assertTrue(checked(screen, R.id.english_vietnamese));

		// The Vietnamese volume has no stored value here, and one increase step must bring it to
		// 105. The next two clicks switch the abbreviation dictionary on and the English mode to
		// 1.
		screen.findViewById(R.id.talvaro_volume_increase_vie).performClick();
		screen.findViewById(R.id.abbr_dict).performClick();
		screen.findViewById(R.id.english_spelling).performClick();
		assertEquals(105, progress(screen, R.id.volume_slider_vie));
		// The preferences are asserted only after pause, stop and destroy have all run, so the
		// test does not tie the write to any one of those steps.
		controller.pause().stop().destroy();
		assertEquals(105, settings().getInt("vie_volume", 0));
		assertEquals(1, settings().getInt("abbr_dict", 0));
		assertEquals(1, settings().getInt("read_english", 0));

		// A new activity must show both the changed values and the untouched English speed of 150.
		TalvaroVoiceSettings again = Robolectric.buildActivity(TalvaroVoiceSettings.class).setup().get();
		assertEquals(105, progress(again, R.id.volume_slider_vie));
		assertEquals(150, progress(again, R.id.speed_slider_eng));
		assertTrue(checked(again, R.id.abbr_dict));
		assertTrue(checked(again, R.id.english_spelling));
	}

	@Test
	public void stepButtonsAndSlidersStayBetweenTenAndTwoHundred() {
		// One increase from 198 must stop at 200 rather than pass it, and a second press must
		// leave it at 200. One decrease from 12 must stop at 10.
		settings().edit().putInt("eng_pitch", 198).putInt("vie_speed", 12).commit();
		TalvaroVoiceSettings screen = Robolectric.buildActivity(TalvaroVoiceSettings.class).setup().get();
		screen.findViewById(R.id.talvaro_pitch_increase_eng).performClick();
		assertEquals(200, TalvaroVoiceSettings.getEngPitch());
		screen.findViewById(R.id.talvaro_pitch_increase_eng).performClick();
		assertEquals(200, progress(screen, R.id.pitch_slider_eng));
		screen.findViewById(R.id.talvaro_speed_decrease_vie).performClick();
		assertEquals(10, TalvaroVoiceSettings.getVieSpeed());
		assertEquals(10, progress(screen, R.id.speed_slider_vie));

		((SeekBar) screen.findViewById(R.id.volume_slider_eng)).setProgress(4);
		// A slider moved to 4, below the floor, must be pulled back up: both the getter and the
		// slider read 10 afterwards.
		assertEquals(10, TalvaroVoiceSettings.getEngVolume());
		assertEquals(10, progress(screen, R.id.volume_slider_eng));
	}

	@Test
	public void resetRestoresTheDefaults() {
		settings().edit().putInt("eng_speed", 50).putInt("vie_volume", 180).putInt("abbr_dict", 0)
				.putInt("read_english", 1).commit();
		TalvaroVoiceSettings screen = Robolectric.buildActivity(TalvaroVoiceSettings.class).setup().get();
		screen.findViewById(R.id.reset).performClick();
		int[] sliders = { R.id.speed_slider_eng, R.id.pitch_slider_eng, R.id.volume_slider_eng,
				R.id.speed_slider_vie, R.id.pitch_slider_vie, R.id.volume_slider_vie };
		for (int slider : sliders) {
			// Every slider returns to 100. The abbreviation dictionary is switched back on, and
			// English reading returns to mode 3, shown by the english_pico button.
			assertEquals(100, progress(screen, slider));
		}
		assertEquals(100, TalvaroVoiceSettings.getEngSpeed());
		assertEquals(100, TalvaroVoiceSettings.getVieVolume());
		assertTrue(TalvaroVoiceSettings.isAbbrDictEnabled());
		assertTrue(checked(screen, R.id.english_pico));
		assertEquals(3, TalvaroVoiceSettings.getReadEnglishMode());
	}
}
