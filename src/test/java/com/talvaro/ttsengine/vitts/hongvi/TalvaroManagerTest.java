/*
 * Launches the dashboard activity with the launcher intent and checks what start-up does. The
 * custom dictionary file must exist under external storage. A grid of three labelled tiles must
 * each start its own activity. The storage permission request must react both to a refusal and to
 * a grant.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TalvaroManagerTest {

	private TalvaroManager launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(TalvaroManager.class, intent).setup().get();
	}

	@Test
	public void dashboardShowsThreeTilesThatStartTheirScreens() {
		TalvaroManager activity = launch();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "talvaRo/custom.txt").isFile());

		GridView grid = activity.findViewById(R.id.dashboard_grid);
		int[] labels = { R.string.talvaro_voice_settings, R.string.talvaro_abbr_dict, R.string.talvaro_about };
		Class<?>[] screens = { TalvaroVoiceSettings.class, PlainText.class, TalvaroInfoViewer.class };
		// The adapter count is checked first. A tile added or removed fails here, before the loop
		// indexes into the labels and screens arrays.
		assertEquals(3, grid.getAdapter().getCount());
		ShadowActivity shadow = shadowOf(activity);
		for (int i = 0; i < 3; i++) {
			View tile = grid.getChildAt(i);
			TextView label = tile.findViewById(R.id.dashboard_icon_text);
			assertEquals(activity.getString(labels[i]), label.getText().toString());
			// The click only records the started intent. getNextStartedActivity consumes it, so
			// each loop pass sees the intent from its own tile.
			grid.performItemClick(tile, i, i);
			assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void refusedStoragePermissionShowsToastAndAGrantCreatesTheCustomFile() {
		TalvaroManager activity = launch();
		// Setup must already have requested WRITE_EXTERNAL_STORAGE. The request's code and
		// permissions are fed back below to simulate the user's answer.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

		// A denial is expected to show the permission message as the latest toast.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(activity.getString(R.string.talvaro_permission), ShadowToast.getTextOfLatestToast());

		File custom = new File(Environment.getExternalStorageDirectory(), "talvaRo/custom.txt");
		custom.delete(); // as when it could not be created before the permission was granted
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(custom.isFile());
	}
}
