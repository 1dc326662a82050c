/*
 * Robolectric tests that start MainActivity and check how it shows and toggles the muted state of
 * the camera sound folder under /system/media/audio. Each test creates camera, cameraOFF or
 * neither folder, builds the activity through a controller, then reads the status text, its color
 * and the toggle, or clicks the toggle and polls the disk for the rename. clearFolders runs before
 * and after every test so no folder or live activity carries over.
 */
package de.fenvanex.tool.cso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// The app runs the machine's real su on this machine's /system/media/audio, so these tests run as root.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final File	AUDIO	= new File("/system/media/audio");
	private static final File	CAMERA	= new File(AUDIO, "camera");
	/**
	 * Muting renames camera to this name, and restoring renames it back.
	 */
	private static final File	CAMERA_OFF	= new File(AUDIO, "cameraOFF");

	private ActivityController<MainActivity>	mController;

	@Before
	@After
	public void clearFolders() {
		// The back-key test destroys its own activity, so this check stops a second destroy.
		if (mController != null && !mController.get().isDestroyed()) {
			mController.destroy();
		}
		for (String name : new String[] { "camera", "cameraOFF", "ui", "uiOFF" }) {
			// File.delete removes only empty folders and returns false rather than throwing when
			// nothing is there.
			new File(AUDIO, name).delete();
		}
	}

	private MainActivity start(File folder) {
		if (folder != null) {
			// mkdirs returns false if the folder already exists, so leftovers from an earlier run
			// fail here.
			assertTrue(folder.mkdirs());
		}
		// setup drives create, start and resume, so the views are inflated before the test reads
		// them.
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		return mController.get();
	}

	// The su shell runs on its own: wait a few seconds at most for the rename to land.
	private static void assertRenamed(File from, File to) throws InterruptedException {
		// At most 50 polls of 100 ms each, about five seconds in total.
		for (int i = 0; i < 50 && !to.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(to.exists());
		assertFalse(from.exists());
	}

	@Test
	public void startWithCameraFolderEnablesToggle() {
		MainActivity activity = start(CAMERA);
		TextView info = activity.findViewById(R.id.rootInfoText);
		ToggleButton toggle = activity.findViewById(R.id.toggleButton);
		assertEquals(activity.getString(R.string.dev_rooted), info.getText().toString());
		assertEquals(Color.GREEN, info.getCurrentTextColor());
		assertTrue(toggle.isEnabled());
		assertTrue(toggle.isChecked());
	}

	@Test
	public void startWithoutFolderDisablesToggle() {
		MainActivity activity = start(null);
		TextView info = activity.findViewById(R.id.rootInfoText);
		assertEquals(activity.getString(R.string.no_dir), info.getText().toString());
		assertEquals(Color.RED, info.getCurrentTextColor());
		assertFalse(activity.findViewById(R.id.toggleButton).isEnabled());
	}

	@Test
	public void toggleMutesThenRestores() throws InterruptedException {
		ToggleButton toggle = start(CAMERA).findViewById(R.id.toggleButton);
		toggle.performClick();
		assertRenamed(CAMERA, CAMERA_OFF);
		toggle.performClick();
		assertRenamed(CAMERA_OFF, CAMERA);
	}

	@Test
	public void startAlreadyMutedLeavesToggleOffAndRestores() throws InterruptedException {
		ToggleButton toggle = start(CAMERA_OFF).findViewById(R.id.toggleButton);
		assertFalse(toggle.isChecked());
		toggle.performClick();
		assertRenamed(CAMERA_OFF, CAMERA);
	}

	@Test
	public void backKeyClosesAfterLoadedInterstitial() {
		MainActivity activity = start(null);
		// onBackPressed only marks the activity finishing, so the controller must drive pause,
		// stop and destroy before isDestroyed holds.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		mController.pause().stop().destroy();
		assertTrue(activity.isDestroyed());
	}
}
