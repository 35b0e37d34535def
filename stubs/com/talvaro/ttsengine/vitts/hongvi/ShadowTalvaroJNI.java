/*
 * Stand-in for the native speech library "talvaro" behind clsTalvaroJNI, which can't be had here.
 * It is a Robolectric shadow, named in robolectric.properties, that replaces the library's loading
 * and each of its natives, so that the app's own clsTalvaroJNI runs unchanged under Robolectric.
 * It is no speech synthesiser: a word or an English text becomes a plain tone whose length, pitch
 * and loudness follow the input. English pronunciations come from Debian's festlex-cmu dictionary,
 * speed, pitch and volume changes from Debian's sonic, and the abbreviation and foreign-word lexicon
 * from the word<TAB>reading lines after the header line of the loaded voice's data file.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

@Implements(clsTalvaroJNI.class)
public class ShadowTalvaroJNI {

	static final String CMU_DICT = "/usr/share/festival/dicts/cmu/cmudict-0.4.out";
	static final String SONIC = "/usr/bin/sonic";
	private static final int SAMPLE_RATE = 16000;
	private static final int PICO_MORE_DATA = 201;
	private static final int PICO_DONE = 200;

	private static String loadedVoice = null;
	private static HashMap<String, String> cmuDict = null;
	private static HashMap<String, String> foreignLexicon = null;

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
		HashMap<String, String> lexicon = new HashMap<String, String>();
		try {
			List<String> lines = Files.readAllLines(new File(filePath).toPath());
			for (String line : lines.subList(1, lines.size())) {
				String[] entry = line.split("\t");
				if (entry.length == 2) {
					lexicon.put(TextProcessor.encodeRoman(entry[0]), TextProcessor.encodeRoman(entry[1]));
				}
			}
		} catch (IOException e) {
			// data that isn't text holds no lexicon
		}
		loadedVoice = filePath;
		foreignLexicon = lexicon;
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

	/**
	 * The arguments come in the order TalvaroTtsService.synthesizeSentence passes them to
	 * clsTalvaroJNI.runSonic: 16-bit PCM in buffer (in and out), its byte count and capacity, speed,
	 * pitch and volume in percent, sample rate and channel count. sonic changes a WAV copy.
	 */
	@Implementation
	protected static int nativeRunSonic(byte[] buffer, int byteCount, int capacity, int speedPercent,
			int pitchPercent, int volumePercent, int sampleRate, int channels) {
		try {
			Path folder = Files.createTempDirectory("sonic");
			File in = folder.resolve("in.wav").toFile();
			File out = folder.resolve("out.wav").toFile();
			AudioFormat format = new AudioFormat(sampleRate, 16, channels, true, false);
			AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(buffer, 0, byteCount), format,
					byteCount / format.getFrameSize()), AudioFileFormat.Type.WAVE, in);
			Process sonic = new ProcessBuilder(SONIC, "-s", factor(speedPercent), "-p", factor(pitchPercent),
					"-v", factor(volumePercent), in.getPath(), out.getPath()).inheritIO().start();
			if (sonic.waitFor() != 0) {
				throw new IOException("sonic exited with " + sonic.exitValue());
			}
			byte[] samples;
			try (AudioInputStream changed = AudioSystem.getAudioInputStream(out)) {
				samples = changed.readAllBytes();
			}
			in.delete();
			out.delete();
			folder.toFile().delete();
			int count = Math.min(samples.length, capacity);
			System.arraycopy(samples, 0, buffer, 0, count);
			return count;
		} catch (Exception e) {
			throw new IllegalStateException("Debian's sonic can't change the audio: " + SONIC, e);
		}
	}

	private static String factor(int percent) {
		return String.valueOf(percent / 100.0);
	}

	@Implementation
	protected static int nativePicoInitialize(String sgFilePath, String taFilePath, byte[] buffer, int bufferSize) {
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

	/** word and its reading are in TextProcessor's roman code; null when no voice holds the word. */
	@Implementation
	protected static String nativeGetForeignPronum(String word) {
		return (foreignLexicon == null) ? null : foreignLexicon.get(word);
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
