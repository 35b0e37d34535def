/*
 * Opens the custom-dictionary editor through the dashboard's second tile, the way a user reaches
 * it. It checks that the editor shows the file talvaRo/custom.txt under external storage and that
 * a saved line changes what the text normaliser reads. It also checks that each of the six
 * options-menu items does what its label says. Both tests read the file back from disk to see what
 * was saved.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlainTextTest {

	/**
	 * The assertions pass only if the editor loads and saves this same file.
	 */
	private final File custom = new File(Environment.getExternalStorageDirectory(), "talvaRo/custom.txt");

	/** The editor is opened from its dashboard tile, as a user does. */
	private ActivityController<PlainText> openFromDashboard() {
		TalvaroManager dashboard = Robolectric.buildActivity(TalvaroManager.class).setup().get();
		GridView grid = dashboard.findViewById(R.id.dashboard_grid);
		// Tile index 1 opens the dictionary editor. The click only records an intent on the
		// dashboard's shadow, so the editor is then built from that recorded intent.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		return Robolectric.buildActivity(PlainText.class, shadowOf(dashboard).getNextStartedActivity()).setup();
	}

	private String saved() throws Exception {
		return new String(Files.readAllBytes(custom.toPath()), UTF_8);
	}

	@Test
	public void aSavedLineChangesTheReadingOnceTheEditorIsLeft() throws Exception {
		custom.getParentFile().mkdirs();
		// Writes 300 identical lines starting with '#'. The box must then show the whole file
		// verbatim, not just the start of it.
		Files.write(custom.toPath(), String.join("\n", Collections.nCopies(300, "# tiếng Việt có dấu")).getBytes(UTF_8));
		// The processor is created before the edit. The last assertion therefore needs it to see a
		// file change made later, not only what existed when it was constructed.
		TextProcessor textProcessor = new TextProcessor(RuntimeEnvironment.getApplication());
		ActivityController<PlainText> editor = openFromDashboard();
		EditText box = editor.get().findViewById(R.id.box);
		assertEquals(saved(), box.getText().toString());

		box.append("\ntừkhóa, cách đọc");
		// Menu item 4 is save-and-exit. It must finish the activity, but the file content is
		// asserted only after pause().
		shadowOf(editor.get()).clickMenuItem(4);
		assertTrue(editor.get().isFinishing());
		editor.pause();
		assertTrue(saved().endsWith("\ntừkhóa, cách đọc"));
		// The new line pairs a key with its reading, separated by a comma. Normalising the key
		// alone gives the reading followed by a full stop.
		assertEquals("cách đọc.", textProcessor.normalizeText("từkhóa"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void eachMenuItemDoesWhatItsLabelSays() throws Exception {
		PlainText editor = openFromDashboard().get();
		ShadowActivity shadow = shadowOf(editor);
		int[] labels = { R.string.talvaro_menu_wrap, R.string.talvaro_menu_zoom_out, R.string.talvaro_menu_zoom_in,
				R.string.talvaro_menu_save_exit, R.string.talvaro_menu_save, R.string.talvaro_menu_exit };
		// Item ids run from 1 to 6 in the order of the labels array: wrap, zoom out, zoom in, save
		// and exit, save, exit.
		for (int id = 1; id <= 6; id++) {
			assertEquals(editor.getString(labels[id - 1]), shadow.getOptionsMenu().findItem(id).getTitle().toString());
		}
		EditText box = editor.findViewById(R.id.box);

		shadow.clickMenuItem(1);
		assertTrue(box.isHorizontallyScrollable());
		shadow.clickMenuItem(1);
		assertFalse(box.isHorizontallyScrollable());

		// At xhdpi each zoom step changes the size by 2 px. Zoom out takes 20 to 18, then two
		// zoom-ins give 22.
		assertEquals(20, box.getTextSize(), 0.01); // 10 dp at density 2
		shadow.clickMenuItem(2);
		assertEquals(18, box.getTextSize(), 0.01);
		shadow.clickMenuItem(3);
		shadow.clickMenuItem(3);
		assertEquals(22, box.getTextSize(), 0.01);

		box.setText("a, b");
		shadow.clickMenuItem(5);
		assertEquals("a, b", saved());
		assertFalse(editor.isFinishing());

		box.setText("c, d");
		// Exit without saving: the activity finishes, but the file still holds "a, b" from the
		// earlier save.
		shadow.clickMenuItem(6);
		assertTrue(editor.isFinishing());
		assertEquals("a, b", saved());
	}
}
