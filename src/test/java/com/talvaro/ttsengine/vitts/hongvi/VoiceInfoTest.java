/*
 * Checks how VoiceInfo parses tab-separated voice lines, and checks that a voice counts as
 * available only when its data file exists with the listed size. A valid line here has six fields
 * and a name of language, country and voice joined by dashes.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Which voice lines are kept, and when a voice counts as installed. */
@RunWith(RobolectricTestRunner.class)
public class VoiceInfoTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void malformedVoiceLinesAreRejected() {
		assertTrue(new VoiceInfo("vie-VNM-north\t1\t16000\tunavailable\tunknown\tNorth, Mono", context).isValid());
		// Five fields make the line invalid, and so does a two-part name, as on the next line.
		assertFalse(new VoiceInfo("vie-VNM-north\t1\t16000\tunavailable\tunknown", context).isValid());
		assertFalse(new VoiceInfo("vie-north\t1\t16000\tunavailable\tunknown\tNorth", context).isValid());
		assertFalse(new VoiceInfo("", context).isValid());
	}

	@Test
	public void aListedLengthMustMatchTheInstalledFile() throws Exception {
		// The file sits at the path getFilePath gives for vie-VNM-test_voice. It holds 10 bytes to
		// match the line's fourth field.
		File data = new File(VoiceInfo.getBaseDirectory(), "cg/vie/VNM/test_voice.talvaro.data");
		data.getParentFile().mkdirs();
		Files.write(data.toPath(), new byte[10]);

		VoiceInfo voice = new VoiceInfo("vie-VNM-test_voice\t1\t16000\t10\t10 B\tSouth", context);
		assertTrue(voice.isAvailable());
		// The speaker name drops the underscore from test_voice.
		assertEquals("testvoice", voice.getSpeaker());
		assertEquals(data.getPath(), voice.getFilePath());
		// A listed length of 11 against the 10-byte file, or a length that is not a number, leaves
		// the voice unavailable.
		assertFalse(new VoiceInfo("vie-VNM-test_voice\t1\t16000\t11\t11 B\tSouth", context).isAvailable());
		assertFalse(new VoiceInfo("vie-VNM-test_voice\t1\t16000\tten\tten B\tSouth", context).isAvailable());
	}
}
