/*
 * Android text-to-speech engine service that speaks Vietnamese text word by word through native
 * calls on clsTalvaroJNI, and English segments through a Pico engine whose output is re-timed by
 * runSonic. onCreate loads the voice list, the text processor, the stored voice and the slider
 * settings, then initializes Pico, and a broadcast refreshes the voice list later. Each request
 * first picks a voice through onLoadLanguage. speakText then splits the text into lines,
 * sentences, phrases and words and streams 16-bit PCM to the callback, with silences in between. A
 * volatile stopped flag, set by onStop or by a failed callback write, ends every loop, and static
 * fields such as the voice list, sample rate, channel count, rate and pitch are shared by all
 * these methods.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.os.Build;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeechService;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;

public class TalvaroTtsService extends TextToSpeechService {

  /**
   * Shared voice list that the availability checks, voice loading and synthesis all read;
   * onCreate, the broadcast receiver and onIsLanguageAvailable replace it as a whole, and
   * currentVoiceIndex points into it by position.
   */
  private static ArrayList<VoiceInfo> availableVoices = null;
  /**
   * onStop can run while onSynthesizeText is busy, and volatile makes its write visible to the
   * synthesis loops, which poll this flag between lines, sentences, phrases, words and write
   * chunks.
   */
  private volatile boolean stopped = false;
  
  /**
   * Broadcast action the languagesReceiver listens for, so an update elsewhere makes the service
   * re-read the voice list.
   */
  public static String languagesUpdatedAction = "com.talvaro.ttsengine.vitts.hongvi.LANGUAGES_UPDATED";
  /**
   * Current language triple reported by onGetLanguage; it is read from preferences at onCreate,
   * and onLoadLanguage updates country and variant once a voice loads.
   */
  private static String country = "VNM";
  private static String language = "vie";
  private static String variant = "";
  
  /**
   * Format of the loaded voice, passed to callback.start and used to size silences and the Pico
   * flush threshold; 16000 Hz mono until a voice is loaded.
   */
  private static double sampleRate = 16000;
  private static int channelCount = 1;
  /**
   * Per-request percentages where 100 is neutral; they are multiplied by the English or Vietnamese
   * slider percentages before reaching the native engine.
   */
  private static int speechRate = 100;
  private static int pitch = 100;
  private static int volume = 100;

  /**
   * Index into availableVoices of the loaded voice, or -1 when none is loaded, in which case
   * onSynthesizeText ends the request with an error.
   */
  private int currentVoiceIndex = -1;
  public static TextProcessor textProcessor;

  /**
   * 3072 * 1024 = 3145728 bytes, given to picoInitialize together with workBuffer.
   */
  private static final int pcmBufferSize = 3072 * 1024;

  public static byte[] workBuffer = new byte[pcmBufferSize];
  /**
   * Native output buffer of 100000 bytes, shared by synthesizeWord and synthesizeSentence, which
   * only run inside the synchronized onSynthesizeText; synthesizeSentence also collects raw Pico
   * data here before runSonic rewrites it.
   */
  private final int bufferSize = 100000;
  private byte[] outputBuffer = new byte[bufferSize];


     /**
      * Prepares a Vietnamese segment for speakPhrase: NFC composition first, so that precomposed
      * and combining forms reach normalizeText alike; textProcessor must be non-null, which
      * onSynthesizeText checks before speakText runs.
      */
     private String translateText(String orgText) {
      VoiceLog.logInfo("orgText: " + orgText);
      orgText = Normalizer.normalize(orgText, Normalizer.Form.NFC);
      String afterText = textProcessor.normalizeText(orgText);
      VoiceLog.logInfo("afterText: " + afterText);
      return afterText;
    }


  @Override // from TextToSpeechService
  public void onCreate() {
    super.onCreate();

    //Init data first
    availableVoices = CheckVoiceData.getAvailableVoices(getApplicationContext());
    if ( availableVoices == null ) {
    	VoiceLog.logInfo("onCreate:  mAvailableVoices is null");
    } else {
    	VoiceLog.logInfo("onCreate:  mAvailableVoices: " + availableVoices.size());
    }

    // The IOException is caught so that the service still starts without a text processor.
    try {
      textProcessor = new TextProcessor(this);
    } catch (IOException e) {
      e.printStackTrace();
    }

    // The stored language triple must be in place before onGetLanguage is asked, and the slider
    // and read-mode values must be in TalvaroVoiceSettings before any synthesis reads them.
    loadCurrentVoice();
	loadVoiceSettings();

    IntentFilter filter = new IntentFilter(languagesUpdatedAction);
    // Unregistered again in onDestroy.
    registerReceiver(languagesReceiver, filter);
	
	// initPico runs after the voice and settings are loaded. A failed TextProcessor constructor
	// leaves textProcessor null, and onSynthesizeText then ends each request with an error.
	initPico();
  }

    @Override
    public void onDestroy() {
    	// Frees the Pico engine that initPico set up.
    	clsTalvaroJNI.picoDestroy();
        unregisterReceiver(languagesReceiver);
        super.onDestroy();
    }
    
    private final BroadcastReceiver languagesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          VoiceLog.logInfo("BROADCAST_LANGUAGES_UPDATED");
          // currentVoiceIndex is kept, so it now indexes the new list; onLoadLanguage checks
          // language, dialect and speaker again before it trusts that index.
          availableVoices = CheckVoiceData.getAvailableVoices(getApplicationContext());
        }
      };

  @Override // from TextToSpeechService
  protected String[] onGetLanguage() {
  	VoiceLog.logInfo("onGetLanguage");
    return new String[] { language, country, variant };
  }

  @Override // from TextToSpeechService
  protected int onIsLanguageAvailable(String lang, String country, String variant) {
    VoiceLog.logInfo("1) onIsLanguageAvailable: " + lang + " " + country + " " + variant);
    boolean bRefresh = false; boolean bFound = false;
    // The list is fetched again when it is missing or empty; bRefresh records this so that the
    // second exact pass below skips another fetch. Exceptions from the fetch are swallowed.
    try{
    	if (availableVoices == null) { availableVoices = CheckVoiceData.getAvailableVoices(getApplicationContext()); bRefresh = true; }
		else if (availableVoices.size() == 0) { availableVoices = CheckVoiceData.getAvailableVoices(getApplicationContext()); bRefresh = true; }
    } catch (Exception ex){}

    for (int i = 0; i < availableVoices.size(); ++i) {
        if (availableVoices.get(i).isAvailable() ) { bFound = true; break; }
    }
    // When no voice is marked available, the voice data is scanned again and the list re-read
    // before matching.
    if (!bFound){
        CheckVoiceData.scanVoiceData(this);
        availableVoices = CheckVoiceData.getAvailableVoices(getApplicationContext());
        bRefresh = true;
    }

    for (int i = 0; i < availableVoices.size(); ++i) {
      VoiceLog.logInfo("onIsLanguageAvailable: " + availableVoices.get(i).getSpeaker() + " " + availableVoices.get(i).isAvailable());
      // The variant "is_talvaro_available" matches any speaker as long as language and country
      // match.
      if (availableVoices.get(i).isAvailable() && lang.equals(availableVoices.get(i).getLanguage()) && country.equals(availableVoices.get(i).getDialect()) && (variant.equals(availableVoices.get(i).getSpeaker()) || variant.equals("is_talvaro_available"))) {
        VoiceLog.logInfo("onIsLanguageAvailable: LANG_COUNTRY_VAR_AVAILABLE");
        return TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE;
      }
    }

    // A second exact pass on a freshly read list, skipped when the list was already refreshed
    // above or when the variant is "DEFAULT_VARIANT".
    if (!bRefresh && !variant.equals("DEFAULT_VARIANT") ){
        availableVoices = CheckVoiceData.getAvailableVoices(getApplicationContext());
        for (int i = 0; i < availableVoices.size(); ++i) {
            if (availableVoices.get(i).isAvailable() && lang.equals(availableVoices.get(i).getLanguage()) && country.equals(availableVoices.get(i).getDialect()) && (variant.equals(availableVoices.get(i).getSpeaker()) || variant.equals("is_talvaro_available"))) {
                VoiceLog.logInfo("onIsLanguageAvailable: LANG_COUNTRY_VAR_AVAILABLE");
                return TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE;
            }
        }
    }

    // No exact match: any available voice with the same language and dialect is enough.
    for (int i = 0; i < availableVoices.size(); ++i) {
      if (availableVoices.get(i).isAvailable() && lang.equals(availableVoices.get(i).getLanguage()) && country.equals(availableVoices.get(i).getDialect())) {
        VoiceLog.logInfo("onIsLanguageAvailable: LANG_COUNTRY_AVAILABLE");
        return TextToSpeech.LANG_COUNTRY_AVAILABLE;
      }
    }

    for (int i = 0; i < availableVoices.size(); ++i) {
      if (availableVoices.get(i).isAvailable() && lang.equals(availableVoices.get(i).getLanguage())) {
        VoiceLog.logInfo("onIsLanguageAvailable: LANG_AVAILABLE");
        return TextToSpeech.LANG_AVAILABLE;
      }
    }

    VoiceLog.logInfo("onIsLanguageAvailable: LANG_NOT_SUPPORTED");
    return TextToSpeech.LANG_NOT_SUPPORTED;
  }

  @Override // from TextToSpeechService
  protected synchronized int onLoadLanguage(String lang, String country, String variant) {
    VoiceLog.logInfo("onLoadLanguage " + lang + ":" + country + ":" + variant);
    int availability = onIsLanguageAvailable(lang, country, variant);
    if (availability == TextToSpeech.LANG_NOT_SUPPORTED) {
      return availability;
    }
    // The parameters are widened to the level that matched. For example, ("vie", "USA", "") gives
    // LANG_AVAILABLE, country becomes "VNM", and the search below takes the first VNM voice whose
    // file loads. An empty variant matches any speaker.
    if (availability == TextToSpeech.LANG_AVAILABLE) {
      country = "VNM";
    }
    if (availability == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
      variant = "";
    }

    // Fast path: when the current voice still fits the request, its file is loaded again and the
    // method returns without saving the settings.
    int i = currentVoiceIndex;
    if ((i >= 0) && (i < availableVoices.size()) && availableVoices.get(i).isAvailable() && lang.equals(availableVoices.get(i).getLanguage()) && country.equals(availableVoices.get(i).getDialect()) && (variant.equals(availableVoices.get(i).getSpeaker()) || variant.equals(""))) {
      String filePath = availableVoices.get(i).getFilePath();
      VoiceLog.logInfo("Loading " + filePath);
      if (clsTalvaroJNI.loadVoice(filePath)) {
        sampleRate = availableVoices.get(i).getSampleRate();
        channelCount = availableVoices.get(i).getChannelCount();
        return availability;
      }
    }

    // Otherwise the first matching voice whose file loads becomes current and is saved. If none
    // loads, the index stays -1 even though an availability level is returned, and
    // onSynthesizeText then reports an error.
    currentVoiceIndex = -1;
    for (int j = 0; j < availableVoices.size(); ++j) {
      if (lang.equals(availableVoices.get(j).getLanguage()) && country.equals(availableVoices.get(j).getDialect()) && availableVoices.get(j).isAvailable() && (variant.equals(availableVoices.get(j).getSpeaker()) || variant.equals(""))) {
        String filePath = availableVoices.get(j).getFilePath();
        VoiceLog.logInfo("Loading " + filePath);
        if (clsTalvaroJNI.loadVoice(filePath)) {
          TalvaroTtsService.country = country;
          TalvaroTtsService.variant = variant;
          sampleRate = availableVoices.get(j).getSampleRate();
          channelCount = availableVoices.get(j).getChannelCount();
          currentVoiceIndex = j;
          saveCurrentVoice();
          return availability;
        }
      }
    }
    return availability;
  }

  @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed.
		return Service.START_STICKY;
	}

  @Override // from TextToSpeechService
  protected void onStop() {
    // Cleared again at the start of each onSynthesizeText call.
    stopped = true;
  }

    
    
  @Override // from TextToSpeechService
  protected synchronized void onSynthesizeText(SynthesisRequest request, SynthesisCallback callback) {

    // The request rate is raised by 5 percent, so 100 becomes 105; this value also shortens the
    // silences in playSilence.
    speechRate = (int) (request.getSpeechRate() * 1.05);
    pitch = request.getPitch();

    volume = 100;

    // Checks run in order: language support, a loaded voice index still inside the list, then the
    // text processor; each failure ends with error() and then done().
    if (onLoadLanguage(request.getLanguage(), request.getCountry(), request.getVariant()) == TextToSpeech.LANG_NOT_SUPPORTED) {
      callback.error(); 
    } else if (currentVoiceIndex == -1 || currentVoiceIndex >= availableVoices.size()) {
      callback.error(); 
    } else if (textProcessor == null) {
      callback.error();
    } else {

      stopped = false;
      // sampleRate and channelCount come from the voice loaded just above.
      if (callback.start((int) sampleRate, AudioFormat.ENCODING_PCM_16BIT, channelCount) != 0) {
        callback.error();
      }
      else {
        
        // getCharSequenceText exists from API 21 (Lollipop); earlier releases only offer getText.
        String text = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? request.getText() : request.getCharSequenceText().toString();

          speakText(text, callback);
        }
      }
      // done() ends every request, an error too, so the caller is told how it ended.
      callback.done();
    }    


    /**
     * Breaks text into lines on "\n", sentences on ". " and phrases on ", "; each phrase is
     * spoken, followed by 3 silence units, with 3 more after each sentence and 5 after each line.
     * Any failed write or a set stopped flag returns at once.
     */
    private void speakText(String text, SynthesisCallback callback) {

      String nText = Normalizer.normalize(text, Normalizer.Form.NFC);

      // Standardize 'i' and 'y' before reading
      if (nText.length() == 1){
          if (nText.toLowerCase().equals("i")) {
              nText = "i ngắn";
          } else if (nText.toLowerCase().equals("y")){
              nText = "i dài";
          }
      }

      // handle case Ð Ð ( double Unicode format )
      String[] lines = TextProcessor.normalizePunctuation(nText.replace("\u00d0", "\u0111")).split("\n");

      for (int i = 0; i < lines.length; i++) {
        if (stopped) { return; }
	     	String line = lines[i];

	     	// The added space lets a sentence-final period split off too: "A. B." becomes "A. B. "
	     	// and splits into "A" and "B".
	     	line += " ";
        String[] sentences = line.split("\\. ");


       for (int j = 0; j < sentences.length; j++) {
          if (stopped) { return; }
          String sentence = sentences[j];
          String[] phrases    = sentence.split(", ");

        for (int k = 0; k < phrases.length; k++) {
          if (stopped) { return; }
          String phrase = phrases[k];
          boolean success;
          // In read mode 3 the Tokenizer splits the phrase into segments: priority-2 segments go
          // raw to the Pico English path, and the rest pass through translateText to the
          // Vietnamese path. Every other mode sends the whole phrase down the Vietnamese path.
          switch (TalvaroVoiceSettings.getReadEnglishMode()) {
              case 3: // mixed English / Vietnamese reading
                  Tokenizer tokenizer = new Tokenizer(phrase);
                  ArrayList<Tokenizer.Segment> segs = tokenizer.groupByPriority();
                  success = true;
                  for(int n = 0; n < segs.size(); n++) {
                      if (segs.get(n).priority == 2){ // english priority
                          VoiceLog.logInfo("English: " + segs.get(n).text);
                          success = synthesizeSentence(segs.get(n).text, callback);
                      } else {
                          VoiceLog.logInfo("Vietnamese: " + segs.get(n).text);
                          success = speakPhrase(translateText(segs.get(n).text), callback);
                      }

                      if (!success) {
                          return;
                      }
                  }
                  break;
              default:
                  success = speakPhrase(translateText(phrase), callback);
                  break;
          }
          if (!success){
              return;
          }

	    if (!playSilence(3, callback)) { return; }
        }

       	if (!playSilence(3, callback)) { return; }
      }
      if (!playSilence(5, callback)) { return; }
    }
  }

  /**
   * Speaks a normalized Vietnamese phrase word by word and returns false only when a write to the
   * callback failed. Trailing whitespace, dots and commas are stripped first, so "xin chào.,"
   * becomes "xin chào". Words are split on single spaces, and each word gets a position code that
   * synthesizeWord appends to its native lookup key.
   */
  private boolean speakPhrase( String text, SynthesisCallback callback) {

    // strip trailing dots and commas
    while (!text.equals(""))
    {
      text = text.trim();
      if (text.length() <= 0 || text.charAt(text.length()-1) != '.' && text.charAt(text.length()-1) != ',') break;
      text = text.substring(0, text.length() -1);
    }

    String[] words;

    if (!text.equals(""))
          words = text.split(" ");
    else
          return true;


    // A single word gets "0". Otherwise the first word gets "2", middle words "1" and the last
    // word "3", so two words give "2" then "3". Double spaces yield empty words, which
    // synthesizeWord skips by returning true.
    switch(words.length) {
          case 0:{
            return true;
          }
          

          case 1: {
            if (!synthesizeWord(words[0], "0", callback, text)) return false;
          break;
          }

          default: {
        
          if (!synthesizeWord(words[0], "2", callback, text)) return false;
          for (int k = 1; k < words.length-1; k++){
          if (!synthesizeWord(words[k], "1", callback, text)) return false;
          // When stopped is set between middle words, the method returns true and leaves the stop
          // to the checks in speakText.
          if (stopped) return true;
          }

          if (!synthesizeWord(words[words.length-1], "3", callback, text)) return false;
          break;
      }        
  }

	return true;
	}


	/**
	 * This speaks English text through the native engine. Speech rate, pitch and volume are scaled
	 * by the English slider percentages, for example a rate of 100 and engSpeed 120 give 120. It
	 * always returns true.
	 */
	private boolean synthesizeSentence( String englishText, SynthesisCallback callback) {
        int engSpeed = TalvaroVoiceSettings.getEngSpeed();
        int engPitch = TalvaroVoiceSettings.getEngPitch();
        int engVolume = TalvaroVoiceSettings.getEngVolume();

        int synthAudioRate = (int) (1.0 * speechRate * engSpeed / 100 );
        int synthPitchRate = (int) (1.0 * pitch * engPitch / 100 );
        int synthVolume = (int) (1.0 * volume * engVolume / 100 );

        VoiceLog.logInfo("synthesisSentence: " + englishText);

        // Each status of 0 starts another round: the inner loop drains audio while the last status
        // is 201, and picoPutNextText then feeds the next chunk of text.
        int nStatus = clsTalvaroJNI.picoPutText(englishText);
        VoiceLog.logInfo("PicoPutText: " + nStatus);
        int nBytesRead = 0;

        byte[] voiceData = new byte[callback.getMaxBufferSize()];

        int resultBuffer = 0; // result buffer size

        while (nStatus == 0) {

            do {

                // with sonic
                int nAudioRate = (int) sampleRate;
                int nChannel = channelCount;

                nBytesRead = clsTalvaroJNI.picoGetData(voiceData, callback.getMaxBufferSize());

                // In a do-while loop, continue jumps to the 201 status check, so a status of -200
                // or an empty read copies nothing.
                if (clsTalvaroJNI.picoGetLastStatus() == -200 || nBytesRead <= 0) continue;

                // Collected audio is flushed through runSonic once adding the next chunk would
                // pass sampleRate bytes; at 16000 Hz mono that is 16000 bytes, about 0.5 s.
                // runSonic reads resultBuffer bytes from outputBuffer and returns the number of
                // output bytes left there.
                if (resultBuffer + nBytesRead > sampleRate && resultBuffer > 0) {

                    // speed up - slow down
                    int nOutput = clsTalvaroJNI.runSonic(outputBuffer, resultBuffer, bufferSize, synthAudioRate, synthPitchRate, synthVolume, nAudioRate, nChannel);

                    int offset = 0;
                    while (offset < nOutput) {
                        int remainingBytes = nOutput - offset;
                        int maxTransferBytes = callback.getMaxBufferSize();
                        // Output is sent in slices no larger than the callback's maximum buffer
                        // size.
                        int transmitBytes = remainingBytes > maxTransferBytes ? maxTransferBytes : remainingBytes;
                        callback.audioAvailable(outputBuffer, offset, transmitBytes);
                        offset += transmitBytes;
                    }

                    // The buffer is emptied before the current chunk is copied in, so that chunk
                    // starts the next batch.
                    resultBuffer = 0;
                }

                System.arraycopy(voiceData, 0, outputBuffer, resultBuffer, nBytesRead);
                resultBuffer += nBytesRead;

            } while (clsTalvaroJNI.picoGetLastStatus() == 201);

            nStatus = clsTalvaroJNI.picoPutNextText();
            VoiceLog.logInfo("PicoPutNextText: " + nStatus);
        }

        // Audio still below the threshold when the text runs out is flushed here.
        if (resultBuffer > 0) {

            // speed up - slow down
            int nAudioRate = (int) sampleRate;
            int nChannel = channelCount;
            int nOutput = clsTalvaroJNI.runSonic(outputBuffer, resultBuffer, bufferSize, synthAudioRate, synthPitchRate, synthVolume, nAudioRate, nChannel);

            int offset = 0;
            while (offset < nOutput) {
                int remainingBytes = nOutput - offset;
                int maxTransferBytes = callback.getMaxBufferSize();
                int transmitBytes = remainingBytes > maxTransferBytes ? maxTransferBytes : remainingBytes;
                callback.audioAvailable(outputBuffer, offset, transmitBytes);
                offset += transmitBytes;
            }
        }

        return true;
    }

    /**
     * Speaks one Vietnamese syllable from native word audio and returns false only when a callback
     * write fails; a missing word or a stop request returns true. Rates are scaled by the
     * Vietnamese sliders, so with speechRate 105 and vieSpeed 100 the native rate is 105.
     */
    private boolean synthesizeWord(String word, String position, SynthesisCallback callback, String phrase) {

        int vieSpeed = TalvaroVoiceSettings.getVieSpeed();
        int viePitch = TalvaroVoiceSettings.getViePitch();
        int vieVolume = TalvaroVoiceSettings.getVieVolume();

        int synthAudioRate = (int) (1.0 * speechRate * vieSpeed / 100);
        int synthPitchRate = (int) (1.0 * pitch * viePitch / 100);
        int synthVolume = (int) (1.0 * volume * vieVolume / 100);

        // 50 ms of 16-bit audio: 0.05 * 16000 * 2 * 1 = 1600 bytes for a 16 kHz mono voice.
        int nCount = (int) (0.05 * sampleRate * 2.0 * channelCount);// 50 ms

        byte[] silenceBuffer = new byte[nCount];
        Arrays.fill(silenceBuffer, (byte) 0);

        String roman = TextProcessor.encodeRoman(word);
        if (word.equals("")) return true;

        String[] silentOnset = { "th", "t", "tr", "ch", "q", "qu", "k", "c", "ph", "x", "s", "kh", "h" };
        String[] silentEnding = { "t", "ch", "c", "p" };

        VietnameseSyllable vsyll = new VietnameseSyllable(word);
        // Syllables whose onset is in silentOnset get 50 ms of silence before them, and those
        // whose coda is in silentEnding get 50 ms after them.
        if (Arrays.asList(silentOnset).contains(vsyll.onset) &&
                !playBuffer(silenceBuffer, nCount, callback)) return false;

        // The lookup key is the romanized word, a dot and the position code, for example a last
        // word ends in ".3"; the audio is written into outputBuffer, at most bufferSize bytes.
        int byteReturned = clsTalvaroJNI.generateWordWaveMem(roman + "." + position, outputBuffer, bufferSize,
                synthAudioRate, synthPitchRate, synthVolume, phrase);

        // A return of 0 counts as a word with no audio: it is logged and skipped so that the rest
        // of the phrase still plays.
        if (byteReturned != 0) {

            int iRemain = byteReturned;

            int transferSizeMax = callback.getMaxBufferSize();

                int offset = 0;

                while (iRemain > 0) {
                    // A stop in the middle of a word returns true, leaving the stop to the stopped
                    // checks in the callers.
                    if (stopped) {
                        return true;
                    }

                    int transferSize = iRemain > transferSizeMax ? transferSizeMax : iRemain;

                    int result = callback.audioAvailable(outputBuffer, offset, transferSize);
                    // A non-zero result from audioAvailable marks the request as stopped, so the
                    // outer loops end.
                    if (result != 0) {

                        stopped = true;
                        return false;
                    }

                    iRemain -= transferSize;
                    offset += transferSize;
                }

        } else {
            VoiceLog.logInfo("SynWordMem: " + word + " extracting failed - " + byteReturned);
            return true;
        }

        if (Arrays.asList(silentEnding).contains(vsyll.coda) &&
                !playBuffer(silenceBuffer, nCount, callback))
            return false;

        return true;
    }

    /**
     * Sends nSize bytes cut down to a multiple of 4 (1602 becomes 1600), in slices of at most the
     * callback's maximum size; a failed write sets stopped and returns false.
     */
    private boolean playBuffer(byte[] buffer, int nSize, SynthesisCallback callback) {


    int transferSizeMax = callback.getMaxBufferSize();
    int iRemain = 0, iStart = 0, segmentSize = nSize - nSize % 4;

    while (iStart < segmentSize) {

        iRemain = segmentSize - iStart;

        if (transferSizeMax < iRemain) {

            if (callback.audioAvailable(buffer, iStart, transferSizeMax) != TextToSpeech.SUCCESS) {
                stopped = true;
                return false;
            }

            iStart += transferSizeMax;

        } else {

            if (callback.audioAvailable(buffer, iStart, iRemain) != TextToSpeech.SUCCESS) {
                stopped = true;
                return false;
            }

            iStart += iRemain;
          
            break;
        }
    }
    return true;
    }

  /**
   * Plays duration units of silence, each 50 ms at rate 100, scaled by the speech rate. At 16 kHz
   * mono with speechRate 105, factor = 1 - 1.05 * 0.1 = 0.895 and 1600 bytes become 1432. With
   * speechRate 50, factor = 1.05 gives 1680. The 0.1 floor is only reached at speechRate 900 or
   * more.
   */
  private boolean playSilence(int duration, SynthesisCallback callback) {
        // create silence buffer
     int nChannel = channelCount;
     int nSampleCount = (int) (0.05 * sampleRate * 2.0 * nChannel );

    double factor = 1.0;// decrease silence based on audio speed
     if (speechRate > 100)
           factor = 1.0 - speechRate*1.0/100*0.1; // decrease silence
     else if (speechRate < 100)
           factor = 1.0 + speechRate*1.0/100*0.1; // increase silence

     if (factor < 0.1)
           factor = 0.1;

     nSampleCount = (int) (nSampleCount * factor);

     nSampleCount = nSampleCount / 4 * 4;    // make the length a multiple of 4

    byte[] silenceBuffer = new byte[nSampleCount];
    Arrays.fill(silenceBuffer, (byte) 0);

    for (int k = 0; k < duration; k++) {
        if (!playBuffer(silenceBuffer, nSampleCount, callback)) return false;
    }
    return true;
  }

  /**
   * Persists the triple to "talvaro_settings" with underscores removed from the variant; commit
   * writes synchronously.
   */
  private void saveCurrentVoice() {
    SharedPreferences TalvaroSettings = getSharedPreferences("talvaro_settings", MODE_PRIVATE);
    SharedPreferences.Editor TalvaroSettingsEditor = TalvaroSettings.edit();
    TalvaroSettingsEditor.putString("language", language);
    TalvaroSettingsEditor.putString("country", country);
    TalvaroSettingsEditor.putString("variant", variant.replace("_",""));
    TalvaroSettingsEditor.commit();
      VoiceLog.logInfo("Load current voice: " + language + ":" + country + ":" + variant);

  }

  /**
   * Defaults to "vie", "VNM" and an empty variant, and strips underscores just as saveCurrentVoice
   * does.
   */
  private void loadCurrentVoice() {
    SharedPreferences TalvaroSettings = getSharedPreferences("talvaro_settings", MODE_PRIVATE);
    language = TalvaroSettings.getString("language", "vie");
    country = TalvaroSettings.getString("country", "VNM");
    variant = TalvaroSettings.getString("variant", "").replace("_","");
    VoiceLog.logInfo("Load current voice: " + language + ":" + country + ":" + variant);


  }
  
  /**
   * The sliders default to 100 percent, abbr_dict 1 turns the abbreviation dictionary on, and
   * read_english defaults to 3, the mixed mode in speakText; these values are read only when the
   * service starts.
   */
  private void loadVoiceSettings() {
	    SharedPreferences TalvaroSettings = getSharedPreferences("talvaro_settings", MODE_PRIVATE);
	    int engSpeed = TalvaroSettings.getInt("eng_speed", 100);
	    int engPitch = TalvaroSettings.getInt("eng_pitch", 100);
	    int engVolume = TalvaroSettings.getInt("eng_volume", 100);
	    int vieSpeed = TalvaroSettings.getInt("vie_speed", 100);
	    int viePitch = TalvaroSettings.getInt("vie_pitch", 100);
	    int vieVolume = TalvaroSettings.getInt("vie_volume", 100);
	    int abbrDictMode = TalvaroSettings.getInt("abbr_dict", 1);
	    int engReadMode = TalvaroSettings.getInt("read_english", 3);
	    TalvaroVoiceSettings.setSliderValues(engSpeed, engPitch, engVolume, vieSpeed, viePitch, vieVolume);
	    TalvaroVoiceSettings.setAbbrDictAndReadMode(abbrDictMode == 1, engReadMode);
  }


  /**
   * Initializes the Pico English engine from two data files in the voice base directory, using
   * workBuffer as its memory; when either file is missing nothing is initialized, and the init
   * result is only logged.
   */
  public static void initPico(){

	//Init Pico Voice
	String picoDataDir = VoiceInfo.getBaseDirectory();
	String taFileName = "en-US_ta.bin";
	String sgFileName = "en-US_lh0_sg.bin";

	String sgFilePath = picoDataDir + sgFileName;
	String taFilePath = picoDataDir + taFileName;

    File sgFile = new File(sgFilePath);
    File taFile = new File(taFilePath);
    
    if (sgFile.exists() && taFile.exists())
    {
      int piInitRet = clsTalvaroJNI.picoInitialize(sgFilePath, taFilePath, workBuffer, pcmBufferSize);

      Log.d("TALVARO", "PICO Init: "+piInitRet);
     
    }
      
    }



}
