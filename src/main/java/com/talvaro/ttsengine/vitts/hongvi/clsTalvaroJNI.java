/*
 * Java entry points to the native talvaro library, which is loaded once when the class is first
 * used. Most methods pass their arguments straight to a private native method and return its int
 * result, while loadVoice and checkVoice turn a native 0 into true. The pronunciation lookups
 * consult the static settings in TalvaroVoiceSettings first and return an empty string in place of
 * null.
 */
package com.talvaro.ttsengine.vitts.hongvi;

public class clsTalvaroJNI {

	static {
		// Runs once, on first use of the class; if the library cannot be loaded, class
		// initialization fails and none of these methods can be called.
		System.loadLibrary("talvaro");
	}

	public static int picoPutText(String str) {
		return nativePicoPutText(str);
	}

	public static int picoPutNextText() {
		return nativePicoPutNextText();
	}

	public static int picoInitialize(String sgFilePath, String taFilePath, byte[] buffer, int bufferSize) {
		return nativePicoInitialize(sgFilePath, taFilePath, buffer, bufferSize);
	}

	public static int generateWordWaveMem(String word, byte[] buffer, int bufferSize, int speedPercent,
			int pitchPercent, int volumePercent,
			String phrase) {
		return nativeGenerateWordWaveMem(word, buffer, bufferSize, speedPercent, pitchPercent, volumePercent,
				phrase);
	}

	public static int picoGetData(byte[] buffer, int bufferSize) {
		return nativePicoGetData(buffer, bufferSize);
	}

	public static int runSonic(byte[] buffer, int byteCount, int capacity, int speedPercent, int pitchPercent,
			int volumePercent, int sampleRate, int numChannels) {
		return nativeRunSonic(buffer, byteCount, capacity, speedPercent, pitchPercent, volumePercent, sampleRate,
				numChannels);
	}

	private static native int nativePicoPutText(String str);

	private static native int nativePicoPutNextText();

	private static native int nativePicoInitialize(String sgFilePath, String taFilePath, byte[] buffer, int bufferSize);

	private static native int nativeGenerateWordWaveMem(String word, byte[] buffer, int bufferSize,
			int speedPercent, int pitchPercent, int volumePercent, String phrase);

	private static native int nativePicoGetData(byte[] buffer, int bufferSize);

	private static native int nativeRunSonic(byte[] buffer, int byteCount, int capacity, int speedPercent,
			int pitchPercent, int volumePercent, int sampleRate, int numChannels);

	public static boolean loadVoice(String aFilePath) {
		return (nativeLoadVoice(aFilePath) == 0);
	}

	private static native int nativeLoadVoice(String filePath);

	public static int picoGetLastStatus() {
		return nativePicoGetLastStatus();
	}

	private static native int nativePicoGetLastStatus();

	public static boolean checkVoice(String aFilePath) {
		return (nativeCheckVoice(aFilePath) == 0);
	}

	private static native int nativeCheckVoice(String filePath);

	public static int picoDestroy() {
		return nativePicoDestroy();
	}

	private static native int nativePicoDestroy();

	/**
	 * Returns an empty string without calling native code when the abbreviation dictionary is off.
	 * A null from native code also becomes empty, so empty means no entry either way.
	 */
	public static String getForeignPronum(String mWord) {
		if (TalvaroVoiceSettings.isAbbrDictEnabled() == false) {
			return "";
		}
		String mPronum = nativeGetForeignPronum(mWord);
		if (mPronum == null) {
			mPronum = "";
		}
		return mPronum;
	}

	private static native String nativeGetForeignPronum(String word);

	/**
	 * Only English mode 2 uses native pronunciations; in any other mode the result is always
	 * empty.
	 */
	public static String getEnPronum(String mWord) {
		if (TalvaroVoiceSettings.getReadEnglishMode() != 2) {
			return "";
		}
		String mPronum = nativeGetEnPronum(mWord);
		if (mPronum == null) {
			mPronum = "";
		}
		return mPronum;
	}

	/**
	 * Unlike getEnPronum, this ignores the reading mode, so it can be true while getEnPronum
	 * returns empty.
	 */
	public static boolean hasEnPronum(String mWord) {
		// pronunciation from native code => true; null => false
		return nativeGetEnPronum(mWord) != null;
	}

	private static native String nativeGetEnPronum(String word);

}
