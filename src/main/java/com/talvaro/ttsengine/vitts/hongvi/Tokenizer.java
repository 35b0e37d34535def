/*
 * Splits text on single spaces into a doubly linked list of Tokens, and each Token classifies
 * itself on construction into a type and a priority. The constructor builds the list, then calls
 * splitTokens, then resolves every priority-10 token to a neighbour's priority. groupByPriority
 * then merges runs of adjacent tokens with equal priority into Segments. After construction only
 * priorities 1 and 2 remain, because every priority-10 token is replaced by a 1 or 2 found nearby,
 * or by 1.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import java.util.ArrayList;

public class Tokenizer {

    /**
     * One run of token texts joined by single spaces, with the priority they all share.
     */
    public class Segment {
        public Segment(String t, int p) {
            text = t;
            priority = p;
        }
        public String text;
        public int priority;
    }

    /**
     * List node for one space-separated word; prev and next link it to its neighbours.
     */
    public class Token {
        public String text;
        public String raw;
        public Token prev;
        public Token next;
        public int priority;
        public int type; // 0-other, 1-vi pronunc, 3-date, 4-time, 5-num+unit, 6-other pronun (name, telbook, map..), 7-en, 8-char
        public Token(String w) {
            prev = next = null;
            raw = w;
            // raw keeps the original case, which splitTokens uses to split the word and to detect
            // all-uppercase words.
            text = TextProcessor.lowercaseVietnamese(w.toLowerCase());
            // The checks run in order and the first match wins, so a one-letter word with a
            // pronunciation entry becomes type 1, not type 8.
            if (!TextProcessor.lookupWord(text).equals("")) { //pronunc
                type = 1;
                // Priority 10 means the token takes its priority from its neighbours in the
                // constructor's resolution pass.
                if (clsTalvaroJNI.hasEnPronum(text)) priority = 10;
                else priority = 1;
            } else
            if (text.length() == 1) { //char
                type = 8;
                priority = 10;
            } else
            if (TextProcessor.isValidDate(text, "")) { //date
                type = 3;
                priority = 10;
            } else
            if (TextProcessor.isTime(text)) { //time
                type = 4;
                priority = 10;
            } else
            if (!TextProcessor.readNumberWithUnit(text).equals("")) { //number with unit
                type = 5;
                priority = 10;
            } else
            if (!TalvaroTtsService.textProcessor.lookupCustom(text).equals("")) { //name
                type = 6;
                priority = 1;
            } else
            if (!TalvaroTtsService.textProcessor.lookupEnglish(text).equals("")) { //en
                type = 7;
                priority = 1;
            } else {
                type = 0;
                priority = 2;
            }
        }
        /**
         * Skips priority-10 tokens and returns the first other priority behind this one, or 0 if
         * there is none; for example, previous priorities 10, 10, 2 give 2.
         */
        public int findPrevPriority() {
            for(Token t = prev; t != null; t = t.prev) {
                if (t.priority != 10) return t.priority;
            }
            return 0;
        }
        public int findNextPriority() {
            for(Token t = next; t != null; t = t.next) {
                if (t.priority != 10) return t.priority;
            }
            return 0;
        }
    }

    public Tokenizer(String text) {
        // A string made only of spaces splits to an empty array, which leaves head null.
        String[] words = text.split(" ");
        if (words.length == 0) head = null;
        else {
            head = new Token(words[0]);
            Token last = head;
            for(int i = 1; i < words.length; i++) {
                Token t = new Token(words[i]);
                last.next = t;
                t.prev = last;
                last = t;
            }

            // Split tokens are built fresh with raw constructor priorities, including 10, so the
            // split runs before the resolution pass.
            splitTokens();

            // Nearest earlier non-10 priority first, then the nearest later one, else 1; for
            // example, priorities 10, 1, 10, 2 become 1, 1, 1, 2.
            for(Token t = head; t != null; t = t.next) {
                if (t.priority == 10) {
                    int p = t.findPrevPriority();
                    if (p != 0) t.priority = p;
                    else {
                        p = t.findNextPriority();
                        if (p != 0) t.priority = p;
                        else t.priority = 1;
                    }
                }
            }
        }
    }

    public Token head;

    /**
     * Each type-0 token containing a dot or comma is replaced in place by one token per fragment
     * of raw, with commas treated as dots; for example, "a,b.c" becomes "a", "b", "c", each
     * reclassified. next is saved first, so the loop continues after the inserted tokens without
     * revisiting them.
     */
    public void splitTokens() {
        for (Token t = head; t != null;) {
            Token next = t.next;
            if (t.type == 0 && (t.text.contains(".") || t.text.contains(","))) {
                Token prev = t.prev;
                Token nx = t.next;
                String[] words = t.raw.replace(',', '.').split("\\.");

                for(int i = 0; i < words.length; i++) {
                    Token t2 = new Token(words[i]);
                    // When the head itself is split, its first fragment becomes the new head.
                    if (i == 0 && t == head) head = t2;
                    if (prev != null) prev.next = t2;
                    if (nx != null) nx.prev = t2;
                    t2.prev = prev;
                    t2.next = nx;
                    prev = t2;
                }
            }
            t = next;
        }

        for (Token t = head; t != null; t = t.next) {
            // Spaces out the letters of all-uppercase type-0 words, inserting a space after every
            // character but the last, so "ABC" gets text "a b c".
            if (t.type == 0 && t.raw.equals(t.raw.toUpperCase())) t.text = t.text.replaceAll( ".(?=.)", "$0 " );
        }
    }

    /**
     * Returns an empty list when head is null; for example, texts a b c d with priorities 1, 1, 2,
     * 1 give ("a b", 1), ("c", 2), ("d", 1).
     */
    public ArrayList<Segment> groupByPriority() {
        ArrayList<Segment> segments = new ArrayList<Segment>();
        if (head != null) {
            Token t = head;
            int p = t.priority;
            String str = t.text;
            for(t = t.next; t != null; t = t.next) {
                if (p == t.priority) str += " " + t.text;
                else {
                    segments.add(new Segment(str, p));
                    p = t.priority;
                    str = t.text;
                }
            }

            // Flushes the final run, which the loop never adds.
            segments.add(new Segment(str, p));
        }
        return segments;
    }
}
