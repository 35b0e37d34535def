/*
 * Turns raw Vietnamese text into speakable Vietnamese words. normalizeText cleans punctuation and
 * case, then convertParagraph and convertSentence split the text into sentences, clauses and
 * space-separated tokens. convertWord reads each token by trying, in turn, the syllable list,
 * symbol names, dates, times, numbers with units, the user's custom dictionary and a native
 * foreign-word lookup, and finally splits on "/", "-", "." or digit/letter boundaries. Unknown
 * words fall back to native English phonemes mapped to Vietnamese spellings and matched against
 * the syllable list. The static wordSet and customDict are filled by the constructor, so lookups
 * find nothing until an instance has been built.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TextProcessor {
    /**
     * Every known Vietnamese syllable, stored with itself as value; lookupWord only tests
     * membership. It is static and rebuilt by each constructor call, so all instances share the
     * latest load.
     */
    private static HashMap<String, String> wordSet;
    /**
     * Custom readings keyed by the exact lowercase token. loadDictionaries replaces the map,
     * loadCustomDict clears and refills it, and normalizeText reloads it whenever it is empty.
     */
    private static HashMap<String, String> customDict;

    public static ArrayList<String> buffer = new ArrayList<String>();


    /**
     * Maps lowercase ARPAbet-style phoneme codes to Vietnamese spellings, with "|" separating
     * alternatives. expandAlternatives keeps this order and lookupSyllable returns the first
     * candidate found in wordSet, so an earlier alternative wins; for "k" the spelling "k" is
     * tried before "c", "ch" and "q".
     */
    public static final HashMap<String, String> phonemeMap = new HashMap<String, String>() {{
        put("aa","a");
        put("ae", "e|ă");
        put("ah", "â|ô|ơ");
        put("ao","o");
        put("aw","ao");
        put("ax","ơ|a");
        put("ay","ai");
        put("eh","e");
        put("el","ơ");
        put("em", "âm");
        put("en", "ân");
        put("er", "ơ|ô");
        put("ey","ây|ê");
        put("ih","i");
        put("iy", "y|i");
        put("ow","âu|ô");
        put("oy","oi");
        put("uh","ua|u");
        put("uw", "u");

        put("b", "b");
        put("ch", "ch|c");
        put("d","đ|t");
        put("dh","đ|t");
        put("f","ph|p");
        put("g", "g");
        put("hh", "h");
        put("jh", "d|r");
        put("k", "k|c|ch|q");
        put("l", "l|n");
        put("m", "m");
        put("n", "n");
        put("ng","ng|nh");
        put("p","p|ph");
        put("r", "r");
        put("s", "x|t");
        put("sh", "s|t");
        put("t", "t|th");
        put("th", "th");
        put("v","v|p");
        put("w", "u|o");
        put("y", "i");
        put("z", "s|d|t|th");
        put("zh", "d|t|th");
    }};

    /**
     * Initial sounds that startsWithConsonant checks against the first alternative of a mapped
     * phoneme. A match lets vietnamesePronunciation reuse that phoneme as the start of the next
     * syllable.
     */
    public static final String[] consonants = new String[] {"b", "ch", "đ", "ph", "g", "h", "d", "c", "l", "m", "n", "ng", "p", "x", "s", "t", "th", "v", "i"};
    /**
     * vietnamesePronunciation gives up on any word that has none of these plain vowel letters,
     * such as "hmm".
     */
    public static final List<String> vowels = Arrays.asList("a", "e", "i", "o", "u", "y");
    /**
     * Parallel to codaNames. mapCoda speaks a sound left over on its own at codas.get(i) as
     * codaNames.get(i), so "p" becomes "pờ", while "t", "đ", "n" and "r" map to "" and are
     * dropped. The two lists must keep the same length and order.
     */
    public static final List<String> codas = Arrays.asList("â", "ă", "p", "ph", "g", "b", "th", "v", "s", "x", "d", "c", "t", "đ", "n", "r");
    public static final List<String> codaNames = Arrays.asList("ơ", "ơ", "pờ", "phờ", "gờ", "bờ", "thờ", "vờ", "sờ", "xờ", "dờ", "cờ", "",  "",  "",  "");
    
    /**
     * Parallel lists filled by the constructor. lookupSymbol returns symbolReadings at the index
     * where symbolKeys matches, so an entry must be added to both lists at the same position.
     */
    List<String> symbolKeys;
    List<String> symbolReadings;


    /**
     * Fills the per-instance symbol lists, then loads the static syllable set and the custom
     * dictionary. An IOException from reading the bundled word list ends construction, while
     * custom dictionary failures are swallowed inside loadDictionaries.
     */
    public TextProcessor(Context context) throws IOException {

        symbolKeys = Arrays.asList("a", "b", "c", "d", "đ", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p"
                , "q", "r", "s", "t", "u", "v", "w", "x", "y", "z",
                "â", "ă", "ê", "ơ", "ô", "ư", ",", ".", "@", "+", "-", "&", "~", "=", "℅", "$", "∆",
                "à", "ã", "ả", "á", "ạ",
                "ầ", "ẫ", "ẩ", "ấ", "ậ",
                "ằ", "ẵ", "ẳ", "ắ", "ặ",
                "è", "ẽ", "ẻ", "é", "ẹ",
                "ề", "ễ", "ể", "ế", "ệ",
                "ì", "ĩ", "ỉ", "í", "ị",
                "ỳ", "ỹ", "ỷ", "ý", "ỵ",
                "ò", "õ", "ỏ", "ó", "ọ",
                "ồ", "ỗ", "ổ", "ố", "ộ",
                "ờ", "ỡ", "ở", "ớ", "ợ",
                "ù", "ũ", "ủ", "ú", "ụ",
                "ừ", "ữ", "ử", "ứ", "ự"
        );

        symbolReadings = Arrays.asList("a", "bê", "xê", "dê", "đê", "e", "ép", "gờ", "hát", "i", "di", "ca", "lờ",
                "mờ", "nờ", "o", "pê", "quy", "rờ", "sờ", "tê", "u", "vê", "vê đúp", "ích", "y", "rét", "ớ",
                "á", "ê", "ơ", "ô", "ư", "phẩy", " chấm", "a còng", "cộng", "gạch", "và", "dấu ngã", "dấu bằng",
                "ký hiệu xê trên o", "đô la", "ký hiệu tam giác",
                "a huyền", "a ngã", "a hỏi", "a sắc", "a nặng",
                "ớ huyền", "ớ ngã", "ớ hỏi", "ớ sắc", "ớ nặng",
                "á huyền", "á ngã", "á hỏi", "á sắc", "á nặng",
                "e huyền", "e ngã", "e hỏi", "e sắc", "e nặng",
                "ê huyền", "ê ngã", "ê hỏi", "ê sắc", "ê nặng",
                "i ngắn huyền", "i ngắn ngã", "i ngắn hỏi", "i ngắn sắc", "i ngắn nặng",
                "y dài huyền", "y dài ngã", "y dài hỏi", "y dài sắc", "y dài nặng",
                "o huyền", "o ngã", "o hỏi", "o sắc", "o nặng",
                "ô huyền", "ô ngã", "ô hỏi", "ô sắc", "ô nặng",
                "ơ huyền", "ơ ngã", "ơ hỏi", "ơ sắc", "ơ nặng",
                "u huyền", "u ngã", "u hỏi", "u sắc", "u nặng",
                "ư huyền", "ư ngã", "ư hỏi", "ư sắc", "ư nặng"
        );

        VoiceLog.logInfo("initializing textProcessor ...");
        loadWords(context);
        loadDictionaries();

    }


    

            
    /**
     * Reads a token that starts with a number and may end with a unit, such as "1.500kg" → "một
     * nghìn năm trăm ki lô gam". The numeric run (optional sign, digits, "," and ".") stops at the
     * first other character. "." is accepted only as a thousands separator, "," is the decimal
     * mark passed on to decimalToWords, and the remainder is the unit. Returns "" when the token
     * does not start with a number or its grouping is malformed, which lets convertWord move on to
     * other readings.
     */
    public static String readNumberWithUnit (String str) {
      // This guard is needed because the sign test below calls substring(0,1).
      if ( str.equals("") ) { return ""; }
     
      // Find where the numeric part ends
      int iSep=0;
      if ( str.substring(0,1).matches("[+-]") ) { iSep = 1;}
      while ( (iSep<str.length()) && (str.substring(iSep,iSep+1).matches("[0123456789,.]")) ) {
        iSep++;
      }
      
      // Nothing at the start is a digit, sign or separator, so the token is not a number.
      if (iSep==0) { return ""; }
      
      String num = str.substring(0, iSep);
      // When "." is present, every group after the first must have exactly three digits, and the
      // last group is measured up to its ",". So "1.234,5" passes, while "1.5" and "12.34" return
      // "" and are left to convertWord's dot reading.
      if (num.contains(".")) {
        String[] parts = num.split("\\.");
        for (int i = 1; i < parts.length-1; i++) if (parts[i].length()!=3) return "";
        if ( (parts[(parts.length-1)]).contains(",") ) {
          if ( ((parts[(parts.length-1)]).split("\\,")[0]).length()!=3 ) { return ""; }
        } else if ( parts[(parts.length-1)].length()!=3 ) {
          return "";
        }
        
      }      
     
      // An unrecognized unit is kept as written, so "5cm" gives "năm cm". convertWord then passes
      // each word of the result through itself again.
      String unit = str.substring(iSep);

      // The grouping dots are removed once checked, so numberToWords sees plain digits: "1.500"
      // becomes "1500".
      num = num.replaceAll("\\.", "");
      String numText =  decimalToWords(num);
      
      if ( unit.equals("g") ) {
        unit = "gam";
      } else if ( unit.equals("kg") ) {
        unit = "ki lô gam";
      } else if ( unit.equals("s") ) {
        unit = "giây";
      }  else if ( unit.equals("l") ) {
        unit = "lít";
      } else if ( unit.equals("ml") ) {
        unit = "mi li lít";
      }  else if ( unit.equals("h") ) {
        unit = "giờ";
      } else if ( unit.equals("m") ) {
        unit = "mét";
      } else if ( unit.equals("km") ) {
        unit = "ki lô mét";
      } else if ( unit.equals("m2") ) {
        unit = "mét vuông";
      } else if ( unit.equals("km2") ) {
        unit = "ki lô mét vuông";
      } else if ( unit.equals("m3") ) {
        unit = "mét khối";
      } else if ( unit.equals("km3") ) {
        unit = "ki lô mét khối";
      }
      
      // trim drops the trailing space when the unit is empty, and the leading space numberToWords
      // adds for short numbers.
      return (numText + " " + unit).trim();
    }
    
    
    
    /**
     * Returns the spelling under which the syllable appears in wordSet, or "". "z" is first
     * rewritten to "d". If that exact string is absent, VietnameseSyllable re-composes it and the
     * composed form is tried once more. Any exception gives "", including wordSet still being null
     * before a constructor has run.
     */
    public static String lookupWord(String word) {
        try {
            word = word.replace("z", "d");
            if (!wordSet.containsKey(word)) {
                VietnameseSyllable sy = new VietnameseSyllable(word);
                word = sy.compose();
                if (!wordSet.containsKey(word)) return "";
            }
            return word; 

        } catch (Exception ex) {
            return "";
        }

    }

    /**
     * Turns a word into space-separated Vietnamese spelling groups, one per phoneme from
     * englishPronunciation, each still holding its "|" alternatives. If the native lookup returned
     * "K AE T", the result would be "k|c|ch|q e|ă t|th". Returns "" when the native side has no
     * pronunciation.
     */
    public static String pronounceEnglish(String word) {

        String pronum = englishPronunciation(word);        
        if (pronum.equals("")) return "";
        String[] aWord = pronum.split(" ");
        String vPron = "";
        for (int i=0; i<aWord.length; i++) {
            vPron += phonemeMap.get(aWord[i].toLowerCase()) + " ";
        }
        return vPron.trim();
    }    


    /**
     * Expands "_"-joined groups of "|" alternatives into every concatenation, with the first group
     * varying slowest, by recursing on the tail. For "b_e|ă_t|th" the tail "e|ă_t|th" expands to
     * "et|eth|ăt|ăth", giving "bet|beth|băt|băth". Input without "_" is returned unchanged, and
     * empty alternatives are left out of the product.
     */
    public static String expandAlternatives(String input) {
        String[] syllables = input.split("_");
        if (syllables.length<2) return input;
        String[] currentAlternatives = syllables[0].split("[|]");
        String rest = syllables[1];
        for (int i=2; i<syllables.length; i++) rest += "_"+syllables[i];
        String[] restAlternatives = expandAlternatives(rest).split("[|]");
        String alternatives ="";
        for (int i=0; i<currentAlternatives.length; i++) {
            for (int j=0; j<restAlternatives.length; j++) {
                if (!currentAlternatives[i].equals("") && !restAlternatives[j].equals("") ) {
                    alternatives += currentAlternatives[i] + restAlternatives[j] +"|";
                }
            }
        }
        return alternatives.substring(0, alternatives.length()-1);
    }

    /**
     * Finds the first expanded spelling that is a real syllable. Each candidate is tried untoned
     * and then with each tone before the next candidate is tried. Returns the dictionary form, or
     * "" when nothing matches.
     */
    public static String lookupSyllable(String word) {
        if (word.equals("")) return "";
        
        String[] aWord = expandAlternatives(word).split("[|]");
        for (int i = 0; i < aWord.length; i++) {
            String out = lookupWord(aWord[i]);
            if (!out.equals("")) return out;
            //try tones
            String[] tones = {"s", "f", "j"};
            for (int j = 0; j < tones.length; j++) {
                out = lookupWord(applyTone(aWord[i], tones[j]));
                if (!out.equals("")) return out;
            }

        }
     

        return "";
    }

    /**
     * Returns the spoken name for a lone trailing sound, or the input unchanged when it is not in
     * codas; the first match wins.
     */
    public static String mapCoda(String coda) {
        for (int i = 0; i < codas.size(); i++) {
            if (codas.get(i).equals(coda)) {
                return codaNames.get(i);
            }
        }
        return coda;

    }
    
    /**
     * True only when the first "|" alternative is listed in consonants, so "t|th" gives true and
     * "e|ă" gives false. Any exception, such as one from a null argument, gives false.
     */
    public static boolean startsWithConsonant(String word) {
        try {
            String[] aWord = word.split("[|]");
            return Arrays.asList(consonants).contains(aWord[0]);          
        } catch (Exception ex) {

        }
        return false;
    }    

    /**
     * Approximates a foreign word with Vietnamese syllables. Its mapped phonemes are scanned left
     * to right. At each position up to four phonemes are joined with "_" and looked up as one
     * syllable, and the window shrinks until a match is found, so longer syllables win. Phonemes
     * that match nothing are spoken through mapCoda. Returns "" for words shorter than two
     * characters, words without a, e, i, o, u or y, and words the native lookup does not know.
     */
    public static String vietnamesePronunciation(String word)  {


        if (word.length()<2) return "";

        boolean hasVowel = false;
        for (int i = 0; i <word.length(); i++)
            if (vowels.contains(word.substring(i, i + 1))) {
                hasVowel = true;
                break;
            }

        if (!hasVowel) return "";


        String pronum = pronounceEnglish(word);
        VoiceLog.logInfo("getViPronum: " + word +" > "+ pronum);
        if (pronum.equals("")) {
            return "";
        }
        String[] aWord = pronum.split(" ");



        int i = 0;
        String vPron = "";
        boolean bypassCoda = false;

        while (i <aWord.length) {
            boolean found = false;
            // The window is four phonemes or whatever remains; with six phonemes and i=4 it is 2.
            int span = (aWord.length - i < 4) ? (aWord.length - i) : 4;
            String out = "";
            while (span > 0) {

                String pron = aWord[i];
                for (int j = 1; j < span; j++) {
                    pron = pron + "_" + aWord[i + j];
                }
                out = lookupSyllable(pron);

                if (!out.equals("")) {
                    found = true;
                    break;
                }
                span--;
            }


            if (found) {
                //break consonant cluster
                String lastConsonant = aWord[i + span - 1];              
                // A multi-phoneme match whose last phoneme starts with a consonant does not
                // consume that phoneme. i stops on it so it can begin the next syllable.
                // bypassCoda is set so that, if it then matches only alone or not at all, it is
                // not spoken a second time as a coda.
                if (span>1) { 
                  if (startsWithConsonant(lastConsonant)) {
                    i += span - 1;
                    bypassCoda = true;
                  } else {
                    i+=span;
                    bypassCoda = false;
                  }    
                  vPron += out +  " ";
                } else {
                  // A single-phoneme match is a lone sound. It is read through mapCoda unless the
                  // previous syllable already used it.
                  i++;
                  if (!bypassCoda) vPron += mapCoda(out)  + " ";
                  bypassCoda = false;
                }
            } else {
                // With no match, the phoneme's first spelling alternative is used. For example
                // "t|th" is read as "t", which mapCoda then silences.
                String[] suffixes = aWord[i].split("[|]");
                if (!bypassCoda) {
                    vPron += mapCoda(suffixes[0]) + " ";
                }               
                i = i+1;
                bypassCoda = false;
            }


        }
        
        VoiceLog.logInfo("getViPronum: " + word +" > "+ pronum + " > " + vPron);
        return vPron.trim();

    }

    /**
     * Asks the native library for an English pronunciation of the lowercased word. A null reply
     * becomes "" so callers can test it with equals.
     */
    public static String englishPronunciation (String word) {
        VoiceLog.logInfo("getEnPronum: " + word);
        String pronum = clsTalvaroJNI.getEnPronum(word.toLowerCase());
        return (pronum==null)? "" : pronum ;
    }

    /**
     * Scale word for the i-th three-digit group counted from the right: 0 has none, 1 is nghìn, 2
     * is triệu, 3 is tỷ. Groups beyond the fourth get no scale word.
     */
    static String scaleName(int scale) {
        switch (scale) {
            case 0:
                return "";
            case 1:
                return "nghìn";
            case 2:
                return "triệu";
            case 3:
                return "tỷ";
            default:
                return "";
        }
    }

    /**
     * Rewrites punctuation into the two separators convertParagraph splits on: ". " for sentences
     * and ", " for clauses. Brackets, quotes, % and ± become spaces, commas, nothing or words. For
     * "Hi!?" the marks first become "Hi. . ", the space-before-dot rule gives "Hi.. ", and the
     * final collapse leaves "Hi. ".
     */
    public static String normalizePunctuation(String input){
        String paragraph =  input.replaceAll("…", ". ");
        paragraph = paragraph.replaceAll("“", " ").replaceAll("”", " ");

        // replace is literal here; under replaceAll, "?" would be a regex quantifier.
        paragraph =  paragraph.replace("!",". ");
        paragraph =  paragraph.replace("?",". ");

        // Only marks followed by a space are clause breaks, so hyphens inside tokens such as
        // "12-05-2020" stay for the date and dash handling in convertWord.
        String[] clauseMarks = new String[] {": ", "; ", "- ", "– "};
        for (int i=0;i<clauseMarks.length;i++) {
            paragraph = paragraph.replaceAll(clauseMarks[i], ", ");
        }

        paragraph = paragraph.replaceAll("[\"\'“”`‘’\\*]", "");

        paragraph = paragraph.replaceAll("[\\(\\)]", ", ");
        paragraph = paragraph.replaceAll("[\\{\\}]", " ");
        paragraph =  paragraph.replace("[", " ");
        paragraph =  paragraph.replace("]", " ");

        // The word is padded with spaces so it stands apart, e.g. "50%" becomes "50 phần trăm ".
        paragraph = paragraph.replaceAll("[%]", " phần trăm ");
        paragraph = paragraph.replaceAll("[±]", " cộng trừ ");

        paragraph = paragraph.replaceAll("/\\.+/", ".");
        // Spaces before "," and "." are removed first, so the later collapses and the ". " split
        // see the mark directly after the word.
        paragraph = paragraph.replaceAll(" ,", ",");
        paragraph = paragraph.replaceAll(" \\.", ".");
        paragraph = paragraph.replaceAll(",+\\.+", ".");
        paragraph = paragraph.replaceAll(",+", ",");
        paragraph = paragraph.replaceAll("\\.+", ".");
        return paragraph;
    }


    /**
     * Creates talvaRo/custom.txt on external storage with an example entry only when it is absent,
     * so user edits are kept.
     */
    public static void createCustomFile() throws IOException {
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root.getAbsolutePath() + "/talvaRo");
        File textFile = null;
        String filepath = null;
        if (!folder.exists()) { // If folder does not exist create it
            folder.mkdir();
        }
        filepath = root.getAbsolutePath() + "/talvaRo/custom.txt";
        textFile = new File(filepath);
        if (!textFile.exists()) {
            textFile.createNewFile();


            // The file is written as UTF-8 because loadCustomDict reads it with that charset. The
            // sample entry is stored as key "chelsea" with value " cheo xi", since the loader
            // splits on the comma without trimming.
            Writer wr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filepath), "UTF-8"));
            try {
                wr.write("# Đây là dòng chú thích\n"
                        + "# Các dòng bắt đầu # bị bỏ qua\n"
                        + "# Chỉ Sử dụng chữ thường (Lower case), không sử dụng chữ IN (UPPER CASE)!\n"
                        + "# Mỗi dòng của từ điển phát âm có dạng:\n"
                        + "# Từ_khóa, cách phát âm\n"
                        + "# Xem ví dụ chelsea dưới đây\n\n"
                        + "chelsea, cheo xi"
                );
            } finally {
                wr.close();
            }
        }
    }
    
    /**
     * Builds wordSet from the bundled asset, one syllable per line, trimming each line and
     * skipping empty ones. Any IOException reaches the constructor.
     */
    private static void loadWords(Context context)throws IOException {
        wordSet = new HashMap<String, String>();
        InputStream is = context.getAssets().open("vi.words.txt");
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {

            if(!line.equals("")) {
                String word = line.trim();
                wordSet.put(word, word);
            }

        }

        reader.close();
        is.close();

    }    

    /**
     * Replaces customDict, makes sure the custom file exists and loads it. Exceptions raised here
     * are ignored; a map left empty makes normalizeText try loading again later.
     */
    public static void loadDictionaries() {


        //Let's load dictionaries into ram
        customDict = new  HashMap<String, String>();

        try {
            createCustomFile();
            loadCustomDict();
        } catch (Exception ex) {
        }

    }
    
    /**
     * After a date context word as previousWord, "-" and "." also count as separators; otherwise
     * only "/" does, unless the fallback finds a three-part date with a four-digit year.
     */
    public static boolean isValidDate(String s, String previousWord) {
        // The previous token is run through decodeRoman before it is compared with the context
        // words below.
        String contextWord = decodeRoman(previousWord) ;
        List<String> aSpecWord = Arrays.asList("quý", "quí", "ngày", "tháng", "đến", "từ", "tối", "chiều",
              "sáng", "trưa", "đêm", "nay", "hôm", "kia", "qua");
        
        //Date separated by -
        if (aSpecWord.contains(contextWord) )  {
          // After a context word such as "ngày" or "từ", "5-6" and "5.6" are treated like "5/6".
          s=s.replaceAll("-", "/").replaceAll("\\.", "/");
        }
        
        // An empty part, as in "5//2020", rejects the token. split has already dropped trailing
        // empty parts, so "5/6/" counts as two parts.
        String[] arr = s.split("/");
        for (int i = 0; i < arr.length; i++) {          
          if  (arr[i].equals("")) return false;
        }        
        switch (arr.length) {
            case 2:
                // Two parts need a context word. "ngày" means day/month, "tháng" means month/year,
                // and "quý" or "quí" means quarter/year. Any other word from the list accepts
                // either day/month or month/year; without such a word the token is not a date.
                if (contextWord.equals("ngày"))  return (isValidDay(arr[0]) && isValidMonth(arr[1]));
                else if (contextWord.equals("tháng"))  return (isValidMonth(arr[0]) && isValidYear(arr[1]));
                else if ( contextWord.equals("quý") || contextWord.equals("quí")) return (isValidQuarter(arr[0]) && isValidYear(arr[1]));
                else return ((isValidDay(arr[0]) && isValidMonth(arr[1]) && aSpecWord.contains( contextWord)) || 
                       ((isValidMonth(arr[0]) &&  isValidYear(arr[1]))&& aSpecWord.contains( contextWord)));
                
            case 3:
                // Three "/" parts form a full day/month/year with no context required; years run
                // from 1 to 9999.
                return (isValidDay(arr[0]) && isValidMonth(arr[1]) && isValidYear(arr[2]));
            // Reached when the token had one part or more than three. For example, "12-05-2020"
            // without a context word is a single part. Re-splitting on "-" and "." as well yields
            // a date only with three parts and a four-digit year, so "12.05.2020" passes and
            // "12.05.20" does not.
            default:      
                //Date separated by - allowed
                arr = s.replaceAll("-", "/").replaceAll("\\.", "/").split("/");                
                for (int i = 0; i < arr.length; i++) {          
                  if  (arr[i].equals("")) return false;
                }
                if (arr.length==3) {
                  return (isValidDay(arr[0]) && isValidMonth(arr[1]) && isValidYear(arr[2]) && (arr[2].length()==4));
                }
                return false;          
        }        
        

    }

  
     /*
     * Quy uoc:
     * 01/01/1999 --> ngay 01 tháng 01 năm 1999
     * ngay 01/01 -- > ngay 01 tháng 01
     * tháng 01/1999 --> tháng 01 năm 1999
     * quý 01/1999 --> quý 01 năm 1999
     * 
     * 
     */
    
    static String dateToWords(String s, String previousWord) {
        // Speaks a token that isValidDate accepts, leaving out words the previous token already
        // said. For example, "5/6" after "ngày" is read "năm tháng sáu" without a second "ngày".
        // Returns "" for anything isValidDate rejects.
        String contextWord = decodeRoman(previousWord); 
        if (!isValidDate(s,contextWord)) return "";
        List<String> aSpecWord = Arrays.asList("quý", "quí", "ngày", "tháng", "đến", "từ", "tối", "chiều",
              "sáng", "trưa", "đêm", "nay", "hôm", "kia", "qua");

        // This always splits on all three separators, which yields the same parts isValidDate
        // accepted.
        String[] arr = s.replaceAll("-", "/").replaceAll("\\.", "/").split("/");
        switch (arr.length) {
            case 2:
                if (contextWord.equals("ngày") || contextWord.equals("hôm"))
                    return numberToWords(arr[0]) +  " tháng " + numberToWords(arr[1]);
                else if ( contextWord.equals("tháng") || contextWord.equals("quý") || contextWord.equals("quí"))
                    return numberToWords(arr[0]) +  " năm " + numberToWords(arr[1]);

                // For other context words such as "từ", day/month is preferred over month/year. So
                // "5/12" reads "ngày năm tháng mười hai", while "5/2020" is read as a month and a
                // year.
                if (isValidDay(arr[0]) && isValidMonth(arr[1])) {
                  return "ngày " +  numberToWords(arr[0]) + " tháng " + numberToWords(arr[1]);
                }
                return "tháng " +  numberToWords(arr[0]) + " năm " + numberToWords(arr[1]);
            case 3:
                // After "ngày", that word is not repeated.
                if (contextWord.equals("ngày")) return numberToWords(arr[0]) + " tháng " + numberToWords(arr[1]) + " năm " + numberToWords(arr[2]);
                return "ngày " + numberToWords(arr[0]) + " tháng " + numberToWords(arr[1]) + " năm " + numberToWords(arr[2]);
            default:
                return "";
           }
    }

    
    /**
     * Reloads customDict from talvaRo/custom.txt on external storage. Lines that are blank, start
     * with "#" or lack exactly one comma are skipped, and keys and values are kept untrimmed.
     * Since tokens are lowercased before lookup, keys with capitals never match. A missing file
     * throws FileNotFoundException after the map has already been cleared, while errors during
     * reading are swallowed and keep the entries read so far.
     */
    public static void loadCustomDict() throws FileNotFoundException, UnsupportedEncodingException {
        
        customDict.clear();
        
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root.getAbsolutePath() + "/talvaRo");
        File file = new File( folder + "/custom.txt");

        InputStream is = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String line;
        String[] arr;
        try {
        while ((line = reader.readLine()) != null) {
            if(line.equals("") || line.charAt(0) =='#') continue;
            arr = line.split(",");
            if (arr.length != 2) continue;
            String key = arr[0];
            String value = arr[1];

            try {
                customDict.put(key, value);
            } catch (Exception ex) {
            }

           }
           reader.close();
           is.close();
    } catch (Exception ex) { }

    }
 

    /**
     * Gives an untoned syllable the requested tone and returns the re-composed spelling. A
     * syllable whose VietnameseSyllable tone is not "-" is returned as given.
     */
    public static String applyTone(String s, String tone) {
        VietnameseSyllable sy = new VietnameseSyllable(s);
        if (sy.tone.equals("-")) {
            sy.tone = tone;
            s = sy.compose();
        }
        return s;
    }

    /**
     * Maps each capital Vietnamese letter in accentedUpper to the letter at the same index in
     * accentedLower, with one regex replacement per entry.
     */
    public static String lowercaseVietnamese(String input) {
        for (int i = 0; i < accentedLower.length; i++) {
            input = input.replaceAll(accentedUpper[i], accentedLower[i]);
        }
        return input;
    }

    /**
     * Turns Telex-style codes from romanCodes back into Vietnamese letters, e.g. "vieejt" →
     * "việt". Three-letter codes are replaced first, so "eej" becomes "ệ" before the two-letter
     * pass could turn its "ee" into "ê". Single-letter codes map to themselves and are skipped.
     * The final pass restores literal "oo" sequences that encodeRoman marked with a "2".
     */
    public static String decodeRoman(String input) {
        for (int i = 0; i < romanCodes.length; i++) {
            if (romanCodes[i].length() == 3) {

                input = input.replaceAll(romanCodes[i], accentedLower[i]);
            }
        }
       for (int i = 0; i < romanCodes.length; i++) {
            if (romanCodes[i].length() == 2) {
                input = input.replaceAll(romanCodes[i], accentedLower[i]);
            }
        }
        for (int i = 0; i < oTonedSequences.length; i++) {
            input = input.replace(oEncodedSequences[i], oTonedSequences[i]);
        }
        return input;
    }

    /**
     * Inverse of decodeRoman, used to send text to the native lookup in code form. "oo" and its
     * toned forms are first rewritten with a "2" so they do not decode back to "ô". Then each
     * accented letter becomes its code, so "việt" becomes "vieejt" and "đ" becomes "dd".
     */
    public static String encodeRoman(String input) {
 
        for (int i = 0; i < oTonedSequences.length; i++) {
            input = input.replace(oTonedSequences[i], oEncodedSequences[i]);
        }
        for (int i = 0; i < accentedLower.length; i++) {
            input = input.replace(accentedLower[i], romanCodes[i]);
        }
        return input;
    }
    

    

	/**
	 * Day 1–31 for every month; non-numeric text gives false through the caught exception.
	 * Integer.parseInt accepts a leading sign, so "+5" counts.
	 */
	static boolean isValidDay(String s) {
        try {
            int i = Integer.parseInt(s);
            return (i>0 && i<32);
        } catch (Exception ex) {        }
        return false;
    }
    /**
     * Month 1–12, with the same parsing rules as isValidDay.
     */
    static boolean isValidMonth(String s) {
        try {
            int i = Integer.parseInt(s);
            return (i>0 && i<13);
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Quarter 1–4, used for "quý" and "quí" dates.
     */
    static boolean isValidQuarter(String s) {
        try {
            int i = Integer.parseInt(s);
            return (i>0 && i<5);
        } catch (Exception ex) {
        }
        return false;
    }


    /**
     * Year 1–9999. The four-digit requirement for the fallback date split is checked separately in
     * isValidDate.
     */
    static boolean isValidYear(String s) {
        try {
            int i = Integer.parseInt(s);
            return (i>0 && i<10000);
        } catch (Exception ex) {
        }
        return false;

    }

    /**
     * True for one or more digits; "" and signed numbers are false.
     */
    public static boolean isDigits(String s) {
        return s.matches("\\d+");
    }

    /**
     * Hour 0–24, and in the next two checks minute and second 0–60. isDigits runs first, so signs
     * and letters give false.
     */
    public static boolean isValidHour(String s) {
        if (isDigits(s)) {
          int h = Integer.parseInt(s);
          return (((h>=0) && (h<25)));
        } else {
          return false;
        }
    }
    public static boolean isValidMinute(String s) {
        if (isDigits(s)) {
          int m = Integer.parseInt(s);
          return (((m>=0) && (m<61)));
        } else {
          return false;
        }
    }
    static boolean isValidSecond(String s) {
        if (isDigits(s)) {
          int ss = Integer.parseInt(s) ;
          return (((ss>=0) && (ss<61)));
        } else {
          return false;
        }
    }    
    /**
     * "h" counts as a separator, so "7h30" and "7:30:15" are times. A bare "7h" splits to one part
     * and is not a time, and an empty part such as in "7::30" rejects the token.
     */
    static boolean isTime(String s) {
        String[] arr = s.replace("h", ":").split(":");
        for (int i = 0; i < arr.length; i++) {
          if  (arr[i].equals("")) {            
            return false;
          }
        }
        switch (arr.length) {
            case 2:
                return (isValidHour(arr[0]) && isValidMinute(arr[1]));
            case 3:
                return (isValidHour(arr[0]) && isValidMinute(arr[1])  && isValidSecond(arr[2]));
            default:
                return false;
        }

    }    
        
    /**
     * "7h30" reads "bảy giờ ba mươi phút". The double space numberToWords leaves is collapsed
     * later by convertParagraph.
     */
    static String timeToWords(String s) {
        if (!isTime(s)) return "";
        String[] arr = s.replace("h", ":").split(":");

        switch (arr.length) {
            case 2:
                return numberToWords(arr[0]) +  " giờ " + numberToWords(arr[1]) + " phút";
            case 3:
                return numberToWords(arr[0]) +  " giờ " + numberToWords(arr[1]) + " phút " + numberToWords(arr[2]) + " giây";                
            default:
              return "";      
           }
    }   
    

    
    /**
     * Converts a single digit to its word; any other string gives "".
     */
    static String digitToWord(String digit) {

        if (digit.equals("0")) return "không";
        else if (digit.equals("1")) return "một";
        else if (digit.equals("2")) return "hai";
        else if (digit.equals("3")) return "ba";
        else if (digit.equals("4")) return "bốn";
        else if (digit.equals("5")) return "năm";
        else if (digit.equals("6")) return "sáu";
        else if (digit.equals("7")) return "bảy";
        else if (digit.equals("8")) return "tám";
        else if (digit.equals("9")) return "chín";
        else return "";
    }

    /**
     * Reads exactly the first two characters with Vietnamese tens rules. A units 1 becomes "mốt"
     * and a 4 becomes "tư" after tens of two or more, and a 5 after any tens digit becomes "lăm".
     * A leading 0 gives "không" plus the digit. So "21" → "hai mươi mốt", "14" → "mười bốn", "24"
     * → "hai mươi tư", "15" → "mười lăm" and "05" → "không năm".
     */
    static String twoDigitToWords(String digit) {
        String a = digit.substring(0, 1);
        String b = digit.substring(1, 2);
        String word = "";
        if (b.equals("0")) {
            if (a.equals("0")) return "không";
            else if (a.equals("1")) return "mười";
            else if (a.equals("2")) return "hai mươi";
            else if (a.equals("3")) return "ba mươi";
            else if (a.equals("4")) return "bốn mươi";
            else if (a.equals("5")) return "năm mươi";
            else if (a.equals("6")) return "sáu mươi";
            else if (a.equals("7")) return "bảy mươi";
            else if (a.equals("8")) return "tám mươi";
            else if (a.equals("9")) return "chín mươi";
            else return "";
        }

        if (b.equals("1")) {
            if (a.equals("1") || a.equals("0")) {
                word = "một";
            } else {
                word = "mốt";
            }
        } else if (b.equals("4")) {
            if (a.equals("1")) {
                word = "bốn";
            } else {
                word = "tư";
            }
        } else if (b.equals("5")) {
            word = "lăm";
        } else {
            word = digitToWord(b);
        }

        if (a.equals("0")) return "không " +  digitToWord(b);
        else if (a.equals("1")) return "mười " + word;
        else return digitToWord(a) + " mươi " + word;
    }


    /**
     * Reads a group of up to three digits. "000" gives "" so numberToWords can skip empty groups.
     * A zero tens digit is read "linh", so "105" → "một trăm linh năm" and "250" → "hai trăm năm
     * mươi".
     */
    static String threeDigitToWords(String digit) {
        if (digit.equals("000")) return "";
        if (digit.length() == 0) return "";
        if (digit.length() == 1) return digitToWord(digit);
        if (digit.length() == 2) return twoDigitToWords(digit);

        String a = digit.substring(0, 1);
        String b = digit.substring(1, 2);
        String c = digit.substring(2, 3);


        // An inner group of the form 0xy is read as "không trăm ..." so that 1005 keeps its
        // hundreds place, with "linh" before a lone units digit: "không trăm linh năm".
        if (a.equals("0")) return "không trăm " + (b.equals("0") ? "linh " + digitToWord(c) : twoDigitToWords(b+c));

        else if  (b.equals("0")){
          if (c.equals("0")) return digitToWord(a) + " trăm";
          else return digitToWord(a) + " trăm linh " +  digitToWord(c);
        }
        else return  (digitToWord(a) + " trăm " +  twoDigitToWords(b+c)).trim();
    }



    /**
     * Reads an integer string. A leading "0" or "+" means a digit-by-digit reading, and a leading
     * "-" adds "trừ". Otherwise the digits are cut into three-digit groups from the right, and
     * each non-empty group is followed by its scaleName; leftover leading digits get the next
     * scale. So "1234567" → "một triệu hai trăm ba mươi tư nghìn năm trăm sáu mươi bảy", and
     * "1000000" → "một triệu" because the zero groups are skipped. Lengths 1–3 without a sign
     * return with a leading space.
     */
    static String numberToWords(String s) {

        if (s.length()==0) { return "";  }
        String words = "";
        if (s.substring(0, 1).equals("0"))  { //leading zero: read digit by digit
            for (int i = 0; i < s.length(); i++) {
                words = words + digitToWord(s.substring(i, i + 1)) + " ";
            }
            return words.trim();
        } else  if (s.substring(0, 1).equals("+"))  { //leading plus: read digit by digit
            for (int i = 0; i < s.length(); i++) {
                words = words + digitToWord(s.substring(i, i + 1)) + " ";
            }
            return "cộng " + words.trim();
        }

        String negative = "";
        if  (s.substring(0,1).equals("-")) {
            negative = "trừ";
            s = s.substring(1);
        }
        if ((s.length() > 0) && (s.substring(0, 1).equals("+")))  {
            negative = "cộng";
            s = s.substring(1);
        }


        switch  (s.length()) {
            case 0:  return "" ;
            case 1:  return negative + " " + digitToWord(s);
            case 2:  return negative + " " + twoDigitToWords(s);
            case 3:  return negative + " " + threeDigitToWords(s);
            default:
                break;
        }

         
        // l counts the full groups, and i=0 is the rightmost group.
        int l = s.length() / 3;
        for (int i = 0; i < l; i++) {
            String third = threeDigitToWords(s.substring(s.length() - 3 * (i + 1), s.length() - 3 * (i + 1) + 3));
            if (!third.equals(""))
                words = third + " " + scaleName(i) + " " + words;
        }
        l = l * 3;
        if (l < s.length()) {
            String firstPart = threeDigitToWords(s.substring(0, s.length() - l));
            if (!firstPart.equals("")) {
                words = firstPart + " " + scaleName(l / 3) + " " + words;
            }
        }

        // Collapses the doubled spaces left by empty scale names and an empty sign.
        words = (negative + " " + words).replaceAll("( )+", " ");

        return words.trim();


    }

    /**
     * Reads a number with "," as the decimal mark. The integer part goes to numberToWords. A
     * fractional part of one to three digits is read as a number and a longer one digit by digit,
     * so "3,14" → "ba phẩy mười bốn" and "3,1415" → "ba phẩy một bốn một năm". Parts after a
     * second comma are ignored, and "," alone gives "".
     */
    public static String decimalToWords(String str) {
        if (!str.contains(",")) { // no ",", integer
            return numberToWords(str);
        } else {
            String[] arr = str.split(",");
            switch (arr.length) {
                case 0:
                    return "";
                case 1:
                    return numberToWords(arr[0]).trim();
                default:
                    switch (arr[1].length()) {
                        case 0:
                          return numberToWords(arr[0]) ; 
                        case 1:
                            return numberToWords(arr[0]) + " phẩy " + digitToWord(arr[1]);
                        case 2:
                            return numberToWords(arr[0]) + " phẩy " + twoDigitToWords(arr[1]);
                        case 3:
                          return numberToWords(arr[0]) + " phẩy " + threeDigitToWords(arr[1]);
                        default:
                            String s = "";
                            for (int i = 0; i < arr[1].length(); i++) {
                                s = s + " " + digitToWord(arr[1].substring(i, i + 1));
                            }
                            return (numberToWords(arr[0]) + " phẩy " + s).trim();
                    }
            }
        }
    }

    /**
     * Exact match on the lowercased token; returns "" when absent.
     */
    public String lookupCustom(String word) {
        if (customDict.containsKey(word)) return customDict.get(word);
        return "";
    }

    /**
     * Reads one token. word0 is the token, and word1 is the raw token before it, used only as date
     * context. The first reading found wins, in this order: syllable list, symbol name for a
     * single character, date, time, number with unit, custom dictionary, native foreign lookup, a
     * split on "/", "-" or "." whose parts are converted recursively with no context, and finally
     * convertMixed. So a custom entry cannot override a date or a number. Any exception silences
     * the token by returning "".
     */
    String convertWord(String word0, String word1) {
        try {
            String word = lookupWord(word0);



            //Symbol? for example "@"
            if ((word0.length() == 1) && word.equals("")) {
                // A single character that is not a syllable is read by its name, e.g. "@" → "a
                // còng" or "b" → "bê".
                String sym = lookupSymbol(word0);
                if (!sym.equals("")) return sym;
            }

            if (!word.equals("")) return word;
            else if (isValidDate(word0,word1)) return dateToWords(word0,word1);
            else if (isTime(word0)) return timeToWords(word0);
            
            // Each number word is re-run through convertWord with no context. Words already in
            // wordSet come back unchanged, and an unknown unit like "cm" gets the remaining
            // fallbacks.
            String aVnWord = readNumberWithUnit(word0);
            if (!aVnWord.equals("")) { 
              word = "";
              String[] aNum =aVnWord.split(", ");
              for (int i=0; i<aNum.length; i++) {
                String[] aChunks = aNum[i].split(" ");
                for (int j=0; j<aChunks.length; j++) {                 
                  word +=  convertWord(aChunks[j],"") +  " ";
                }
                word  = word.trim() + ", ";
              }              
              if (!word.equals("")) word = word.substring(0, word.length() - 2);
             
              return word;
            }


            // A reading found here or by the foreign lookup skips the remaining branches and is
            // returned at the end.
            word = lookupCustom(word0);
            if (!word.equals("")) {
            } else {
                word = lookupEnglish(word0);
                if (!word.equals("")) {

                } else {
 
                    // "a/b" reads each part joined by "trên". A token made only of slashes splits
                    // into nothing and gives "".
                    if (word0.contains("/")) {
                        String[] arr = word0.split("/");
                        word = "";
                        for (int i = 0; i <arr.length; i++) {                            
                                word +=  convertWord(arr[i],"") + " trên ";
                        }
                        if (word.equals("")) return "";
            
                        // Removes the final " trên ", which is six characters long.
                        word = word.substring(0, word.length() - 6);
                    } else { 
                        
                        //Process words connected by dash
                        
                        //Normalize en dash to ASCII "-"
                        word0 = word0.replaceAll("–", "-");
                        // Dash-joined parts are read one after another with no connecting word.
                        if (word0.contains("-")) {
                            String[] arr = word0.split("-");
                            word = "";
                            for (int i = 0; i < arr.length; i++) {
                                word +=  convertWord(arr[i],"")+ " ";
                            }
                            return word.trim();
                        } else if (word0.contains(".")) {

                            // Dots are read as "chấm", so "1.5" gives "một chấm năm", because
                            // readNumberWithUnit rejects dots that are not thousands separators.
                            String[] arr = word0.split("[.]");
                            word = "";
                            for (int i = 0; i < (arr.length - 1); i++) {
                                word += convertWord(arr[i],"") + " chấm ";
                            }
                            word += convertWord(arr[arr.length - 1],"");

                            word = word.trim();

                        }  else {
                            //try english
                            word = lookupEnglish(word0);
                            // As a last resort, letters are split from digits and each run is
                            // read.
                            if (word.equals("")) word = convertMixed(word0);
                        } 
                        
                    }
                }

            }

            return word;

        } catch (Exception ex) {
            return "";
        }
    }    

    
    /**
     * Linear scan that returns the reading at the first matching key, or "".
     */
    String lookupSymbol(String word) {
        for (int i=0; i<symbolKeys.size(); i++) {
            if (symbolKeys.get(i).equals(word)) return symbolReadings.get(i);
        }
        return "";
    }
    
    /**
     * Sends the token to the native foreign-word table in Telex-code form and converts the reply
     * back to Vietnamese letters. An empty reply gives "".
     */
    String lookupEnglish(String word) {
        String pron = clsTalvaroJNI.getForeignPronum (encodeRoman (word));
        
        if (!pron.equals("")) {
          return decodeRoman(pron);
        }
        return "";
 
   }

    /**
     * Splits a clause on single spaces and converts each token. The raw previous token is passed
     * as context, so "ngày 5/6" can be read as a date.
     */
    String convertSentence(String s) {
        String[] arr = s.split(" ");
        if (arr.length==0) return "";
        String words = convertWord(arr[0], "");
        for (int i = 1; i < arr.length; i++) {
            words += " " + convertWord(arr[i], arr[i-1]);
        }
        return words.trim() ;
    }



    /**
     * Splits a paragraph into sentences on ". " and clauses on ", ", converts every clause and
     * joins them back with the same separators. The appended space lets a final "." split off the
     * last sentence. Whitespace runs left by all the conversions are collapsed at the end.
     */
    String convertParagraph(String str) {

        String[] arr = (str + " ").split("\\. ");
        String words = "";
        for (int i = 0; i < arr.length; i++) {

            if (!arr[i].equals("")) {
                String[] brr = arr[i].split(", ");
                for (int j = 0; j < brr.length; j++) {
                    String wordInSentence = convertSentence(brr[j]);
                    words += wordInSentence + ", ";
                }
                // Strips the last ", " of the accumulated text and ends the sentence with ". ".
                // words holds all earlier sentences too.
                if (words.length() > 2) words = words.substring(0, words.length() - 2) + ". ";
            }

        }
        return words.replaceAll("\\s+", " ").trim();
    }



    /**
     * accentedUpper, accentedLower and romanCodes are parallel: index i holds the same letter in
     * capital, small and Telex-code form. An entry must be added to all three arrays at the same
     * position.
     */
    static String[] accentedUpper = new String[] {"Đ", "A", "À", "Ã", "Ả", "Á", "Ạ", "Â", "Ầ",
                "Ẫ", "Ẩ", "Ấ", "Ậ", "Ă", "Ằ", "Ẵ", "Ẳ", "Ắ", "Ặ", "E", "È", "Ẽ", "Ẻ", "É", "Ẹ", "Ê",
                "Ề", "Ễ", "Ể", "Ế", "Ệ", "I", "Ì", "Ĩ", "Ỉ", "Í", "Ị", "O", "Ò", "Õ", "Ỏ", "Ó", "Ọ",
                "Ô", "Ồ", "Ỗ", "Ổ", "Ố", "Ộ", "Ơ", "Ờ", "Ỡ", "Ở", "Ớ", "Ợ", "U", "Ù", "Ũ", "Ủ", "Ú", "Ụ",
                "Ư", "Ừ", "Ữ", "Ử", "Ứ", "Ự", "Y", "Ỳ", "Ỹ", "Ỷ", "Ý", "Ỵ"};

    static String[] accentedLower = new String[] {"đ", "a", "à", "ã", "ả", "á", "ạ", "â", "ầ",
                "ẫ", "ẩ", "ấ", "ậ", "ă", "ằ", "ẵ", "ẳ", "ắ", "ặ", "e", "è", "ẽ", "ẻ", "é", "ẹ", "ê",
                "ề", "ễ", "ể", "ế", "ệ", "i", "ì", "ĩ", "ỉ", "í", "ị", "o", "ò", "õ", "ỏ", "ó", "ọ",
                "ô", "ồ", "ỗ", "ổ", "ố", "ộ", "ơ", "ờ", "ỡ", "ở", "ớ", "ợ", "u", "ù", "ũ", "ủ", "ú", "ụ",
                "ư", "ừ", "ữ", "ử", "ứ", "ự", "y", "ỳ", "ỹ", "ỷ", "ý", "ỵ"};


    /**
     * Telex-style codes: "dd" for đ, doubled vowels for â, ê and ô, and "w" for ă, ơ and ư. These
     * are followed by a tone letter: f (huyền), x (ngã), r (hỏi), s (sắc) or j (nặng).
     */
    static String[] romanCodes = new String[] {"dd", "a", "af", "ax", "ar", "as", "aj", "aa", "aaf", "aax",
                "aar", "aas", "aaj", "aw", "awf", "awx", "awr", "aws", "awj", "e", "ef", "ex", "er",
                "es", "ej", "ee", "eef", "eex", "eer", "ees", "eej", "i", "if", "ix", "ir", "is", "ij", "o", "of", "ox",
                    "or", "os", "oj", "oo", "oof", "oox", "oor", "oos", "ooj", "ow", "owf", "owx", "owr",
                "ows", "owj", "u", "uf", "ux", "ur", "us", "uj", "uw", "uwf", "uwx", "uwr", "uws",
                "uwj", "y", "yf", "yx", "yr", "ys", "yj"};

    /**
     * Parallel to oEncodedSequences. A literal "o" followed by "o" or a toned "o" is written with
     * "2" in code form so it is not read as ô.
     */
    static String[] oTonedSequences = new String[] {"oò", "oõ", "oỏ", "oó", "oọ", "oo"};
    static String[] oEncodedSequences = new String[] {"o2f", "o2x", "o2r", "o2s", "o2j", "o2"};



    /**
     * Entry point for a block of text. It reloads an empty custom dictionary, cleans punctuation,
     * lowercases, then converts each non-empty line as a paragraph and joins the results with "\n
     * ". Returns "" when no line has content.
     */
    String normalizeText(String s) {
        //Reload the custom dictionary if it is empty
        try {
            if (customDict.size()==0) loadCustomDict();
        } catch (Exception ex) {}
      
        s = normalizePunctuation(s);
        // "Ð" is replaced before toLowerCase, because String.toLowerCase maps it to "ð", not "đ".
        s = s.replace("Ð","đ");
        s = lowercaseVietnamese(s.toLowerCase());
        String[] paragraphs = s.split("\n");

        s = "";

        for (int k = 0; k < paragraphs.length; k++) {

            if (!paragraphs[k].equals(""))
                s += convertParagraph(paragraphs[k]) + "\n ";
        }


        if (s.equals("")) return "";


        // Drops the trailing "\n " added after the last paragraph.
        s = s.substring(0, s.length() - 2);


        return s;
    }



    /**
     * Splits at each boundary between digit and non-digit characters using zero-width lookarounds.
     * Digit runs are read with numberToWords and other runs with convertUnknown, so "mp3" becomes
     * "mp" and "3", the latter read "ba".
     */
    String convertMixed(String s) {
        String[] arr = s.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
        String converted = "";

        for (int i = 0; i < arr.length; i++) {
            if (!arr[i].equals("")) {
                boolean digit = isDigits(arr[i]);

                if (digit) converted += numberToWords(arr[i])  + " ";
                else {//check foreign name/word
                   converted += convertUnknown(arr[i]) + " ";
                }
            }
        }

        converted = converted.trim();
        return converted;
    }
    
    /**
     * Reads an unknown token, first as a whole through vietnamesePronunciation. Otherwise it cuts
     * the token greedily into the longest prefixes, up to twelve characters, that are Vietnamese
     * syllables or known to the native foreign table. A character that starts no match is read by
     * its symbol name, or only as a space when it has none. Only an empty token leaves the reading
     * "" and is returned as is; other results keep a trailing space for the caller to trim.
     */
    String convertUnknown(String str) {
        try {
          String vietnameseReading = vietnamesePronunciation(str);
          if (!vietnameseReading.equals("")) return vietnameseReading;
        } catch (Exception ex) { }
  			String reading = "";

        
        int i = 0;
        while (i < str.length()) {
            // The window is twelve characters or whatever remains, shrinking by one on each miss;
            // with 20 characters and i=15 it starts at 5.
            int cut = (i + 12 > str.length()) ? (str.length() - i) : 12;
            boolean success = false;
            while (cut > 0) {

                String word = str.substring(i, i + cut);

                String out = lookupWord(word);
                if (!out.equals("")) {
                    reading += out + " ";
                    success = true;
                    i = i + cut;
                    break;
                }

                out = lookupEnglish(word);
                if (!out.equals("")) {
                    reading += out + " ";
                    success = true;
                    i = i + cut;
                    break;
                }

                cut--;
            }

            if (!success) {

                // When no prefix matched, the single character is named through lookupSymbol and
                // the scan moves on by one character.
                reading += lookupSymbol(str.substring(i, i + 1)) + " ";
                i++;
  
            }
        }

        if (!reading.equals("")) return reading;
        else return str;

    }


}
