/*
 * Runs the app once as a device would, outside the assertion tests: a fresh app and a local
 * Backend keeping its data under target/start-data, then whichever activity the package manager
 * returns as the launch intent. The first screen's decor view is walked for visible texts and then
 * drawn into an ARGB_8888 bitmap; NATIVE graphics mode is what makes Robolectric draw real pixels.
 * The backend is stopped in finally, so a failing render does not leave it running.
 */
package com.fenmelio.rkb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmelio.rkb.util.TestSupport;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

/**
 * The start (README): the backend stand-in, then the app from its manifest's LAUNCHER activity;
 * prints the texts of the first screen, writes target/start.png and exits. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		File data = new File("target/start-data");
		// mkdirs returns false without throwing when the folder already exists, so later runs go
		// on.
		data.mkdirs();
		TestSupport.freshApp();
		Backend backend = TestSupport.startBackend(data);
		try {
			Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
			Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
			View screen = activity.getWindow().getDecorView();
			System.out.println("Started " + launch.getComponent().getShortClassName() + ":");
			printTexts(screen);
			// Uses the decor view's size after setup; a zero width or height would make
			// createBitmap throw.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen written to target/start.png");
		} finally {
			backend.stop();
		}
	}

	/**
	 * Depth-first walk that prints each visible TextView with non-empty text, buttons included
	 * since they are TextViews. A group that is not VISIBLE is skipped whole, so texts inside a
	 * GONE or INVISIBLE container never print, whatever their own visibility.
	 */
	static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
