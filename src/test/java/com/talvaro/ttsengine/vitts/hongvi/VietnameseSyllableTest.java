/*
 * Checks that VietnameseSyllable splits a syllable into onset, medial, nucleus, coda and tone. It
 * also checks that compose rebuilds the syllable with the tone mark where standard spelling puts
 * it.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Syllable parsing and where compose puts the tone mark. */
public class VietnameseSyllableTest {

	private static String parts(String text) {
		VietnameseSyllable s = new VietnameseSyllable(text);
		// An empty part prints as nothing, so "ạ" gives "||a||j". The tone letters seen here are
		// "-" for none, "f" for grave, "s" for acute and "j" for dot below.
		return s.onset + "|" + s.medial + "|" + s.nucleus + "|" + s.coda + "|" + s.tone;
	}

	@Test
	public void splitsOnsetMedialNucleusCodaAndTone() {
		assertEquals("ngh||iê|ng|-", parts("nghiêng"));
		assertEquals("ng||ươi||f", parts("người"));
		assertEquals("h|o|a||f", parts("hoà"));
		assertEquals("qu||ô|c|s", parts("quốc"));
		assertEquals("t||o||-", parts("to"));
		assertEquals("||a||j", parts("ạ"));
	}

	@Test
	public void composePutsTheToneWhereVietnameseSpellingDoes() {
		assertEquals("hòa", new VietnameseSyllable("hoà").compose());
		assertEquals("thủy", new VietnameseSyllable("thuỷ").compose());
		assertEquals("hoàng", new VietnameseSyllable("hoàng").compose());
		assertEquals("tiếng", new VietnameseSyllable("tiếng").compose());
		assertEquals("mùa", new VietnameseSyllable("mùa").compose());
		assertEquals("người", new VietnameseSyllable("người").compose());
		VietnameseSyllable toneless = new VietnameseSyllable("chao");
		// compose reads this public field, so setting it places the grave mark on a.
		toneless.tone = "f";
		assertEquals("chào", toneless.compose());
	}
}
