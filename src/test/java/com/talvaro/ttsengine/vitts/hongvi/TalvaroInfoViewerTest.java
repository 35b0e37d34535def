/*
 * Opens the about screen and waits until its list has an adapter and its dialog is gone. It then
 * checks three rows by position: a speaker row with title and detail, the runtime heading whose
 * detail view is hidden, and the license row built from string resources.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TalvaroInfoViewerTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTitlesWithDetailsAndTheRuntimeHeading() throws Exception {
		TalvaroInfoViewer about = Robolectric.buildActivity(TalvaroInfoViewer.class).setup().get();
		// The adapter is set after setup returns. The loop sleeps 10 ms and drains the main looper
		// up to 500 times, about five seconds, until an adapter exists and the latest dialog is
		// closed. The assertion after the loop fails if that time ran out.
		for (int wait = 0; (about.getListAdapter() == null || ShadowDialog.getLatestDialog().isShowing()) && wait < 500; wait++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ListView list = about.getListView();
		View speaker = list.getAdapter().getView(3, null, list);
		assertEquals("Speaker", text(speaker, R.id.infotitle));
		assertEquals("Trần Minh Châu (Bắc)", text(speaker, R.id.infodetail));
		View heading = list.getAdapter().getView(4, null, list);
		assertEquals("Runtime Information", text(heading, R.id.infotitle));
		assertEquals(View.GONE, heading.findViewById(R.id.infodetail).getVisibility());
		View license = list.getAdapter().getView(8, null, list);
		assertEquals(about.getString(R.string.talvaro_license), text(license, R.id.infotitle));
		assertEquals(about.getString(R.string.talvaro_text_license), text(license, R.id.infodetail));
	}
}
