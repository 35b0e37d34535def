/*
 * Splits a lowercase Vietnamese syllable into onset, medial, nucleus, coda and a one-letter tone
 * code, and removes the tone mark from the nucleus. compose puts the parts back together and
 * places the mark on one vowel. The five toned vowel tables run parallel to baseVowels, so index i
 * holds base vowel i with that tone. Both the constructor's normalization and applyTone depend on
 * this. Onset and coda are matched as a prefix and a suffix against fixed lists, and the nucleus
 * is whatever lies between them. Any exception while parsing leaves every part empty and the tone
 * "-".
 */
package com.talvaro.ttsengine.vitts.hongvi;

import java.util.ArrayList;
import java.util.Arrays;

public class VietnameseSyllable {
    public ArrayList<String> elements;
    public String text;
    public String onset;
    public String medial;
    public String nucleus;
    public String coda;
    public String tone;
    static String[] baseVowels = {"a", "â", "ă", "e", "ê", "i", "y", "o", "ô", "ơ", "u", "ư"};
    static String[] graveVowels = {"à", "ầ", "ằ", "è", "ề", "ì", "ỳ", "ò", "ồ", "ờ", "ù", "ừ" };
    static String[] tildeVowels = {"ã", "ẫ", "ẵ", "ẽ", "ễ", "ĩ", "ỹ", "õ", "ỗ", "ỡ", "ũ", "ữ" };
    static String[] hookVowels = {"ả", "ẩ", "ẳ", "ẻ", "ể", "ỉ", "ỷ", "ỏ", "ổ", "ở", "ủ", "ử" };
    static String[] acuteVowels = {"á", "ấ", "ắ", "é", "ế", "í", "ý", "ó", "ố", "ớ", "ú", "ứ" };
    static String[] dotVowels = {"ạ", "ậ", "ặ", "ẹ", "ệ", "ị", "ỵ", "ọ", "ộ", "ợ", "ụ", "ự" };
    static String[] onsets = {"th", "tr", "ch", "ngh", "nh", "ng", "ph", "kh", "qu", "gi", "gh", "t", "k", "c", "b", "đ", "l", "m", "n", "x", "s", "h", "p", "q", "v", "d", "r", "g"};
    static String[] codas = {"p", "t", "c", "ch", "m", "n", "ng", "nh", "l", "th", "dd"};
    /**
     * "-" marks no tone; f, x, r, s and j mark the grave, tilde, hook, acute and dot tables, in
     * the order the constructor checks them.
     */
    static String[] toneCodes = {"-", "f", "x", "r", "s", "j"};

    public VietnameseSyllable(String t) {
        elements = new ArrayList<String>();

        try {
            text = t;

            // 1. find onset and coda, the rest is the nucleus
            onset = findOnset();
            // For example, "thoáng" gives onset "th" and coda "ng", leaving "oá"; the medial step
            // takes "o", and the tone step turns "á" into tone s with nucleus "a".
            coda = findCoda();
            nucleus = text.substring(onset.length());
            // If onset and coda overlap, as with "ch" (onset "c", coda "ch"), the remainder "h" is
            // kept whole instead of cut to a negative length.
            if (nucleus.length() - coda.length() >= 0) {
                nucleus = nucleus.substring(0, nucleus.length() - coda.length());
            }
            // 2. find medial (o or u)
            medial = "";
            // The o or u counts as a medial only when another vowel follows it, so a lone "u"
            // stays the nucleus.
            if (nucleus.length() > 1) {
                String tmpMedial = nucleus.substring(0, 1);
                if (tmpMedial.equals("o") || tmpMedial.equals("u")) {
                    medial = tmpMedial;
                    nucleus = nucleus.substring(1);
                }
            }

            // 3. find tone
            tone = "-";
            // The first toned vowel decides the tone. Every table entry is a single precomposed
            // character, so tones written with separate combining marks are not found.
            for(int i = 0; i < nucleus.length(); i++) {
                String v = nucleus.substring(i, i + 1);
                if (Arrays.asList(graveVowels).contains(v)) { tone = "f"; break; }
                if (Arrays.asList(tildeVowels).contains(v)) { tone = "x"; break; }
                if (Arrays.asList(hookVowels).contains(v)) { tone = "r"; break; }
                if (Arrays.asList(acuteVowels).contains(v)) { tone = "s"; break; }
                if (Arrays.asList(dotVowels).contains(v)) { tone = "j"; break; }
            }
            // 4. normalize to base vowels
            if (tone.equals("f")) {
                for(int i = 0; i < graveVowels.length; i++) {
                    nucleus = nucleus.replace(graveVowels[i], baseVowels[i]);
                }
            } else if (tone.equals("x")) {
                for(int i = 0; i < tildeVowels.length; i++) {
                    nucleus = nucleus.replace(tildeVowels[i], baseVowels[i]);
                }
            } else if (tone.equals("r")) {
                for(int i = 0; i < hookVowels.length; i++) {
                    nucleus = nucleus.replace(hookVowels[i], baseVowels[i]);
                }
            } else if (tone.equals("s")) {
                for(int i = 0; i < acuteVowels.length; i++) {
                    nucleus = nucleus.replace(acuteVowels[i], baseVowels[i]);
                }
            } else if (tone.equals("j")) {
                for(int i = 0; i < dotVowels.length; i++) {
                    nucleus = nucleus.replace(dotVowels[i], baseVowels[i]);
                }
            }
        } catch (Exception e) {
            onset = "";
            coda = "";
            nucleus = "";
            medial = "";
            tone = "-";
        }
    }

    /**
     * Tries the longest prefix first, so "ngh" wins over "ng" and "ng" over "n"; the length guards
     * mean a one-letter text never gets an onset.
     */
    public String findOnset() {
        String tmp = "";
        // 3-letter
        if (text.length() >= 3) {
            tmp = text.substring(0, 3);
            for(int i = 0; i < onsets.length; i++) {
                if (tmp.equals(onsets[i])) return tmp;
            }
        }
        // 2-letter
        if (text.length() >= 3) {
            tmp = text.substring(0, 2);
            for(int i = 0; i < onsets.length; i++) {
                if (tmp.equals(onsets[i])) return tmp;
            }
        }
        // 1-letter
        if (text.length() >= 2) {
            tmp = text.substring(0, 1);
            for(int i = 0; i < onsets.length; i++) {
                if (tmp.equals(onsets[i])) return tmp;
            }
        }

        return "";
    }

    /**
     * Maps a base vowel to its toned form by shared index; for example, "ơ" with j gives "ợ". A
     * character not in baseVowels makes indexOf return -1, and the caught exception returns it
     * unchanged.
     */
    public String applyTone(String baseVowel, String tone) {
        if (tone.equals("-")) return baseVowel;

        String v = baseVowel;
        try {
            if (tone.equals("f")) {
                v = graveVowels[ Arrays.asList(baseVowels).indexOf(baseVowel)];
            } else if (tone.equals("x")) {
                v = tildeVowels[ Arrays.asList(baseVowels).indexOf(baseVowel)];
            } else if (tone.equals("r")) {
                v = hookVowels[ Arrays.asList(baseVowels).indexOf(baseVowel)];
            } else if (tone.equals("s")) {
                v = acuteVowels[ Arrays.asList(baseVowels).indexOf(baseVowel)];
            } else if (tone.equals("j")) {
                v = dotVowels[ Arrays.asList(baseVowels).indexOf(baseVowel)];
            }
        } catch(Exception e) {
        }
        return v;
    }

    /**
     * Prefers the two-letter suffix, so "anh" gives "nh"; when neither suffix is listed, as in
     * "tôi", the coda is empty.
     */
    public String findCoda() {
        String tmp = "";
        // 2-letter
        if (text.length() >= 2) {
            tmp = text.substring(text.length() - 2, text.length());
            for(int i = 0; i < codas.length; i++) {
                if (tmp.equals(codas[i])) return tmp;
            }
        }
        // 1-letter
        if (text.length() >= 1) {
            tmp = text.substring(text.length() - 1, text.length());
            for(int i = 0; i < codas.length; i++) {
                if (tmp.equals(codas[i])) return tmp;
            }
        }

        return "";
    }

    /**
     * Chooses the vowel that carries the tone mark by nucleus length: the only vowel; for two
     * vowels, the second when a coda follows, else the first ("ia" with f gives "ìa", "ươ"+"ng"
     * with s gives "ướng"); for three vowels, the middle one ("ươi" with s gives "ưới").
     */
    public String compose() {
        String rs = "";
        String v1, v2, v3;
        switch (nucleus.length()) {
            case 1:
                rs = onset + medial + applyTone(nucleus, tone) + coda;
                // For medial plus a, y, e or i with no further vowel and no coda, the tone mark goes
                // on the medial, e.g. "o"+"a" with tone f gives "òa" but "oàng" keeps it on the a.
                if ((medial.equals("u") || medial.equals("o")) && (nucleus.equals("a") || nucleus.equals("y") || nucleus.equals("e") || nucleus.equals("i")) && coda.equals("")) {
                    rs = onset + applyTone(medial, tone) + nucleus + coda;
                }
                break;
            case 2:
                v1 = nucleus.substring(0, 1);
                v2 = nucleus.substring(1, 2);
                if (coda.length() > 0) rs = onset + medial + v1 + applyTone(v2, tone) + coda;
                else rs = onset + medial + applyTone(v1,tone) + v2 + coda;
                break;
            case 3:
                v1 = nucleus.substring(0, 1);
                v2 = nucleus.substring(1, 2);
                v3 = nucleus.substring(2, 3);
                rs = onset + medial + v1 + applyTone(v2, tone) + v3 + coda;
                break;
            default:
                // A nucleus of zero or more than three vowels is returned without a tone mark;
                // after a failed parse all parts are empty, so the result is "".
                rs = onset + medial + nucleus + coda;
                break;
        }
        return rs;
    }
}
