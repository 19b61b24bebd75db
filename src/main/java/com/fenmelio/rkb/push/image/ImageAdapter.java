/*
 * Backs a ViewPager with one ImageView per file name. Each image is decoded from disk when the
 * pager asks for its page, and its view is removed when the page is dropped.
 */
package com.fenmelio.rkb.push.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * One full-screen page per downloaded image. The list holds file names under rkb/images in the
 * app's external files dir, the place DownloadService saves them.
 */
public class ImageAdapter extends PagerAdapter {

	Context context;
	ArrayList<String> alImageList;

	public ImageAdapter(Context context, ArrayList<String> alImageList) {
		this.context = context;
		this.alImageList = alImageList;
	}

	@Override
	public int getCount() {
		return alImageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		String storage_file_path = context.getExternalFilesDir(null) + File.separator + "rkb" + File.separator + "images" + File.separator;
		ImageView imageView = new ImageView(context);
		// decodeFile returns null for a missing or unreadable file, which leaves the page blank
		// rather than failing.
		imageView.setImageBitmap(BitmapFactory.decodeFile(storage_file_path + alImageList.get(position)));
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Paired with instantiateItem's addView, so each page view is attached only while the
		// pager holds it.
		container.removeView((View) object);
	}
}
