/*
 * Opens ContainerActivity the way the lists do, at a type and position, and finds the page on
 * screen. start records every activity it builds in a static list, and closeAll must be called to
 * end them and empty the list, because the list outlives each test. tap combines open, inView and
 * a click, and returns the intent of whatever the click started.
 */
package com.fenmelio.rkb.push;

import static com.fenmelio.rkb.util.TestSupport.app;
import static com.fenmelio.rkb.util.TestSupport.bindDownloadService;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.container.ContainerActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The item pager as the lists open it, its page in view, and the activities the tests start. */
public class Pages {
	/**
	 * Static, so its controllers stay until closeAll clears them.
	 */
	static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/**
	 * Ends the started activities as Android would once they finish: a resumed pager keeps its
	 * update receiver in LocalBroadcastManager, whose instance outlives the test.
	 */
	public static void closeAll() {
		for (ActivityController<?> controller : started)
			controller.pause().stop().destroy();
		started.clear();
	}

	public static ContainerActivity open(String type, String position) {
		bindDownloadService();
		// The position is passed as a string, as the list taps in TypeListsTest check it.
		return start(ContainerActivity.class, new Intent(app(), ContainerActivity.class).putExtra("type", type).putExtra("position", position));
	}

	/** The page laid out where the pager has scrolled to. */
	public static View inView(ViewPager pager) {
		// Runs pending layout so child positions and scrollX are current.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		// No page lies at the offset, so tap would then fail on a null view.
		return null;
	}

	/** Taps a view on the page in view of the type's pager and returns the activity it started. */
	public static Intent tap(String type, String position, int viewId) {
		ContainerActivity container = open(type, position);
		inView((ViewPager) container.findViewById(R.id.pager)).findViewById(viewId).performClick();
		// Null if the click started no activity.
		return shadowOf(container).getNextStartedActivity();
	}
}
