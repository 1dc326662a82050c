/*
 * Toggles an Android system sound folder between its normal name and the same name with "OFF"
 * appended, by sending mv commands to one long-lived su shell. onCreate opens that shell and
 * remounts /system writable, then findDir picks the first existing folder from mSearchFolders and
 * records whether it is already renamed. The toggle's checked state stands for the normal name:
 * checking runs repairFolder, unchecking runs renameFolder, and each updates mDir so the next
 * toggle moves the folder back. Ads are set up last, and onDestroy ends the shell.
 */
package de.fenvanex.tool.cso;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends Activity {
	private static final String			TAG					= MainActivity.class.getSimpleName();
	private static final String			OFF_STRING	= "OFF";

	/**
	 * Stdin of the su process, which receives every shell command; it stays open for the
	 * activity's lifetime and gets "exit" in onDestroy.
	 */
	private DataOutputStream				mDOStream;
	private Process									mProcess;
	/**
	 * Current full path of the found folder, ending in "/"; null when none exists, in which case
	 * the button is disabled.
	 */
	private String									mDir;
	/**
	 * Searched in order, so each normal name is tried before its "OFF" twin, and camera is tried
	 * before ui.
	 */
	private ArrayList<String>				mSearchFolders	= new ArrayList<String>();
	/**
	 * Set to true only by findDir; stays false when the found folder has its normal name.
	 */
	private boolean									mIsDirRenamed;
	private TextView								mInfoText;

	private InterstitialAd		interstitial;
	private AdView		mBannerAd;

	public MainActivity() {
		mSearchFolders.add("/system/media/audio/camera/");
		mSearchFolders.add("/system/media/audio/cameraOFF/");
		mSearchFolders.add("/system/media/audio/ui/");
		mSearchFolders.add("/system/media/audio/uiOFF/");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		final RelativeLayout mainLayout = findViewById(R.id.mainlayout);
		final ToggleButton toggleButton = mainLayout.findViewById(R.id.toggleButton);
		mInfoText = mainLayout.findViewById(R.id.rootInfoText);

		boolean isRooted = requestSudo();
		if (isRooted) {
			mDir = findDir();

			if (mDir == null) {
				// disable toggleButton
				toggleButton.setEnabled(false);
				mInfoText.setTextColor(Color.RED);
				mInfoText.setTextSize(18);
				mInfoText.setText(getString(R.string.no_dir));
			} else {
				mInfoText.setTextColor(Color.GREEN);
				mInfoText.setTextSize(15);
				mInfoText.setText(getString(R.string.dev_rooted));
			}
		} else {
			// disable toggleButton
			toggleButton.setEnabled(false);
			mInfoText.setTextColor(Color.RED);
			mInfoText.setTextSize(18);
			mInfoText.setText(getString(R.string.dev_not_rooted));
		}

		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean on = ((ToggleButton) v).isChecked();

				if (on) {
					repairFolder();
				} else {
					renameFolder();
				}
			}

		});

		// setChecked does not invoke the click listener, so this only shows the state and moves
		// nothing. An unrenamed folder, or no folder found, shows as checked.
		if (!mIsDirRenamed) {
			toggleButton.setChecked(true);
		}
		initAds();
	}

	@Override
	public void onPause() {
		// mBannerAd is created by initAds at the end of onCreate, so it exists before onResume or
		// onPause runs.
		mBannerAd.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mBannerAd.resume();

	}

	@Override
	protected void onDestroy() {
		if (mDOStream != null) {
			try {
				// Ends the su shell before its process is destroyed.
				mDOStream.writeBytes("exit\n");
				mDOStream.flush();
			} catch (IOException e) {
				Log.d(TAG, "ERROR on EXIT");
			}
		}

		if (mProcess != null) {
			mProcess.destroy();
		}

		Log.d(TAG, "GOOD EXIT");

		mBannerAd.destroy();

		super.onDestroy();
	}

	private boolean requestSudo() {
		// Becomes false only when starting su or writing the commands throws IOException; the
		// commands' output is never read.
		boolean rooted = true;
		try {
			mProcess = Runtime.getRuntime().exec("su");
			mDOStream = new DataOutputStream(mProcess.getOutputStream());
			mDOStream.writeBytes("mount -o remount rw /system/\n");
			mDOStream.writeBytes("echo \"device is rooted\""
					+ " > /system/checkRoot.txt\n");

		} catch (IOException e) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.root_req_fail), Toast.LENGTH_LONG).show();
			rooted = false;
		}
		return rooted;
	}

	private String findDir() {
		String dir = null;
		for (String d : mSearchFolders) {
			File f = new File(d);
			// Takes the three characters before the trailing slash:
			// "/system/media/audio/cameraOFF/" gives "OFF", while "/system/media/audio/camera/"
			// gives "era".
			String suffix = d.substring(d.length() - 4, d.length() - 1);
			if (f.exists()) {
				dir = d;
				if (suffix.equals(OFF_STRING)) {
					mIsDirRenamed = true;
				}
				Log.d(TAG, "directory found = " + dir);
				Log.d(TAG, "mIsDirRenamed=" + mIsDirRenamed + " | " + suffix);
				// The first existing path wins, so later entries are not checked.
				break;
			}
		}
		if (dir == null) {
			Log.d(TAG, "directory not found");
		}
		return dir;
	}

	private void renameFolder() {
		Log.d(TAG, "rename folder");
		try {
			// Drops the trailing slash, then appends "OFF/": "/system/media/audio/camera/" becomes
			// "/system/media/audio/cameraOFF/".
			String target = mDir.substring(0, mDir.length() - 1) + OFF_STRING + "/";
			String command = "mv " + mDir + " " + target + "\n";
			mDOStream.writeBytes(command);
			mDOStream.flush();
			Log.d(TAG, "do=" + command);
			// keep track of the folder's new location for the next toggle
			mDir = target;
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "ERROR", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void repairFolder() {
		Log.d(TAG, "repair folder");
		try {
			// Drops the last four characters "OFF/" and restores the slash:
			// "/system/media/audio/cameraOFF/" becomes "/system/media/audio/camera/".
			String target = mDir.substring(0, mDir.length() - 4) + "/";
			String command = "mv " + mDir + " " + target + "\n";
			mDOStream.writeBytes(command);
			mDOStream.flush();
			Log.d(TAG, "do=" + command);
			// keep track of the folder's new location for the next toggle
			mDir = target;
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "ERROR", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Shows the interstitial only if it has finished loading; the back press goes ahead either
		// way.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
		super.onBackPressed();
	}

	private void initAds() {
		mBannerAd = new AdView(this);
		final String bannerID = "ca-app-pub-0000000000000000/0000000000";
		mBannerAd.setAdUnitId(bannerID);
		mBannerAd.setAdSize(AdSize.SMART_BANNER);
		final RelativeLayout layout = findViewById(R.id.mainlayout);
		final RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(mBannerAd, adParams);
		final AdRequest adRequest = new AdRequest.Builder().build();
		mBannerAd.loadAd(adRequest);
		interstitial = new InterstitialAd(this);
		interstitial
				.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		final AdRequest interstitialRequest = new AdRequest.Builder().build();
		interstitial.loadAd(interstitialRequest);
	}
}
