/*
 * Finds the launcher activity through the package manager's launch intent and builds it through
 * setup. It then draws the activity's window into a PNG file, and does the same for the latest
 * dialog if one is showing. NATIVE graphics mode makes view.draw render real pixels into the
 * bitmap.
 */
package com.tormera.apps.antimosquito;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: `mvn -B test -Dtest=LaunchApp` opens the manifest's launcher activity, as a phone's
 * launcher would, and writes what the screen shows as PNG files under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Null when the manifest declares no launcher activity, and then the next line fails.
		Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		save(activity.getWindow().getDecorView(), "screen-main.png");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog that is still showing is saved, such as one the activity opened at start.
		if (dialog != null && dialog.isShowing()) {
			save(dialog.getWindow().getDecorView(), "screen-dialog.png");
		}
	}

	private static void save(View view, String name) throws Exception {
		// The size comes from the laid-out decor view; a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and target must exist before the file is
		// opened.
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + file.getAbsolutePath());
	}
}
