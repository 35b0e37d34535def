/*
 * Shows and edits the speech settings: speed, pitch and volume for English and for Vietnamese,
 * whether the abbreviation dictionary is used, and how English words are read. The values live in
 * static fields, so engine code can read them through the static getters at any time; for example,
 * clsTalvaroJNI checks isAbbrDictEnabled and getReadEnglishMode. onCreate loads the stored values,
 * builds the screen and wires the sliders, step buttons, checkbox and reset button, all of which
 * write straight into the static fields. onStop writes every field back to shared preferences. The
 * sliders and buttons keep each percentage between 10 and 200.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;

public class TalvaroVoiceSettings extends Activity implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Static, so the value outlives this activity and is shared with the engine code. It stays on
	 * until loadPreferences or setAbbrDictAndReadMode replaces it.
	 */
	private static boolean abbrDictEnabled = true; // on
	
	// 1: english spelling, 2: vietnamese, 3: pico english
	private static int readEnglishMode = 3; // pico

	/**
	 * Speech percentages, where 100 means normal. They are written by the sliders, step buttons,
	 * resetDefaults, loadPreferences and setSliderValues, and read by the static getters.
	 */
	private static int vieSpeed = 100; // default
	private static int viePitch = 100; // default
	private static int vieVolume = 100; // default
	private static int engSpeed = 100; // default
	private static int engPitch = 100; // default
	private static int engVolume = 100; // default

	/**
	 * Localized texts read in onCreate and used to build the spoken descriptions of the sliders:
	 * label, number, percent text.
	 */
	private static String percentsLabel, speedEngLabel, pitchEngLabel, volumeEngLabel;
	private static String speedVieLabel, pitchVieLabel, volumeVieLabel;

	public static int getEngSpeed() {
		return engSpeed;
	}

	/**
	 * Lets other code set all six percentages at once. The values are stored as given, with no
	 * clamping to the 10 to 200 range.
	 */
	public static void setSliderValues(int voice_speed_eng, int voice_pitch_eng,
			int voice_volume_eng, int voice_speed_vie, int voice_pitch_vie, int voice_volume_vie) {
		engSpeed = voice_speed_eng;
		engPitch = voice_pitch_eng;
		engVolume = voice_volume_eng;
		vieSpeed = voice_speed_vie;
		viePitch = voice_pitch_vie;
		vieVolume = voice_volume_vie;
	}

	/**
	 * Sets both non-slider options from outside; the mode uses the same 1, 2, 3 codes as
	 * readEnglishMode.
	 */
	public static void setAbbrDictAndReadMode(boolean is_abbr_dict_enabled, int reading_english_mode) {
		abbrDictEnabled = is_abbr_dict_enabled;
		readEnglishMode = reading_english_mode;
	}
	
	public static int getEngPitch() {
		return engPitch;
	}

	public static int getEngVolume() {
		return engVolume;
	}

	public static int getVieSpeed() {
		return vieSpeed;
	}

	public static int getViePitch() {
		return viePitch;
	}

	public static int getVieVolume() {
		return vieVolume;
	}

	public static boolean isAbbrDictEnabled() {
		return abbrDictEnabled;
	}

	public static int getReadEnglishMode() {
		return readEnglishMode;
	}

	/**
	 * Each step button moves its value by 5 and clamps it; here a pitch of 12 becomes 7 and is
	 * raised to the floor of 10. When the value changes, setProgress makes the slider fire
	 * onProgressChanged, which stores the same value again and refreshes the description.
	 */
	private void decreaseEngPitch() {
		SeekBar s = findViewById(R.id.pitch_slider_eng);
		engPitch = engPitch - 5;

		// set bound
		if (engPitch < 10) {
			engPitch = 10;
		}
		s.setProgress(engPitch);
	}

	/**
	 * The upper bound comes from the slider, which onCreate sets to 200, so 198 becomes 203 and is
	 * cut to 200.
	 */
	private void increaseEngPitch() {
		SeekBar s = findViewById(R.id.pitch_slider_eng);
		engPitch = engPitch + 5;

		// set bound
		if (engPitch > s.getMax()) {
			engPitch = s.getMax();
		}
		s.setProgress(engPitch);
	}

	/**
	 * Uses the same 5-point step and floor of 10 as the pitch buttons, here on the English speed
	 * slider.
	 */
	private void decreaseEngSpeed() {
		SeekBar s = findViewById(R.id.speed_slider_eng);
		engSpeed = engSpeed - 5;

		// set bound
		if (engSpeed < 10) {
			engSpeed = 10;
		}
		s.setProgress(engSpeed);
	}

	private void increaseEngSpeed() {
		SeekBar s = findViewById(R.id.speed_slider_eng);
		engSpeed = engSpeed + 5;

		// set bound
		if (engSpeed > s.getMax()) {
			engSpeed = s.getMax();
		}
		s.setProgress(engSpeed);
	}

	private void decreaseEngVolume() {
		SeekBar s = findViewById(R.id.volume_slider_eng);
		engVolume = engVolume - 5;

		// set bound
		if (engVolume < 10) {
			engVolume = 10;
		}
		s.setProgress(engVolume);
	}

	private void increaseEngVolume() {
		SeekBar s = findViewById(R.id.volume_slider_eng);
		engVolume = engVolume + 5;

		// set bound
		if (engVolume > s.getMax()) {
			engVolume = s.getMax();
		}
		s.setProgress(engVolume);
	}

	private void decreaseViePitch() {
		SeekBar s = findViewById(R.id.pitch_slider_vie);
		viePitch = viePitch - 5;

		// set bound
		if (viePitch < 10) {
			viePitch = 10;
		}
		s.setProgress(viePitch);
	}

	private void increaseViePitch() {
		SeekBar s = findViewById(R.id.pitch_slider_vie);
		viePitch = viePitch + 5;

		// set bound
		if (viePitch > s.getMax()) {
			viePitch = s.getMax();
		}
		s.setProgress(viePitch);
	}

	private void decreaseVieSpeed() {
		SeekBar s = findViewById(R.id.speed_slider_vie);
		vieSpeed = vieSpeed - 5;

		// set bound
		if (vieSpeed < 10) {
			vieSpeed = 10;
		}
		s.setProgress(vieSpeed);
	}

	private void increaseVieSpeed() {
		SeekBar s = findViewById(R.id.speed_slider_vie);
		vieSpeed = vieSpeed + 5;

		// set bound
		if (vieSpeed > s.getMax()) {
			vieSpeed = s.getMax();
		}
		s.setProgress(vieSpeed);
	}

	private void decreaseVieVolume() {
		SeekBar s = findViewById(R.id.volume_slider_vie);
		vieVolume = vieVolume - 5;

		// set bound
		if (vieVolume < 10) {
			vieVolume = 10;
		}
		s.setProgress(vieVolume);
	}

	private void increaseVieVolume() {
		SeekBar s = findViewById(R.id.volume_slider_vie);
		vieVolume = vieVolume + 5;
		// set bound
		if (vieVolume > s.getMax()) {
			vieVolume = s.getMax();
		}
		s.setProgress(vieVolume);
	}

	/**
	 * Writes every setting under fixed keys in the private talvaro_settings file. loadPreferences
	 * must read the same keys for the values to survive a restart.
	 */
	private void savePreferences() {
		SharedPreferences settings = getSharedPreferences("talvaro_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("eng_speed", engSpeed);
		editor.putInt("eng_pitch", engPitch);
		editor.putInt("eng_volume", engVolume);
		editor.putInt("vie_speed", vieSpeed);
		editor.putInt("vie_pitch", viePitch);
		editor.putInt("vie_volume", vieVolume);
		// The flag is stored as an int, 1 for on and 0 for off, which loadPreferences turns back
		// into a boolean.
		if (abbrDictEnabled) {
			editor.putInt("abbr_dict", 1);
		} else {
			editor.putInt("abbr_dict", 0);
		}
		editor.putInt("read_english", readEnglishMode);
		// commit writes synchronously, so the values are on disk before onStop returns.
		editor.commit();
	}

	/**
	 * Fills the static fields from storage. A key that was never saved falls back to 100 for each
	 * percentage, the dictionary on and mode 3.
	 */
	private void loadPreferences() {
		SharedPreferences settings = getSharedPreferences("talvaro_settings", MODE_PRIVATE);
		engSpeed = settings.getInt("eng_speed", 100);
		engPitch = settings.getInt("eng_pitch", 100);
		engVolume = settings.getInt("eng_volume", 100);
		vieSpeed = settings.getInt("vie_speed", 100);
		viePitch = settings.getInt("vie_pitch", 100);
		vieVolume = settings.getInt("vie_volume", 100);
		// Any stored number other than 1 turns the dictionary off.
		int abbrDict = settings.getInt("abbr_dict", 1);
		if (abbrDict == 1) {
			abbrDictEnabled = true;
		} else {
			abbrDictEnabled = false;
		}
		readEnglishMode = settings.getInt("read_english", 3);
	}

	/**
	 * Restores the 100% defaults and pushes them to the six sliders. The dictionary is reset
	 * through its widget, so abbrDictEnabled changes through the checkbox listener when the box's
	 * state flips; checking a radio button fires no click, so the English mode is set here.
	 */
	private void resetDefaults() {

		// reset slider values
		engSpeed = 100; // default
		engPitch = 100; // default
		engVolume = 100; // default
		vieSpeed = 100; // default
		viePitch = 100; // default
		vieVolume = 100; // default

		// reset display values
		SeekBar s;
		s = findViewById(R.id.speed_slider_eng);
		s.setProgress(engSpeed);
		s = findViewById(R.id.pitch_slider_eng);
		s.setProgress(engPitch);
		s = findViewById(R.id.volume_slider_eng);
		s.setProgress(engVolume);
		s = findViewById(R.id.speed_slider_vie);
		s.setProgress(vieSpeed);
		s = findViewById(R.id.pitch_slider_vie);
		s.setProgress(viePitch);
		s = findViewById(R.id.volume_slider_vie);
		s.setProgress(vieVolume);

		// reset abbreviation dictionary and reading English mode
		CheckBox c = findViewById(R.id.abbr_dict);
		// Checking the box fires the listener set in onCreate, which stores true in
		// abbrDictEnabled if the box was unchecked.
		c.setChecked(true);
		RadioButton radioButton = findViewById(R.id.english_pico);
		radioButton.setChecked(true);
		readEnglishMode = 3; // pico
	}

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The labels are read first because the slider descriptions set below and in
		// onProgressChanged are built from them.
		Resources resources = getResources();
		speedEngLabel = resources.getString(R.string.talvaro_text_speed_slider_eng);
		pitchEngLabel = resources.getString(R.string.talvaro_text_pitch_slider_eng);
		volumeEngLabel = resources.getString(R.string.talvaro_text_volume_slider_eng);
		percentsLabel = resources.getString(R.string.talvaro_text_percents);
		speedVieLabel = resources.getString(R.string.talvaro_text_speed_slider_vie);
		pitchVieLabel = resources.getString(R.string.talvaro_text_pitch_slider_vie);
		volumeVieLabel = resources.getString(R.string.talvaro_text_volume_slider_vie);
		
		// The stored values must be in the fields before the widgets below are set from them.
		loadPreferences();

		// The layout has to be set before findViewById can return any of its views.
		setContentView(R.layout.talvaro_voice_settings);

		// display Abbreviation Dictionary setting, set listener
		CheckBox c = findViewById(R.id.abbr_dict);
		c.setChecked(abbrDictEnabled);
		// Keeps the static flag in step with the box, so the engine sees a change at once, before
		// onStop saves it.
		c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				abbrDictEnabled = isChecked;
			}
		});

		SeekBar s;
		s = findViewById(R.id.speed_slider_eng);
		// The maximum is raised to 200 before setProgress, because a slider with the default
		// maximum of 100 would cut a stored 150 down to 100.
		s.setMax(200);
		s.setProgress(engSpeed);
		// The listener is attached after the first setProgress, so loading does not run
		// onProgressChanged. The description stays the bare label until the slider first moves.
		s.setOnSeekBarChangeListener(this);
		s.setContentDescription(speedEngLabel);

		s = findViewById(R.id.pitch_slider_eng);
		s.setMax(200);
		s.setProgress(engPitch);
		s.setOnSeekBarChangeListener(this);
		s.setContentDescription(pitchEngLabel);

		s = findViewById(R.id.volume_slider_eng);
		s.setMax(200);
		s.setProgress(engVolume);
		s.setOnSeekBarChangeListener(this);
		s.setContentDescription(volumeEngLabel);

		s = findViewById(R.id.speed_slider_vie);
		s.setMax(200);
		s.setProgress(vieSpeed);
		s.setOnSeekBarChangeListener(this);
		s.setContentDescription(speedVieLabel);

		s = findViewById(R.id.pitch_slider_vie);
		s.setMax(200);
		s.setProgress(viePitch);
		s.setOnSeekBarChangeListener(this);
		s.setContentDescription(pitchVieLabel);

		s = findViewById(R.id.volume_slider_vie);
		s.setMax(200);
		s.setProgress(vieVolume);
		s.setOnSeekBarChangeListener(this);
		s.setContentDescription(volumeVieLabel);

		// Reset writes the defaults to the fields and sliders at once; onStop saves them with the
		// rest.
		Button b = findViewById(R.id.reset);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resetDefaults();
			}
		});

		Button b_eng;
		b_eng = findViewById(R.id.talvaro_pitch_decrease_eng);
		b_eng.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				decreaseEngPitch();
			}
		});
		b_eng = findViewById(R.id.talvaro_pitch_increase_eng);
		b_eng.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				increaseEngPitch();
			}
		});
		b_eng = findViewById(R.id.talvaro_volume_decrease_eng);
		b_eng.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				decreaseEngVolume();
			}
		});
		b_eng = findViewById(R.id.talvaro_volume_increase_eng);
		b_eng.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				increaseEngVolume();
			}
		});
		b_eng = findViewById(R.id.talvaro_speed_decrease_eng);
		b_eng.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				decreaseEngSpeed();
			}
		});
		b_eng = findViewById(R.id.talvaro_speed_increase_eng);
		b_eng.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				increaseEngSpeed();
			}
		});

		Button b_vie;
		b_vie = findViewById(R.id.talvaro_pitch_decrease_vie);
		b_vie.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				decreaseViePitch();
			}
		});
		b_vie = findViewById(R.id.talvaro_pitch_increase_vie);
		b_vie.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				increaseViePitch();
			}
		});
		b_vie = findViewById(R.id.talvaro_volume_decrease_vie);
		b_vie.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				decreaseVieVolume();
			}
		});
		b_vie = findViewById(R.id.talvaro_volume_increase_vie);
		b_vie.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				increaseVieVolume();
			}
		});
		b_vie = findViewById(R.id.talvaro_speed_decrease_vie);
		b_vie.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				decreaseVieSpeed();
			}
		});
		b_vie = findViewById(R.id.talvaro_speed_increase_vie);
		b_vie.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				increaseVieSpeed();
			}
		});

		// Shows the stored English mode. A value outside 1 to 3 leaves the radio buttons as the
		// layout has them.
		switch (readEnglishMode) {
		case 1:
			((RadioButton) findViewById(R.id.english_spelling)).setChecked(true);
			break;
		case 2:
			((RadioButton) findViewById(R.id.english_vietnamese)).setChecked(true);
			break;
		case 3:
			((RadioButton) findViewById(R.id.english_pico)).setChecked(true);
			break;
		}
	}

	/**
	 * One listener serves all six sliders and tells them apart by view id. Each branch copies the
	 * position into its field, raises anything below 10 to 10 and writes that back to the slider,
	 * then sets the spoken description. For example, progress 4 becomes 10 and is read as the
	 * label, 10 and the percent text.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		SeekBar s;

		switch (seekBar.getId()) {
		case R.id.pitch_slider_eng:
			s = findViewById(R.id.pitch_slider_eng);
			engPitch = progress;

			// no 0% value
			if (engPitch < 10) {
				engPitch = 10;
				// Setting progress here re-enters this method with 10. That call passes the check
				// and sets the description, then this outer call sets it again.
				s.setProgress(engPitch);
			}

			s.setContentDescription(pitchEngLabel + " " + engPitch + " " + percentsLabel);
			break;
		case R.id.speed_slider_eng:
			s = findViewById(R.id.speed_slider_eng);
			engSpeed = progress;

			// no 0% value
			if (engSpeed < 10) {
				engSpeed = 10;
				s.setProgress(engSpeed);
			}

			s.setContentDescription(speedEngLabel + " " + engSpeed + " " + percentsLabel);
			break;
		case R.id.volume_slider_eng:
			s = findViewById(R.id.volume_slider_eng);
			engVolume = progress;

			// no 0% value
			if (engVolume < 10) {
				engVolume = 10;
				s.setProgress(engVolume);
			}

			s.setContentDescription(volumeEngLabel + " " + engVolume + " " + percentsLabel);
			break;
		case R.id.pitch_slider_vie:
			s = findViewById(R.id.pitch_slider_vie);
			viePitch = progress;

			// no 0% value
			if (viePitch < 10) {
				viePitch = 10;
				s.setProgress(viePitch);
			}

			s.setContentDescription(pitchVieLabel + " " + viePitch + " " + percentsLabel);
			break;
		case R.id.speed_slider_vie:
			s = findViewById(R.id.speed_slider_vie);
			vieSpeed = progress;

			// no 0% value
			if (vieSpeed < 10) {
				vieSpeed = 10;
				s.setProgress(vieSpeed);
			}

			s.setContentDescription(speedVieLabel + " " + vieSpeed + " " + percentsLabel);
			break;
		case R.id.volume_slider_vie:
			s = findViewById(R.id.volume_slider_vie);
			vieVolume = progress;

			// no 0% value
			if (vieVolume < 10) {
				vieVolume = 10;
				s.setProgress(vieVolume);
			}

			s.setContentDescription(volumeVieLabel + " " + vieVolume + " " + percentsLabel);
			break;
		}
	}

	/**
	 * Required by the listener interface. Values are taken in onProgressChanged, so nothing
	 * happens when a drag starts or stops.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Maps the clicked radio button's id to mode 1, 2 or 3. A click that leaves the button
	 * unchecked, or an unknown id, keeps the current mode.
	 */
	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Check which radio button was clicked
		switch (view.getId()) {
		case R.id.english_spelling:
			if (checked) {
				readEnglishMode = 1; // spell
			}
			break;
		case R.id.english_vietnamese:
			if (checked) {
				readEnglishMode = 2; // vietnamese
			}
			break;
		case R.id.english_pico:
			if (checked) {
				readEnglishMode = 3; // pico
			}
			break;
		}
	}

	/**
	 * Saving in onStop covers every way the screen is left, after any reset, slider or step-button
	 * change.
	 */
	public void onStop() {
		// save settings
		savePreferences();
		super.onStop();
	}
}
