package com.fenmelio.rkb.push.image;

import static com.fenmelio.rkb.util.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.container.ContainerActivity;
import com.fenmelio.rkb.navigationdrawer.MainActivity;
import com.fenmelio.rkb.util.SQLiteController;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageFullViewTest {

	@Before
	public void setUp() throws Exception {
		freshDatabase();
		SQLiteController db = SQLiteController.getInstance(app());
		File dir = new File(app().getExternalFilesDir(null), "rkb/images");
		dir.mkdirs();
		// image 3 is not downloaded; the list comes newest first: 4, 3, 2, 1
		for (int i = 1; i <= 4; i++) {
			db.insertImage("" + i, "Image " + i, "new");
			db.updateImage("Image " + i, "http://host/i" + i + ".png", "" + i, "", "");
			if (i != 3)
				db.updateImageDownload("" + i, "1");
			new File(dir, "i" + i + ".png").createNewFile();
		}
	}

	ImageFullView start(Intent intent) {
		return Robolectric.buildActivity(ImageFullView.class, intent.putExtra("position", "2")).setup().get();
	}

	/** The file that the page in view shows. */
	static String shownFile(ExtendedViewPager pager) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX())
				return shadowOf(((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap()).getCreatedFromPath();
		}
		return null;
	}

	@Test
	public void pagesThroughDownloadedImagesFromTheTappedOne() {
		ImageFullView activity = start(new Intent());
		ExtendedViewPager pager = activity.findViewById(R.id.view_pager);
		String dir = new File(app().getExternalFilesDir(null), "rkb/images").getPath();
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(dir + "/i2.png", shownFile(pager));
		pager.setCurrentItem(0, false);
		assertEquals(dir + "/i4.png", shownFile(pager));
	}

	@Test
	public void backReturnsWhereItCameFrom() {
		ImageFullView activity = start(new Intent());
		activity.onBackPressed();
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("image", back.getStringExtra("NotificationMessage"));

		activity = start(new Intent().putExtra("from", "ContainerActivity").putExtra("back_position", "2").putExtra("type", "image"));
		activity.onBackPressed();
		back = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("2", back.getStringExtra("position"));
		assertEquals("image", back.getStringExtra("type"));
	}
}
