/*
 * An activity that shows a swipeable gallery of images. The image keys come from a string-list
 * intent extra, and each image is fetched through WebImagesCache in onCreate, with a generic store
 * icon as the fallback. The shared pics array feeds the adapter, the "n/total" counter in the menu
 * and the selection listener. Tapping an image toggles the action bar and low-profile system UI.
 */
package com.zallerex.littlereader.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.images_from_web.WebImagesCache;
import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;
import java.util.List;

public class SlidingGalleryView extends Activity {

	/**
	 * Intent extra keys: the starting position, the image key list and the action bar title.
	 */
	public static final String PIndex = "Index";
	public static final String PImageId = "Images";
	public static final String PActionTitle = "TitleText";

	LinearLayout layout;
	Gallery ga;
	/**
	 * Only the images that loaded, in list order.
	 */
	public Bitmap pics[];

	private MenuItem _countMenuItem;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.gallery_menu, menu);

		this._countMenuItem = menu.findItem(R.id.menu_gallery_count);
		// The counter starts at "1/total"; onItemSelected overwrites it when the gallery reports a
		// selection.
		this._countMenuItem.setTitle("1/" + pics.length);

		return true;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before super.onCreate and setContentView. The
		// overlay lets the action bar float over the gallery, so hiding it does not resize the
		// content.
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		super.onCreate(savedInstanceState);

		if (this.getActionBar() != null) {
			String s = this.getIntent().getStringExtra(PActionTitle);
			if (s != null) {
				this.getActionBar().setTitle(s);
			}
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		this.setContentView(R.layout.activity_store_gallery);

		Intent intent = this.getIntent();
		// The list is iterated without a null check, so callers must supply this extra.
		List<String> list = intent.getStringArrayListExtra(PImageId);

		List<Bitmap> res = new ArrayList<Bitmap>();

		int ind = intent.getIntExtra(PIndex, -1);

		for (String s : list) {
			Bitmap temp = WebImagesCache.fetchImage(s, R.drawable.icon_store_generic, -1);
			// Null results are dropped, so the gallery positions count only loaded images and
			// shift after any image that failed.
			if (temp != null)
				res.add(temp);
		}

		this.pics = new Bitmap[res.size()];
		this.pics = res.toArray(this.pics);

		this.layout = (LinearLayout) this.findViewById(R.id.imageLayout1);
		this.ga = (Gallery) this.findViewById(R.id.thisgallery);
		this.ga.setAdapter(new ImageAdapter(ContextHelper.getApplicationContext()));

		// An index out of range, including the default -1, leaves the gallery on its first item.
		if (ind >= 0 && ind < this.pics.length) {
			ga.setSelection(ind);
		}

		this.ga.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (SlidingGalleryView.this._countMenuItem != null) {
					// Positions are zero-based: position 2 of 5 images shows "3/5".
					SlidingGalleryView.this._countMenuItem.setTitle((position + 1) + "/" + SlidingGalleryView.this.pics.length);
				}

				Log.v("LRTA", "New selected: " + position + "");

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		this.ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tap flips between a hidden action bar with low-profile system UI and a
				// shown bar with visible UI.
				if (SlidingGalleryView.this.getActionBar().isShowing()) {
					
					SlidingGalleryView.this.getActionBar().hide();

					SlidingGalleryView.this.ga.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				} else {
					SlidingGalleryView.this.getActionBar().show();
					SlidingGalleryView.this.ga.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				}
			}

		});

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Home closes the activity. Every menu selection is reported as handled.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		return true;
	}

	/**
	 * Adapter over the outer pics array; getItem returns null and getItemId returns the position.
	 */
	public class ImageAdapter extends BaseAdapter {

		int imageBackground;
		private Context ctx;
		int pre = -1;

		public ImageAdapter(Context c) {
			this.ctx = c;
		}

		public int getCount() {
			return SlidingGalleryView.this.pics.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			if (this.pre != -1) {
				@SuppressWarnings("unused")
				ImageView s1 = (ImageView) SlidingGalleryView.this.findViewById(pre);
			}

			ImageView s2 = (ImageView) SlidingGalleryView.this.findViewById(position);
			// Records the last position asked for, which the next call looks up.
			this.pre = position;
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A new vertical wrapper is created on every call, even when a view is recycled.
			LinearLayout s = new LinearLayout(SlidingGalleryView.this.getApplicationContext());
			s.setOrientation(LinearLayout.VERTICAL);

			ImageView i;

			// A fresh ImageView gets its bitmap only here. A recycled convertView is reused as is.
			// The -1, -1 params are MATCH_PARENT.
			if (convertView == null) {
				i = new ImageView(this.ctx);
				i.setLayoutParams(new Gallery.LayoutParams(-1, -1));
				i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				i.setImageBitmap(SlidingGalleryView.this.pics[position]);
				i.setBackgroundResource(this.imageBackground);
			} else {
				i = (ImageView) convertView;
			}

			s.addView(i);
			return s;
		}
	}
}
