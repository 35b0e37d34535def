/*
 * Starts the app under Robolectric the way Android does: installs the stand-in voice data, opens
 * the launcher activity and prints its tiles, then binds the TTS engine as the TTS framework does,
 * speaks a text and writes the audio the framework plays to a WAV file. Run it with the README's
 * start command (Maven profile "start"); the text comes from -Dtext, else the app's sample text.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import android.content.Intent;
import android.speech.tts.ITextToSpeechService;
import android.speech.tts.TextToSpeech;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TalvaroTtsServiceTest.installVoice();

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		TalvaroManager dashboard = Robolectric.buildActivity(TalvaroManager.class, launcher).setup().get();
		GridView grid = dashboard.findViewById(R.id.dashboard_grid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView label = grid.getChildAt(i).findViewById(R.id.dashboard_icon_text);
			System.out.println("Tile " + (i + 1) + ": " + label.getText());
		}

		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, audio, format) -> {
			synchronized (played) {
				played.write(audio, 0, audio.length);
			}
		});
		TalvaroTtsService service = Robolectric.setupService(TalvaroTtsService.class);
		ITextToSpeechService tts = ITextToSpeechService.Stub.asInterface(
				service.onBind(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE)));
		TalvaroTtsServiceTest.Utterance utterance = new TalvaroTtsServiceTest.Utterance();
		String text = System.getProperty("text", dashboard.getString(R.string.vie_sample));
		System.out.println("Speaking: " + text);
		utterance.speak(tts, text);
		if (!utterance.done.await(120, TimeUnit.SECONDS) || !utterance.end.equals("success")) {
			throw new IllegalStateException("Speech did not finish: " + utterance.end);
		}

		byte[] pcm;
		synchronized (played) {
			pcm = played.toByteArray();
		}
		File wav = new File(System.getProperty("wav", "target/speech.wav")).getAbsoluteFile();
		writeWav(wav, pcm, utterance.sampleRate, utterance.channels);
		System.out.println(String.format("Wrote %s: %.2f s of audio", wav, pcm.length / (2.0 * utterance.channels * utterance.sampleRate)));
	}

	/** 16-bit little-endian PCM, written by the JDK's WAV writer as the stand-in's sonic step does. */
	private static void writeWav(File file, byte[] pcm, int sampleRate, int channels) throws Exception {
		AudioFormat format = new AudioFormat(sampleRate, 16, channels, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format,
				pcm.length / format.getFrameSize()), AudioFileFormat.Type.WAVE, file);
	}
}
