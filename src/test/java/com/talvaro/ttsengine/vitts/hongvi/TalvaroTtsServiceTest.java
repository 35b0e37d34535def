/*
 * Binds the TTS service through its AIDL interface, as the framework does, and speaks utterances
 * using voice data copied from stubs/voicedata. The native library is replaced by a shadow that
 * records every word and every English text it receives. Utterance collects the callbacks and
 * releases its latch on success, stop or error. Each test waits for that end before checking the
 * recorded words, the audio size or the result. Tests that change settings in the
 * "talvaro_settings" preferences start a fresh service before speaking.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.speech.tts.ITextToSpeechCallback;
import android.speech.tts.ITextToSpeechService;
import android.speech.tts.TextToSpeech;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TalvaroTtsServiceTest.RecordingJNI.class)
public class TalvaroTtsServiceTest {

	/** Records what reaches the native library's word and English synthesis. */
	@Implements(clsTalvaroJNI.class)
	public static class RecordingJNI extends ShadowTalvaroJNI {
		/**
		 * The lists are synchronized because the shadow may be called on a thread other than the
		 * test thread that reads them.
		 */
		static final List<String> words = Collections.synchronizedList(new ArrayList<String>());
		static final List<String> english = Collections.synchronizedList(new ArrayList<String>());

		@Implementation
		protected static int nativeGenerateWordWaveMem(String word, byte[] buffer, int bufferSize,
				int speedPercent, int pitchPercent, int volumePercent, String phrase) {
			// The word passed to the native call has a suffix after its last dot. Cutting there
			// and decoding with TextProcessor.decodeRoman records the readable word, which is what
			// the tests compare.
			words.add(TextProcessor.decodeRoman(word.substring(0, word.lastIndexOf('.'))));
			// Returns the parent shadow's result unchanged, so recording does not alter synthesis.
			return ShadowTalvaroJNI.nativeGenerateWordWaveMem(word, buffer, bufferSize, speedPercent,
					pitchPercent, volumePercent, phrase);
		}

		@Implementation
		protected static int nativePicoPutText(String text) {
			english.add(text);
			return ShadowTalvaroJNI.nativePicoPutText(text);
		}
	}

	/**
	 * A client-side callback. done counts down once for success, stop or error, and end records
	 * which of the three happened. The sample rate and channel count are volatile because the
	 * callbacks may run off the test thread.
	 */
	static class Utterance extends ITextToSpeechCallback.Stub {
		final IBinder caller = new Binder();
		final CountDownLatch done = new CountDownLatch(1);
		final ByteArrayOutputStream audio = new ByteArrayOutputStream();
		volatile String end = "";
		volatile int sampleRate;
		volatile int channels;

		public void onStart(String id) {}
		public void onSuccess(String id) { end = "success"; done.countDown(); }
		public void onStop(String id, boolean started) { end = "stopped"; done.countDown(); }
		public void onError(String id, int code) { end = "error " + code; done.countDown(); }
		public void onBeginSynthesis(String id, int rate, int format, int count) { sampleRate = rate; channels = count; }
		/**
		 * Synchronized so that these writes and the size check in the stop test's override use the
		 * same lock.
		 */
		public synchronized void onAudioAvailable(String id, byte[] bytes) { audio.write(bytes, 0, bytes.length); }
		public void onRangeStart(String id, int start, int end, int frame) {}

		/** Asks the engine, as the TTS framework's client does, to speak text in Vietnamese. */
		int speak(ITextToSpeechService tts, String text) throws RemoteException {
			// Registers the callback under the same caller binder that speak here and stop in the
			// stop test pass to the service.
			tts.setCallback(caller, this);
			Bundle params = new Bundle();
			params.putString(TextToSpeech.Engine.KEY_PARAM_LANGUAGE, "vie");
			params.putString(TextToSpeech.Engine.KEY_PARAM_COUNTRY, "VNM");
			// QUEUE_ADD appends to whatever is already queued, under the utterance id "u1". The
			// returned status is compared with TextToSpeech.SUCCESS by the tests.
			return tts.speak(caller, text, TextToSpeech.QUEUE_ADD, params, "u1");
		}
	}

	private TalvaroTtsService service;
	private ITextToSpeechService tts;

	/**
	 * Copies every regular file under stubs/voicedata into VoiceInfo's base directory, keeping
	 * relative paths and replacing existing files. Each test therefore starts with the full voice
	 * data, even after an earlier test deleted north.talvaro.data.
	 */
	static void installVoice() throws Exception {
		Path from = Paths.get("stubs/voicedata");
		try (Stream<Path> files = Files.walk(from)) {
			// Files.walk returns a stream that must be closed, hence try-with-resources. The
			// method reference adapts it to an Iterable so Files.copy can throw its checked
			// IOException straight out of the loop.
			for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				Path to = Paths.get(VoiceInfo.getBaseDirectory(), from.relativize(p).toString());
				Files.createDirectories(to.getParent());
				Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	@Before
	public void setUp() throws Exception {
		installVoice();
		// The recorder lists are static, so they are cleared for each test; otherwise words from
		// an earlier test would leak into the joined strings compared below.
		RecordingJNI.words.clear();
		RecordingJNI.english.clear();
	}

	private void start() throws Exception {
		service = Robolectric.setupService(TalvaroTtsService.class);
		tts = ITextToSpeechService.Stub.asInterface(service.onBind(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE)));
	}

	private Utterance speak(String text) throws Exception {
		return speak(text, new Utterance());
	}

	private Utterance speak(String text, Utterance utterance) throws Exception {
		assertEquals(TextToSpeech.SUCCESS, utterance.speak(tts, text));
		// Waits up to 60 seconds for any end callback. Callers then read end to tell success, stop
		// and error apart.
		assertTrue(utterance.done.await(60, TimeUnit.SECONDS));
		return utterance;
	}

	private SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("talvaro_settings", 0);
	}

	@Test
	public void vietnameseIsAvailableAndLoadsOnlyWithTheVoiceInstalled() throws Exception {
		start();
		assertEquals(TextToSpeech.LANG_COUNTRY_AVAILABLE, tts.isLanguageAvailable("vie", "VNM", ""));
		assertEquals(TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE, tts.isLanguageAvailable("vie", "VNM", "north"));
		assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, tts.isLanguageAvailable("eng", "USA", ""));
		assertEquals(TextToSpeech.LANG_COUNTRY_AVAILABLE, tts.loadLanguage(new Binder(), "vie", "VNM", ""));
		assertEquals("success", speak("xin chào").end);
		assertEquals("VNM", settings().getString("country", null));
		assertEquals("vie", settings().getString("language", null));

		// Deleting the voice file and rescanning must turn both queries into LANG_NOT_SUPPORTED.
		// Speaking must then end with ERROR_SYNTHESIS, not hang until the latch times out.
		new File(VoiceInfo.getBaseDirectory(), "cg/vie/VNM/north.talvaro.data").delete();
		CheckVoiceData.scanVoiceData(service);
		assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, tts.isLanguageAvailable("vie", "VNM", ""));
		assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, tts.loadLanguage(new Binder(), "vie", "VNM", ""));
		assertEquals("error " + TextToSpeech.ERROR_SYNTHESIS, speak("xin chào").end);
	}

	@Test
	public void speaksTheNormalisedTextAndTheCustomDictionary() throws Exception {
		Path custom = Paths.get(Environment.getExternalStorageDirectory().getPath(), "talvaRo", "custom.txt");
		Files.createDirectories(custom.getParent());
		Files.write(custom, "talvaro, ta va rô\n".getBytes("UTF-8"));
		start();
		// One sentence covers a date, a time, a word from custom.txt, a number with a unit, "&"
		// and a percentage. The recorded words show that each was expanded before synthesis, and
		// that the punctuation produced no words of its own.
		Utterance utterance = speak("Ngày 2/9/1945 lúc 7h30, talvaro nặng 5kg & 20%.");
		assertEquals("success", utterance.end);
		assertEquals(16000, utterance.sampleRate);
		assertTrue(utterance.audio.size() > 16000);
		assertEquals("ngày hai tháng chín năm một nghìn chín trăm bốn mươi lăm lúc bảy giờ ba mươi phút "
				+ "ta va rô nặng năm ki lô gam và hai mươi phần trăm", String.join(" ", RecordingJNI.words));

		TalvaroTtsService.textProcessor = null; // as when the word list could not be read at creation
		assertEquals("error " + TextToSpeech.ERROR_SYNTHESIS, speak("xin chào").end);
	}

	@Test
	public void readsEnglishInTheThreeModes() throws Exception {
		// Modes 1 and 2 give two different Vietnamese readings of "computer". Mode 3 leaves only
		// "xin chào" among the Vietnamese words and sends the word to English synthesis. That is
		// why english holds exactly one entry after all three runs.
		String[] words = { "xin chào com pu te rờ", "xin chào cơm phiu tơ", "xin chào" };
		for (int mode = 1; mode <= 3; mode++) {
			settings().edit().putInt("read_english", mode).commit();
			RecordingJNI.words.clear();
			start();
			assertEquals("success", speak("xin chào computer").end);
			assertEquals(words[mode - 1], String.join(" ", RecordingJNI.words));
		}
		assertEquals(Collections.singletonList("computer"), RecordingJNI.english);
	}

	@Test
	public void englishSpeedSettingChangesTheLengthOfTheEnglishAudio() throws Exception {
		int[] audio = new int[2];
		for (int i = 0; i < 2; i++) {
			// eng_speed is 100, then 200. At double speed, the English audio must be shorter than
			// 70 percent of its length at normal speed.
			settings().edit().putInt("read_english", 3).putInt("eng_speed", 100 * (i + 1)).commit();
			start();
			audio[i] = speak("computer science and software engineering make the world better").audio.size();
		}
		assertTrue(audio[1] < 0.7 * audio[0]);
	}

	@Test
	public void abbreviationDictionarySettingSwitchesTheVoiceLexicon() throws Exception {
		String[] words = { "xin chào phây búc", "xin chào" };
		// Runs with abbr_dict 1 first, then 0. words[1 - abbrDict] picks the expected words, so
		// the abbreviation is expanded only while the dictionary is on.
		for (int abbrDict = 1; abbrDict >= 0; abbrDict--) {
			settings().edit().putInt("abbr_dict", abbrDict).commit();
			RecordingJNI.words.clear();
			start();
			assertEquals("success", speak("xin chào facebook").end);
			assertEquals(words[1 - abbrDict], String.join(" ", RecordingJNI.words));
		}
	}

	@Test
	public void stopEndsAnUtteranceWhileItIsSpoken() throws Exception {
		start();
		Utterance utterance = new Utterance() {
			@Override
			public synchronized void onAudioAvailable(String id, byte[] bytes) {
				// Calls stop on the first audio chunk only, and that chunk is still recorded. The
				// text holds 200 × 4 = 800 words, and fewer than 10 may reach the native call.
				if (audio.size() == 0) {
					try {
						tts.stop(caller);
					} catch (RemoteException e) {
						throw new AssertionError(e);
					}
				}
				super.onAudioAvailable(id, bytes);
			}
		};
		assertEquals("stopped", speak(String.join(", ", Collections.nCopies(200, "xin chào các bạn")), utterance).end);
		assertTrue(RecordingJNI.words.size() < 10);
	}

	@Test
	public void languagesUpdatedBroadcastTakesTheNewVoiceList() throws Exception {
		start();
		assertEquals(TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE, tts.isLanguageAvailable("vie", "VNM", "north"));
		new File(VoiceInfo.getBaseDirectory(), "cg/vie/VNM/north.talvaro.data").delete();
		CheckVoiceData.scanVoiceData(service);
		// The rescan alone leaves the running service's answer unchanged. The variant stays
		// available until the languages-updated broadcast is delivered and the main looper is
		// drained.
		assertEquals(TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE, tts.isLanguageAvailable("vie", "VNM", "north"));

		service.sendBroadcast(new Intent(TalvaroTtsService.languagesUpdatedAction));
		ShadowLooper.idleMainLooper();
		assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, tts.isLanguageAvailable("vie", "VNM", "north"));
	}
}
