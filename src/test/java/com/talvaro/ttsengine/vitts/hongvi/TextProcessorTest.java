/*
 * Unit tests of TextProcessor's static reading rules, run without Robolectric. They cover how
 * numbers, decimals, numbers with units, dates and times are turned into Vietnamese words, and how
 * punctuation becomes sentence and clause breaks. The conversion helpers may leave extra spaces
 * between words, so most results pass through spoken() before they are compared.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The reading rules behind the engine's Vietnamese normalisation. */
public class TextProcessorTest {

	/** The engine collapses the spaces between words before it speaks them. */
	private static String spoken(String words) {
		return words.replaceAll("\\s+", " ").trim();
	}

	@Test
	public void numbersFollowTheVietnameseUnitRules() {
		// The pairs pin down the units rules. 1 reads "mốt" after a tens word above ten (21) but
		// "một" after "mười" (11). 4 becomes "tư" after such a tens word (34 vs 14). 5 becomes
		// "lăm" after any tens word (15, 45).
		assertEquals("mười một", spoken(TextProcessor.numberToWords("11")));
		assertEquals("hai mươi mốt", spoken(TextProcessor.numberToWords("21")));
		assertEquals("mười bốn", spoken(TextProcessor.numberToWords("14")));
		assertEquals("ba mươi tư", spoken(TextProcessor.numberToWords("34")));
		assertEquals("mười lăm", spoken(TextProcessor.numberToWords("15")));
		assertEquals("bốn mươi lăm", spoken(TextProcessor.numberToWords("45")));
		// A zero tens digit before a non-zero unit inserts "linh" (105, 1005). An empty hundreds
		// place after a higher group is read as "không trăm" (2024).
		assertEquals("một trăm linh năm", spoken(TextProcessor.numberToWords("105")));
		assertEquals("hai trăm", spoken(TextProcessor.numberToWords("200")));
		assertEquals("hai nghìn không trăm hai mươi tư", spoken(TextProcessor.numberToWords("2024")));
		assertEquals("một nghìn không trăm linh năm", spoken(TextProcessor.numberToWords("1005")));
		assertEquals("một triệu", spoken(TextProcessor.numberToWords("1000000")));
		assertEquals("ba tỷ hai trăm năm mươi triệu", spoken(TextProcessor.numberToWords("3250000000")));
		assertEquals("trừ bảy", spoken(TextProcessor.numberToWords("-7")));
		// A leading zero or a plus sign switches to digit-by-digit reading ("091", "+84"). "-7" is
		// still read as a number after "trừ".
		assertEquals("không chín một", spoken(TextProcessor.numberToWords("091")));
		assertEquals("cộng tám bốn", spoken(TextProcessor.numberToWords("+84")));
	}

	@Test
	public void decimalsUseTheCommaAndSpellLongFractions() {
		// After the comma, up to three digits are read as one number (5, 25, 125). Four digits
		// (1415) are read one digit at a time.
		assertEquals("ba phẩy năm", spoken(TextProcessor.decimalToWords("3,5")));
		assertEquals("ba phẩy hai mươi lăm", spoken(TextProcessor.decimalToWords("3,25")));
		assertEquals("ba phẩy một trăm hai mươi lăm", spoken(TextProcessor.decimalToWords("3,125")));
		assertEquals("ba phẩy một bốn một năm", spoken(TextProcessor.decimalToWords("3,1415")));
	}

	@Test
	public void numbersWithUnitsNeedThousandsGroupsOfThree() {
		// The dot groups thousands and the comma marks decimals, so "1.234,5m" is read as 1234.5
		// metres. "1.23" gives the empty string because the group after the dot has only two
		// digits. Input with no leading number also gives the empty string, while an unknown unit
		// such as "abc" is kept as written.
		assertEquals("năm ki lô gam", TextProcessor.readNumberWithUnit("5kg"));
		assertEquals("hai mét vuông", TextProcessor.readNumberWithUnit("2m2"));
		assertEquals("một nghìn hai trăm ba mươi tư phẩy năm mét", TextProcessor.readNumberWithUnit("1.234,5m"));
		assertEquals("mười hai abc", TextProcessor.readNumberWithUnit("12abc"));
		assertEquals("", TextProcessor.readNumberWithUnit("1.23"));
		assertEquals("một nghìn ki lô mét", TextProcessor.readNumberWithUnit("1.000km"));
		assertEquals("", TextProcessor.readNumberWithUnit("kg"));
	}

	@Test
	public void datesDependOnTheWordBefore() {
		// The word before the date decides the reading. With no word, "ngày" is added in front,
		// and after "ngày" it is not repeated. After "tháng" or "quý", a two-part value is read as
		// month or quarter, then year.
		assertEquals("ngày hai tháng chín năm một nghìn chín trăm bốn mươi lăm", spoken(TextProcessor.dateToWords("2/9/1945", "")));
		assertEquals("hai tháng chín năm một nghìn chín trăm bốn mươi lăm", spoken(TextProcessor.dateToWords("2/9/1945", "ngày")));
		assertEquals("hai tháng chín", spoken(TextProcessor.dateToWords("2-9", "ngày")));
		assertEquals("chín năm hai nghìn không trăm hai mươi tư", spoken(TextProcessor.dateToWords("9/2024", "tháng")));
		assertEquals("hai năm hai nghìn không trăm hai mươi tư", spoken(TextProcessor.dateToWords("2/2024", "quý")));
		assertTrue(TextProcessor.isValidDate("2-9-1945", ""));
		// Dashes work like slashes. A two-digit year is rejected, and so is "1/2" with no word
		// before it. Day 32 is out of range, and quarter 5 does not exist.
		assertFalse(TextProcessor.isValidDate("2-9-45", ""));
		assertFalse(TextProcessor.isValidDate("1/2", ""));
		assertFalse(TextProcessor.isValidDate("32/1/2000", ""));
		assertFalse(TextProcessor.isValidDate("5/2024", "quý"));
	}

	@Test
	public void timesTakeHoursMinutesAndSeconds() {
		// Both "h" and ":" separate the parts, and an hour of 25 gives the empty string. "7h"
		// without minutes and "7::30" with an empty middle field are not times.
		assertEquals("bảy giờ ba mươi phút", spoken(TextProcessor.timeToWords("7h30")));
		assertEquals("hai mươi ba giờ năm mươi chín phút mười giây", spoken(TextProcessor.timeToWords("23:59:10")));
		assertEquals("", spoken(TextProcessor.timeToWords("25:00")));
		assertFalse(TextProcessor.isTime("7h"));
		assertFalse(TextProcessor.isTime("7::30"));
	}

	@Test
	public void punctuationBecomesSentenceAndClauseBreaks() {
		// "!" and "?" become a full stop and a space, which makes two spaces before the next word.
		// ":", ";" and "-" become commas, "%" becomes "phần trăm", and parentheses turn into
		// commas. A run of dots and commas collapses into one closing full stop.
		assertEquals("Chào.  Bạn khỏe. ", TextProcessor.normalizePunctuation("Chào! Bạn khỏe?"));
		assertEquals("a, b, c, d", TextProcessor.normalizePunctuation("a: b; c - d"));
		assertEquals("tăng 5 phần trăm , x, ", TextProcessor.normalizePunctuation("tăng 5% (x)"));
		assertEquals("hết.", TextProcessor.normalizePunctuation("hết..., ..."));
	}
}
