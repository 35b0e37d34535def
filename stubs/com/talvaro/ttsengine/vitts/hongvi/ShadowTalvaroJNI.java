/*
 * Stand-in for the native speech library "talvaro" behind clsTalvaroJNI, which can't be had here.
 * It is a Robolectric shadow, named in robolectric.properties, that replaces the library's loading
 * and each of its natives, so that the app's own clsTalvaroJNI runs unchanged under Robolectric.
 * It is no speech synthesiser: a word or an English text becomes a plain tone whose length, pitch
 * and loudness follow the input. English pronunciations come from Debian's festlex-cmu dictionary.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;

@Implements(clsTalvaroJNI.class)
public class ShadowTalvaroJNI {

	static final String CMU_DICT = "/usr/share/festival/dicts/cmu/cmudict-0.4.out";
	private static final int SAMPLE_RATE = 16000;
	private static final int PICO_MORE_DATA = 201;
	private static final int PICO_DONE = 200;

	private static String loadedVoice = null;
	private static HashMap<String, String> cmuDict = null;

	private static String[] picoPieces = new String[0];
	private static int picoPiece;
	private static byte[] picoAudio = new byte[0];
	private static int picoOffset;
	private static int picoStatus = PICO_DONE;

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static int nativeCheckVoice(String filePath) {
		File file = new File(filePath);
		return (file.isFile() && file.length() > 0) ? 0 : -1;
	}

	@Implementation
	protected static int nativeLoadVoice(String filePath) {
		if (nativeCheckVoice(filePath) != 0) {
			return -1;
		}
		loadedVoice = filePath;
		return 0;
	}

	/** word is the roman-coded syllable with its position after a dot, e.g. "xin.2". */
	@Implementation
	protected static int nativeGenerateWordWaveMem(String word, byte[] buffer, int bufferSize,
			int speedPercent, int pitchPercent, int volumePercent, String phrase) {
		if (loadedVoice == null) {
			return 0;
		}
		String syllable = word.contains(".") ? word.substring(0, word.lastIndexOf('.')) : word;
		return tone(buffer, bufferSize, (80 + 25 * syllable.length()) * 100 / Math.max(speedPercent, 1),
				120.0 * pitchPercent / 100, 60 * volumePercent);
	}

	@Implementation
	protected static int nativeRunSonic(byte[] samples, int nSamples, int samplesPerSecond, int bitsPerSample,
			int nChannels, int speedPercent, int volumePercent, int pitchPercent) {
		return nSamples;
	}

	@Implementation
	protected static int nativePicoInitialize(String dataFile, String cachePath, byte[] buffer, int bufferSize) {
		return 0;
	}

	/** The text is spoken a word at a time: each word is one piece of audio. */
	@Implementation
	protected static int nativePicoPutText(String text) {
		if (text == null || text.trim().isEmpty()) {
			return -1;
		}
		picoPieces = text.trim().split("\\s+");
		picoPiece = 0;
		startPicoPiece();
		return 0;
	}

	@Implementation
	protected static int nativePicoPutNextText() {
		if (picoPiece + 1 >= picoPieces.length) {
			picoStatus = PICO_DONE;
			return -1;
		}
		picoPiece++;
		startPicoPiece();
		return 0;
	}

	@Implementation
	protected static int nativePicoGetData(byte[] buffer, int bufferSize) {
		int count = Math.min(bufferSize, picoAudio.length - picoOffset);
		System.arraycopy(picoAudio, picoOffset, buffer, 0, count);
		picoOffset += count;
		picoStatus = (picoOffset < picoAudio.length) ? PICO_MORE_DATA : PICO_DONE;
		return count;
	}

	@Implementation
	protected static int nativePicoGetLastStatus() {
		return picoStatus;
	}

	@Implementation
	protected static int nativePicoDestroy() {
		picoPieces = new String[0];
		picoAudio = new byte[0];
		picoStatus = PICO_DONE;
		return 0;
	}

	@Implementation
	protected static String nativeGetForeignPronum(String word) {
		return null;
	}

	/** The word's CMU phones, space-separated and without stress numbers; null when it isn't listed. */
	@Implementation
	protected static synchronized String nativeGetEnPronum(String word) {
		if (cmuDict == null) {
			cmuDict = readCmuDict();
		}
		return cmuDict.get(word);
	}

	private static void startPicoPiece() {
		String piece = picoPieces[picoPiece];
		byte[] audio = new byte[2 * SAMPLE_RATE];
		picoAudio = Arrays.copyOf(audio, tone(audio, audio.length, 60 + 30 * piece.length(), 200.0, 6000));
		picoOffset = 0;
		picoStatus = PICO_MORE_DATA;
	}

	/** Writes a 16-bit mono sine tone at 16 kHz into buffer and returns its byte count. */
	private static int tone(byte[] buffer, int bufferSize, int millis, double hz, int amplitude) {
		int samples = Math.min(SAMPLE_RATE * millis / 1000, bufferSize / 2);
		int peak = Math.min(amplitude, Short.MAX_VALUE);
		for (int i = 0; i < samples; i++) {
			short sample = (short) (peak * Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE));
			buffer[2 * i] = (byte) sample;
			buffer[2 * i + 1] = (byte) (sample >> 8);
		}
		return 2 * samples;
	}

	/** Lines look like ("hello" nil (((hh ax) 0) ((l ow) 1))); the first entry of a word is kept. */
	private static HashMap<String, String> readCmuDict() {
		HashMap<String, String> dict = new HashMap<String, String>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(CMU_DICT), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				int wordEnd = line.indexOf('"', 2);
				int phonesStart = line.indexOf("(((");
				if (!line.startsWith("(\"") || wordEnd < 0 || phonesStart < 0) {
					continue;
				}
				String phones = line.substring(phonesStart).replaceAll("[()]", " ").replaceAll("\\b\\d+\\b", " ");
				dict.putIfAbsent(line.substring(2, wordEnd), phones.trim().replaceAll("\\s+", " "));
			}
		} catch (IOException e) {
			throw new IllegalStateException("festlex-cmu's dictionary can't be read: " + CMU_DICT, e);
		}
		return dict;
	}
}
