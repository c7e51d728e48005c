/*
 * Photo pager: the intent passes a comma-separated list of image URLs and a start index. Each page
 * is an ImageView whose bitmap is fetched on its own thread, and a text label shows the one-based
 * position out of the total.
 */
package com.dorrotec.qiming;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotec.qiming.util.TagUtil;

import java.io.InputStream;
import java.net.URL;

/** 图片浏览：左右滑动查看，显示当前序号 */
public class PhotoShowActivity extends Activity {
	private String[] imgs;
	private TextView indexText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_show);
		// Entries are trimmed only when loaded, so a list written as "a, b" still works.
		imgs = getIntent().getStringExtra("imgs").split(",");
		indexText = (TextView) findViewById(R.id.photo_index);
		ViewPager pager = (ViewPager) findViewById(R.id.photo_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imgs.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(PhotoShowActivity.this);
				// The view is added empty and filled when its download finishes; nothing is
				// cached, so a page created again after being destroyed downloads again.
				container.addView(imageView);
				loadImage(imageView, imgs[position]);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int index = getIntent().getIntExtra("index", 0);
		// When index is 0, setCurrentItem reports no page change, so the label is set directly as
		// well.
		pager.setCurrentItem(index);
		showIndex(index);
	}

	private void showIndex(int position) {
		// For example, position 0 of 5 images shows "1/5".
		indexText.setText((position + 1) + "/" + imgs.length);
	}

	private void loadImage(final ImageView imageView, final String url) {
		// The network read runs off the main thread, and setImageBitmap is posted back with
		// runOnUiThread because views may only be touched there; on any failure the page stays
		// blank and only a log line is written.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url.trim()).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					TagUtil.TagError("load image failed: " + e);
				}
			}
		}).start();
	}
}
