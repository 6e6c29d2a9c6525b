/*
 * Base screen for showing one place: onCreate loads the layout, reads the int "id" extra and calls
 * the subclass's setContent. Only after that does it build the image gallery from carouselImages
 * and wire the tool buttons from place, so whatever setContent stores in those fields is what
 * appears. The gallery is a ViewPager whose GalleryPagerAdapter loads each image through the
 * application's image loader, with a row of dots whose selected state follows the current page.
 * The call, mail, navigate and share buttons all route to onClick, which logs an analytics event
 * for the first three and starts the matching intent.
 */
package dk.ralrilix.mobileapp.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;

import dk.ralrilix.mobileapp.RalrilixApp;
import dk.ralrilix.mobileapp.data.entities.Place;
import dk.ralrilix.mobileapp.ui.uiutils.ClickableImageView;
import dk.ralrilix.mobileapp.ui.uiutils.MyImageView;
import dk.ralrilix.mobileapp.ui.uiutils.PlaceTypeMapping;
import dk.ralrilix.mobileapp.utils.imageutils.ImageLoader;
import dk.ralrilix.mobileapp.utils.imageutils.ImageOptions;
import dk.ralrilix.mobileapp.utils.imageutils.ImageUtils;
import dk.tornetra.landboturisme.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDetailsActivity extends FluryActivity implements
		View.OnClickListener {

	/**
	 * Number of gallery pages, which is also the length of the dot array that the page listener
	 * walks.
	 */
	private int mDotsCount;

	private LinearLayout mDotsLayout;

	public PlaceTypeMapping iconsMapping;

	/**
	 * Shared by reference with the gallery adapter, so its contents when loadGalleryImages runs
	 * set the page count.
	 */
	public ArrayList<String> carouselImages = new ArrayList<String>();

	public Place place;

	/**
	 * Taken from the intent's "id" extra before setContent runs.
	 */
	public int id;

	public LayoutInflater inflater;


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_content);
		inflater = LayoutInflater.from(this);
		id = this.getIntent().getExtras().getInt("id");

		setContent();
		loadGalleryImages();
		loadButtons();
	}

	private void loadButtons() 
	{
		// Without a place, the buttons keep their layout defaults and get no click listener, since
		// onClick reads place fields.
		if (place != null) 
		{
			final Drawable phone = this.getResources().getDrawable(
					R.drawable.tool_phone);

			((ClickableImageView) this.findViewById(R.id.btn_call))
					.setImageDrawable(phone);

			final Drawable mail = this.getResources().getDrawable(
					R.drawable.tool_mail);

			((ClickableImageView) this.findViewById(R.id.btn_mail))
					.setImageDrawable(mail);

			final Drawable navigate = this.getResources().getDrawable(
					R.drawable.tool_location);

			((ClickableImageView) this.findViewById(R.id.btn_navigate))
					.setImageDrawable(navigate);

			final Drawable share = this.getResources().getDrawable(
					R.drawable.tool_share);

			((ClickableImageView) this.findViewById(R.id.btn_share))
					.setImageDrawable(share);

			((ClickableImageView) this.findViewById(R.id.btn_call))
					.setOnClickListener(this);

			((ClickableImageView) this.findViewById(R.id.btn_mail))
					.setOnClickListener(this);

			((ClickableImageView) this.findViewById(R.id.btn_navigate))
					.setOnClickListener(this);

			((ClickableImageView) this.findViewById(R.id.btn_share))
					.setOnClickListener(this);
		}
	}

	private void loadGalleryImages() 
	{

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		GalleryPagerAdapter adapter = new GalleryPagerAdapter(this,
				carouselImages);
		pager.setAdapter(adapter);

		mDotsLayout = (LinearLayout) findViewById(R.id.image_count);
		mDotsCount = adapter.getCount();
		// Allocated even for one or zero pages but filled only when there is more than one page,
		// so a single image shows no dots.
		dot = new ImageView[mDotsCount];

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The left margin applies to every dot except the first, so it spaces the dots apart
		// without indenting the row.
		params.setMargins(
				this.getResources().getDimensionPixelSize(
						R.dimen.dot_left_padding), 0, 0, 0);

		if (mDotsCount > 1) 
		{
			int i = 0;
			mDotsLayout.setVisibility(View.VISIBLE);
		
			for (i = 0; i < mDotsCount; i++) 
			{
				dot[i] = new ImageView(this);
				
				Bitmap one = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.dot_active);
				
				// Drawing the decoded active dot onto a new ARGB_8888 bitmap gives the selected
				// state its own bitmap copy.
				Bitmap oneCopy = Bitmap.createBitmap(one.getWidth(), one.getHeight(),
		                Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(oneCopy);
				Paint p = new Paint();
				c.drawBitmap(one, 0, 0 , p );
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[] {android.R.attr.state_selected}, 
				    new BitmapDrawable(getResources(),oneCopy));
				// The empty state set matches any state, so it must be added after the selected
				// state, because a StateListDrawable uses the first entry that matches.
				states.addState(new int[] { }, 
				    getResources().getDrawable(R.drawable.dot));
				
				dot[i].setBackgroundDrawable(states);
				
				if (i == 0) 
				{
					dot[i].setSelected(true);
					mDotsLayout.addView(dot[i]);
				} else 
				{
					dot[i].setSelected(false);
					mDotsLayout.addView(dot[i], params);
				}
			}
		} 

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{

			@Override
			public void onPageSelected(int position) {
				// Clears every dot and then selects the one for the new page; with 3 pages and
				// position 2, dots 0 and 1 end unselected and dot 2 selected.
				int i = 0;
				for (i = 0; i < mDotsCount; i++) {
					dot[i].setSelected(false);
				}

				dot[position].setSelected(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
	}

	private ImageView[] dot;

	public abstract void setContent();

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private class GalleryPagerAdapter extends PagerAdapter {

		/**
		 * The request size is the screen width by the photo_height dimension, so the loader is
		 * asked for images sized to the gallery.
		 */
		private ImageOptions options;
		private ImageUtils.Dimensions mDimensions;
		private Context ctx;
		private ImageLoader downloader;
		private ArrayList<String> carouselImages = new ArrayList<String>();

		public GalleryPagerAdapter(Context c, ArrayList<String> images) {
			super();
			this.ctx = c;
			this.carouselImages = images;
			this.options = new ImageOptions();

			final DisplayMetrics metrics = c.getResources()
					.getDisplayMetrics();
			final int w = metrics.widthPixels;
			final int h = c.getResources().getDimensionPixelSize(
					R.dimen.photo_height);
			mDimensions = new ImageUtils.Dimensions(w, h);
			this.options.setReqSize(mDimensions);	

		}

		@Override
		public int getCount() {
			return carouselImages != null ? carouselImages.size() : 0;
		}

		@Override
		public Object instantiateItem(View collection, int position) {

			final MyImageView iView = new MyImageView(ctx);

			// Placeholder shown until loadImage fills this view for its position.
			iView.setImageResource(R.drawable.details_default_image);

			this.downloader = ((RalrilixApp) ctx.getApplicationContext())
					.getImageDownloader();

			this.downloader.loadImage(carouselImages.get(position), iView,
					options);

			iView.setScaleType(ImageView.ScaleType.FIT_XY);

			iView.setPadding(0, 0, 0, 0);

			iView.setAdjustViewBounds(true);

			((ViewPager) collection).addView(iView, 0);

			// The view itself is the page key, which isViewFromObject compares by identity and
			// destroyItem removes from the pager.
			return iView;

		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((ImageView) arg2);

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == ((ImageView) arg1);

		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returns null, so the adapter keeps no state across restores.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Each logged event carries the place's list description under the key "param".
		final Map<String, String> param = new HashMap<String, String>();
		param.put("param", place.getListdescription());

		switch (v.getId()) 
		{
		case R.id.btn_call:
			String phone = place.getPhone();

			FlurryAgent.logEvent(RalrilixApp.EVENT_CALL, param);

			// ACTION_CALL places the call directly rather than opening the dialer.
			Intent iphone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phone));
			startActivity(iphone);
			break;
		case R.id.btn_mail:
			FlurryAgent.logEvent(RalrilixApp.EVENT_MAIL, param);

			// Mail goes through a chooser titled by the sendMail string, with the place's address
			// as recipient and an empty subject and body.
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { place.getEmail() });
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
			i.putExtra(android.content.Intent.EXTRA_TEXT, "");

			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(i, getResources().getText(R.string.sendMail)));
			break;
		case R.id.btn_navigate:

			FlurryAgent.logEvent(RalrilixApp.EVENT_DIRECTION, param);

			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			Criteria criteria = new Criteria();

			// With empty criteria and enabledOnly false, the chosen provider may be disabled; its
			// last known location can then be null, and the else branch below is taken.
			String bestProvider = lm.getBestProvider(criteria, false);

			Location loc = lm.getLastKnownLocation(bestProvider);

			Intent navI = new Intent(android.content.Intent.ACTION_VIEW);

			// With a known position, the map opens a route from it; for example, a device at
			// 55.6,12.5 and a place at 56.1,10.2 give saddr=55.6,12.5&daddr=56.1,10.2. Without a
			// position, only the destination is sent.
			if (loc != null) 
			{
				navI.setData(Uri.parse("http://maps.google.com/maps?saddr="
						+ loc.getLatitude() + "," + loc.getLongitude()
						+ "&daddr=" + place.getGpslatitude() + ","
						+ place.getGpslongitude()));
			} 
			else 
			{
				navI = new Intent(
						android.content.Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?&daddr="
								+ place.getGpslatitude() + ","
								+ place.getGpslongitude()));
				navI.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			}
			startActivity(navI);

			break;


		case R.id.btn_share:
			// Shares the name, web address and list description as plain text separated by line
			// breaks; no analytics event is logged for sharing.
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(
					Intent.EXTRA_TEXT,
					new StringBuilder().append(place.getName()).append("\n")
							.append(place.getWeb()).append(" \n ")
							.append(place.getListdescription()).toString());

			sendIntent.setType("text/plain");

			startActivity(sendIntent);

			break;


		default:
			break;
		}

	}
}
