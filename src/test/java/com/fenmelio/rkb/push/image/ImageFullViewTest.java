/*
 * Tests ImageFullView under Robolectric. setUp stores four image notifications, flags all but the
 * third as downloaded, and creates an empty file for each. The full-screen pager is expected to
 * hold only the downloaded images, newest first, and to open on the tapped one. shownFile
 * identifies the page in view by the path its bitmap was created from. Back returns to the tapped
 * pager page, or to the main screen's image list when the viewer was not opened from the pager.
 */
package com.fenmelio.rkb.push.image;

import static com.fenmelio.rkb.util.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.container.ContainerActivity;
import com.fenmelio.rkb.navigationdrawer.MainActivity;
import com.fenmelio.rkb.push.Pages;
import com.fenmelio.rkb.util.SQLiteController;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageFullViewTest {
	/**
	 * Kept so the tests can build the expected file paths.
	 */
	File dir;

	@Before
	public void setUp() throws Exception {
		freshApp();
		SQLiteController db = SQLiteController.getInstance(app());
		dir = new File(app().getExternalFilesDir(null), "rkb/images");
		dir.mkdirs();
		// image 3 is not downloaded; lists come newest first: 4, 3, 2, 1
		for (int i = 1; i <= 4; i++) {
			db.insertNotification("" + i, "image", "Image " + i, "http://host/image_" + i + ".json", "1");
			db.updateNotificationObjectDownloadTime("" + i, "image");
			db.insertImage("" + i, "Image " + i, "new");
			db.updateImage("Image " + i, "http://host/i" + i + ".png", "" + i, "", "");
			if (i != 3)
				db.updateImageDownload("" + i, "1");
			new File(dir, "i" + i + ".png").createNewFile();
		}
	}

	/** The file that the full-screen page in view shows. */
	static String shownFile(ExtendedViewPager pager) {
		ImageView page = (ImageView) Pages.inView(pager);
		// Robolectric's bitmap shadow records the file path it was decoded from, which identifies
		// the image without comparing pixels.
		return shadowOf(((BitmapDrawable) page.getDrawable()).getBitmap()).getCreatedFromPath();
	}

	@After
	public void tearDown() {
		Pages.closeAll();
	}

	@Test
	public void pagesThroughDownloadedImagesFromTheTappedOne() {
		// image 2, on the item pager's third page, is tapped
		Intent tapped = Pages.tap("image", "2", R.id.ll_image);
		ImageFullView activity = Pages.start(ImageFullView.class, tapped);
		ExtendedViewPager pager = activity.findViewById(R.id.view_pager);
		// Three pages hold images 4, 2 and 1; image 3 is left out because it has no download flag.
		// The tapped image 2 is the middle page.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(new File(dir, "i2.png").getPath(), shownFile(pager));
		// Passing false switches pages without a smooth scroll, so the new page is in view as soon
		// as the call returns.
		pager.setCurrentItem(0, false);
		assertEquals(new File(dir, "i4.png").getPath(), shownFile(pager));
		pager.setCurrentItem(2, false);
		assertEquals(new File(dir, "i1.png").getPath(), shownFile(pager));

		activity.onBackPressed();
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), back.getComponent().getClassName());
		// Back carries the pager position the tap came from, "2", and the type "image".
		assertEquals("2", back.getStringExtra("position"));
		assertEquals("image", back.getStringExtra("type"));
	}

	@Test
	public void backOpensTheImageListWhenNotFromThePager() {
		// This is a hand-built intent with just a position, not one made by Pages.tap, so back
		// goes to MainActivity rather than to the pager.
		Intent intent = new Intent(app(), ImageFullView.class).putExtra("position", "1");
		ImageFullView activity = Pages.start(ImageFullView.class, intent);
		activity.onBackPressed();
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("image", back.getStringExtra("NotificationMessage"));
	}
}
