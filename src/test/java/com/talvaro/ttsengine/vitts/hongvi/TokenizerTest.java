/*
 * Checks how Tokenizer groups a phrase into runs of equal priority. Each grouping is rendered as
 * one priority:text string so it can be compared in a single assertion. A fresh TextProcessor is
 * placed in the service's static field before every test.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the mixed reading mode decides which words go to the English synthesiser (priority 2). */
@RunWith(RobolectricTestRunner.class)
public class TokenizerTest {

	@Before
	public void setUp() throws Exception {
		// The field is static and shared, so each test replaces it instead of using one left
		// behind by an earlier test.
		TalvaroTtsService.textProcessor = new TextProcessor(RuntimeEnvironment.getApplication());
	}

	private static String segments(String phrase) {
		StringBuilder out = new StringBuilder();
		for (Tokenizer.Segment segment : new Tokenizer(phrase).groupByPriority()) {
			// The separator goes only between segments, so one segment prints with no bar at all,
			// as in "1:2/9/1945".
			out.append(out.length() > 0 ? "|" : "").append(segment.priority).append(':').append(segment.text);
		}
		return out.toString();
	}

	@Test
	public void unknownWordsAreEnglishAndVietnameseWordsAreNot() {
		assertEquals("1:tôi dùng|2:computer|1:mỗi ngày", segments("Tôi dùng computer mỗi ngày"));
		assertEquals("1:chelsea thắng", segments("chelsea thắng"));
	}

	@Test
	public void neutralTokensTakeThePriorityOfTheirNeighbours() {
		assertEquals("1:lúc 7h30|2:meeting", segments("lúc 7h30 meeting"));
		// The leading time has no neighbour before it, so it joins the English word that follows.
		// 5kg sits between English and Vietnamese and stays with meeting.
		assertEquals("2:7h30 meeting 5kg|1:gạo", segments("7h30 meeting 5kg gạo"));
		assertEquals("1:2/9/1945", segments("2/9/1945"));
		assertEquals("1:mua sách 5kg gạo", segments("mua sách,5kg gạo"));
	}

	@Test
	public void unknownWordsSplitAtPunctuationAndCapitalsAreSpelled() {
		assertEquals("2:abc def", segments("abc,def"));
		assertEquals("1:ở|2:u s a", segments("ở USA"));
	}
}
