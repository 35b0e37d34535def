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

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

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

	/** A RIFF header for 16-bit PCM, then the samples. */
	private static void writeWav(File file, byte[] pcm, int sampleRate, int channels) throws Exception {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.writeBytes("RIFF");
			out.writeInt(Integer.reverseBytes(36 + pcm.length));
			out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) channels));
			out.writeInt(Integer.reverseBytes(sampleRate));
			out.writeInt(Integer.reverseBytes(sampleRate * channels * 2));
			out.writeShort(Short.reverseBytes((short) (channels * 2)));
			out.writeShort(Short.reverseBytes((short) 16));
			out.writeBytes("data");
			out.writeInt(Integer.reverseBytes(pcm.length));
			out.write(pcm);
		}
	}
}
