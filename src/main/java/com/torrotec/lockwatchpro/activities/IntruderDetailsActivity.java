package com.torrotec.lockwatchpro.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kobakei.ratethisapp.RateThisApp;
import com.torrotec.lockwatchpro.ApplicationClass.ThirdEye;
import com.torrotec.lockwatchpro.R;
import com.torrotec.lockwatchpro.utils.Constants;
import com.torrotec.lockwatchpro.utils.MyViewPager;
import com.torrotec.lockwatchpro.utils.eventbus.IntruderActivityLockedEvent;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressWarnings("ALL")
public class IntruderDetailsActivity extends AppCompatActivity {

	/**
	 * Log tag used when a pager image fails to load.
	 */
	private final String TAG = "IntruderDetailsActivity";

	private MyViewPager pager;
	private ImageAdapter intruderImageAdapter;
	private AdView mAdView;
	private RelativeLayout appLockPromotionLayout;
	/**
	 * Kept from onCreateOptionsMenu so that deletions can hide the image options group later; it
	 * is null until the menu has been created.
	 */
	private Menu menu;
	private ImageLoader mImageLoader;
	private TextView zoomHintTextView;
	/**
	 * Set by sendAnalyticsData during onCreate and reused by the promotion's install button.
	 */
	private Tracker mTracker;
	/**
	 * Holds the latest delete-all task so onDestroy can reach its progress dialog.
	 */
	private AllPhotoDeleteTask allPhotoDeleteTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_intruder_details);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.intruder_activity_title));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		pager = (MyViewPager) findViewById(R.id.pager);
		// Built before anything else reads the photo list; if Constants.IMAGES is null or empty,
		// the adapter's constructor scans the storage folder and fills it.
		intruderImageAdapter = new ImageAdapter(this);
		pager.setAdapter(intruderImageAdapter);
		// Starts on the page index held in Constants.IMAGE_POSITION, which this screen does not
		// set.
		pager.setCurrentItem(Constants.IMAGE_POSITION);

		ThirdEye thirdEye = ThirdEye.getInstance();
		// Opening the photos resets the intrusion counter on the shared application singleton.
		thirdEye.intrusionAttempts = 0;

		SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The remove-ads preference serves as the pro flag; when it is absent it reads false, so
		// ads load.
		boolean isProVersion = getPrefs.getBoolean(getString(R.string.general_fragment_remove_ads_key), false);

		if(!isProVersion) {
			Log.d("IntruderActivity", "Ad Supported Version");
			loadAds();
		} else {
			Log.d("IntruderActivity", "Pro Version");
		}

		sendAnalyticsData();

		zoomHintTextView = (TextView) findViewById(R.id.image_zoom_hint);
		appLockPromotionLayout = (RelativeLayout) findViewById(R.id.app_lock_promotion_view);

		boolean isZoomingHintShown = getPrefs.getBoolean("isZoomingHintShown", false);
		boolean isAppLockPromotionShown = getPrefs.getBoolean("isAppLockPromotionShown", false);

		// At most one of the two one-time views appears per launch: the zoom hint on the first
		// visit, the promotion on the first visit after that, and neither once both flags are
		// saved.
		if(!isZoomingHintShown) {
			startZoomHintTextViewAnimation();
			SharedPreferences.Editor e = getPrefs.edit();
			e.putBoolean("isZoomingHintShown", true);
			e.apply();
		} else if(!isAppLockPromotionShown) {
			startAppLockPromotionLayoutAnimation();
			SharedPreferences.Editor e = getPrefs.edit();
			e.putBoolean("isAppLockPromotionShown", true);
			e.apply();
		}

		// Registration is undone in onDestroy; while it holds, a lock event can finish this
		// screen.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// A delete still running outlives this screen, so its dialog is closed with the screen's
		// window; dismissing it again when the delete ends does nothing.
		if (allPhotoDeleteTask != null) {
			allPhotoDeleteTask.progress.dismiss();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onIntruderActivityLockedEvent(IntruderActivityLockedEvent event) {
		// The flag is static on the event class rather than read from the event instance, and it
		// is cleared after finishing so the same lock does not close a later opening.
		if(IntruderActivityLockedEvent.isLocked) {
			finish();
			IntruderActivityLockedEvent.isLocked = false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_for_intruder, menu);
		this.menu = menu;

		// Hides the delete options while only the placeholder is listed or the list is null.
		if (canShowOptions()) {
			menu.setGroupVisible(R.id.image_options_in_intruder_screen_group, true);
		} else {
			menu.setGroupVisible(R.id.image_options_in_intruder_screen_group, false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// CLEAR_TOP returns to a MainActivity already in the task by clearing the
				// activities above it, instead of stacking a new one.
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return true;

			case R.id.delete_single_image:
				// deleteImage indexes the array with the pager position; an
				// ArrayIndexOutOfBoundsException from it is only logged.
				try {
					deleteImage();
				} catch (ArrayIndexOutOfBoundsException ae) {
					ae.printStackTrace();
				}
				break;

			case R.id.delete_all_image:
				// Deleting everything runs off the main thread; the list is replaced only after
				// the task reports success.
				allPhotoDeleteTask = new AllPhotoDeleteTask();
				allPhotoDeleteTask.execute();
				break;

			default:
				break;
		}

		// Both delete items fall through to the superclass after their work; home returns early.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// RateThisApp records this start and may show its rating prompt.
		RateThisApp.onStart(this);
		RateThisApp.showRateDialogIfNeeded(this);
	}

	// Send Analytics Data
	public void sendAnalyticsData() {
		// For google analytics
		ThirdEye application = (ThirdEye) getApplication();
		mTracker = application.getDefaultTracker();

		// The tracker can be null, in which case no screen view is sent.
		if (mTracker != null) {
			// Set screen name.
			mTracker.setScreenName("Intruder Activity");
			// Send a screen view.
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	public void loadAds() {

		// Requests from the emulator and from the listed device IDs are marked as test requests.
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("96A2BF36EDEE90F18893F793E3DA987F")
			.addTestDevice("577E861DB458D509E05537312E362B49")
			.addTestDevice("C745969FE442E0C07CB444BF5186376C")
			.build();

		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
				// A failed load hides the banner instead of leaving its space empty.
				mAdView.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Removes every file by deleting the whole storage folder and recreating it empty. The result
	 * is false when that failed, and the photos then stay listed.
	 */
	private class AllPhotoDeleteTask extends AsyncTask<Void, Void, Boolean> {

		ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			// Shows an indeterminate spinner with an empty title; it stays up until onPostExecute
			// or onDestroy dismisses it.
			progress = ProgressDialog.show(IntruderDetailsActivity.this, "",
					getString(R.string.intruder_photo_deleting_dialog_message), true);
			progress.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(IntruderDetailsActivity.this);
			// Reads the same storage-location preference as getGalleryPhotos, falling back to the
			// default album folder.
			String photoStorageLocation = sharedPreferences.getString(getString(R.string.settings_preference_photo_storage_location_key), Constants.DEFAULT_ALBUM_LOCATION);

			File photoStorageDir = new File(photoStorageLocation);
			try {
				FileUtils.deleteDirectory(photoStorageDir);
				// If deleteDirectory succeeds but forceMkdir throws, the folder stays missing and
				// the task still reports false.
				FileUtils.forceMkdir(photoStorageDir);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {

			if (!success) {
				progress.dismiss();
				Toast.makeText(IntruderDetailsActivity.this, R.string.intruder_photo_deleting_all_error, Toast.LENGTH_LONG).show();
				return;
			}
			// On success the list becomes the single placeholder entry, the delete options are
			// hidden, and a fresh adapter is installed, because the old adapter holds the old
			// array.
			menu.setGroupVisible(R.id.image_options_in_intruder_screen_group, false);
			Constants.IMAGES = new String[1];
			Constants.IMAGES[0] = "file:///sdcard/nofile/just/to/create/NoImageAvailable";
			intruderImageAdapter = new ImageAdapter(IntruderDetailsActivity.this);
			intruderImageAdapter.notifyDataSetChanged();
			pager.setAdapter(intruderImageAdapter);
			intruderImageAdapter.notifyDataSetChanged();

			progress.dismiss();
		}
	}


	private String[] getGalleryPhotos() {

		final ArrayList<String> galleryList = new ArrayList<>();
		SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
		String photoStorageLocation = sharedPreferences.getString(getString(R.string.settings_preference_photo_storage_location_key), Constants.DEFAULT_ALBUM_LOCATION);

		try {
			List<File> files = getListFiles(new File(photoStorageLocation));
			Constants.IMAGES = new String[files.size()];

			for (int i = files.size() - 1, j = 0; i >= 0; i--, j++) {
				Constants.IMAGES[i] = "file:///" + files.get(j).getAbsolutePath();
				galleryList.add(Constants.IMAGES[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Collections.reverse(galleryList);
		return galleryList.toArray(new String[galleryList.size()]);
	}

	/**
	 * Walks the folder depth-first, collecting the plain files of every subfolder and skipping any
	 * whose name ends in "nomedia". A null from listFiles, as for a missing or unreadable folder,
	 * yields an empty list. The order is whatever listFiles returns, and that method promises
	 * none.
	 */
	private List<File> getListFiles(File parentDir) {

		ArrayList<File> inFiles = new ArrayList<>();
		File[] files = parentDir.listFiles();

		if(files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					inFiles.addAll(getListFiles(file));
				} else {
					if (!file.getName().endsWith("nomedia")) {
						inFiles.add(file);
					} else {
						Log.d("LogFragment", "Skipping : " + file.getAbsolutePath());
					}
				}
			}
		}

		return inFiles;
	}

	/* Delete a single image
	* */
	private void deleteImage() {

		// The current page is used directly as the index into Constants.IMAGES, the array the
		// adapter was built from.
		int intruderImagePosition = pager.getCurrentItem();
		String intruderImageURL = null;

		if (Constants.IMAGES.length > 0) {
			intruderImageURL = Constants.IMAGES[intruderImagePosition].substring(7);
		}

		if (intruderImageURL != null) {
			// forceDelete throws if the file is missing or cannot be removed; a file that is
			// already gone counts as deleted and is still dropped from the list.
			try {
				FileUtils.forceDelete(new File(intruderImageURL));
			} catch (IOException e) {
				e.printStackTrace();
				// A photo that is still on disk stays listed.
				if (new File(intruderImageURL).exists()) {
					Toast.makeText(this, R.string.intruder_photo_deleting_error, Toast.LENGTH_LONG).show();
					return;
				}
			}
		}

		if (Constants.IMAGES != null && Constants.IMAGES.length > 0) {
			// Removes the entry at the same index and copies the rest into a new array, so the
			// adapter has to be rebuilt to see the change.
			ArrayList<String> intruderImage = new ArrayList<>(Arrays.asList(Constants.IMAGES));
			intruderImage.remove(intruderImagePosition);
			Constants.IMAGES = new String[intruderImage.size()];
			intruderImage.toArray(Constants.IMAGES);

			intruderImageAdapter = new ImageAdapter(IntruderDetailsActivity.this);
			intruderImageAdapter.notifyDataSetChanged();
			pager.setAdapter(intruderImageAdapter);
			intruderImageAdapter.notifyDataSetChanged();
		}

		// Deleting the last photo, for example position 0 of a one-entry list, leaves an empty
		// array, which is replaced by the placeholder, and the options are hidden.
		if (Constants.IMAGES != null && Constants.IMAGES.length == 0) {
			menu.setGroupVisible(R.id.image_options_in_intruder_screen_group, false);
			Constants.IMAGES = new String[1];
			Constants.IMAGES[0] = "file:///sdcard/nofile/just/to/create/NoImageAvailable";
			intruderImageAdapter = new ImageAdapter(IntruderDetailsActivity.this);
			intruderImageAdapter.notifyDataSetChanged();
			pager.setAdapter(intruderImageAdapter);
			intruderImageAdapter.notifyDataSetChanged();
		} else if (Constants.IMAGES.length != 0) {
			// Reset viewpager page position
			int pagerPosition = intruderImagePosition - 1;
			// Otherwise the pager moves to the page before the deleted one: removing position 2 of
			// 4 leaves three pages and shows page 1, while removing position 0 sets no page.
			if (pagerPosition >= 0) {
				pager.setCurrentItem(pagerPosition);
			}
		}

	}


	public void deleteAllImages() {

		if (Constants.IMAGES != null && Constants.IMAGES.length != 0) {
			for (int i = 0; i < Constants.IMAGES.length; i++) {
				try {
					FileUtils.forceDelete(new File(Constants.IMAGES[i].substring(7)));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Pager adapter over a fixed array of photo URIs; each page is an inflated layout holding a
	 * zoomable image and a loading spinner.
	 */
	public class ImageAdapter extends PagerAdapter {

		/**
		 * Captures the array reference at construction, so later reassignments of Constants.IMAGES
		 * are not seen; this is why each deletion builds a new adapter.
		 */
		private String[] IMAGE_URLS = Constants.IMAGES;
		private LayoutInflater inflater;
		private DisplayImageOptions options;

		ImageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// Empty URIs and failed loads show the no_media drawable, RGB_565 uses two bytes per
			// pixel instead of ARGB_8888's four, and each image fades in over 300 ms.
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.no_media)
					.showImageOnFail(R.drawable.no_media)
					.resetViewBeforeLoading(true)
					.cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300))
					.build();

			// The fallback scan of the storage folder also refills Constants.IMAGES.
			if (IMAGE_URLS == null || IMAGE_URLS.length == 0) {
				IMAGE_URLS = getGalleryPhotos();
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return IMAGE_URLS != null ? IMAGE_URLS.length : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			// PhotoViewAttacher gives the image pinch zoom and panning.
			new PhotoViewAttacher(imageView);

			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			mImageLoader = ImageLoader.getInstance();

			// The shared image loader is configured when the first page is shown and reused after
			// that.
			if (!mImageLoader.isInited()) {
				initImageLoader();
			}

			ImageLoader.getInstance().displayImage(IMAGE_URLS[position], imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					String message = null;
					// Maps the failure type to a log message; a type that is not listed logs null.
					switch (failReason.getType()) {
						case IO_ERROR:
							message = "Input/Output error";
							break;
						case DECODING_ERROR:
							message = "Image can't be decoded";
							break;
						case NETWORK_DENIED:
							message = "Downloads are denied";
							break;
						case OUT_OF_MEMORY:
							message = "Out Of Memory error";
							break;
						case UNKNOWN:
							message = "Unknown error";
							break;
					}
					Log.d(IntruderDetailsActivity.this.TAG, "Error : " + message);

					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					spinner.setVisibility(View.GONE);

				}

			});

			// The page view itself is returned as the page key, which is what isViewFromObject
			// compares against.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No adapter state is saved, so restoreState has nothing to read.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		private void initImageLoader() {

			try {
				// The disk cache goes in a dot-prefixed folder on external storage so gallery apps
				// skip it. getOwnCacheDirectory takes that folder relative to external storage. Any
				// setup error is only logged.
				String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp_hidden_img_tmp";
				new File(CACHE_DIR).mkdirs();
				File cacheDir = StorageUtils.getOwnCacheDirectory(getBaseContext(), ".temp_hidden_img_tmp");

				DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
												.cacheOnDisc(true)
												.imageScaleType(ImageScaleType.EXACTLY)
												.bitmapConfig(Bitmap.Config.RGB_565)
												.build();

				// WeakMemoryCache holds bitmaps through weak references that the collector may
				// clear, and UnlimitedDiskCache puts no size cap on the disk cache.
				ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getBaseContext())
												.defaultDisplayImageOptions(defaultOptions)
												.diskCache(new UnlimitedDiskCache(cacheDir))
												.memoryCache(new WeakMemoryCache());

				ImageLoaderConfiguration config = builder.build();
				mImageLoader = ImageLoader.getInstance();
				mImageLoader.init(config);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Shows the zoom hint and slides it in; onCreate calls it only on the first visit.
	 */
	public void startZoomHintTextViewAnimation() {

		zoomHintTextView.setVisibility(View.VISIBLE);

		ViewAnimator
		.animate(zoomHintTextView)
		.slideLeft()
		.start();
	}

	private void startAppLockPromotionLayoutAnimation() {

		// The ad banner is hidden so the promotion takes its place; mAdView is null in the pro
		// version, where loadAds never ran.
		if (mAdView != null) {
			mAdView.setVisibility(View.GONE);
		}

		appLockPromotionLayout.setVisibility(View.VISIBLE);

		Button installButton = (Button) appLockPromotionLayout.findViewById(R.id.promo_app_install_button);
		installButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the store listing through the market scheme and falls back to the web
				// listing when no app handles that scheme; both carry the same referrer
				// parameters.
				try {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(
									"market://details?id=com.torrotec.mobilesecurity.Antitheftalarm"
											+ "&referrer=utm_source%3DIn_App_Promotion%26utm_medium%3DThird_Eye%26utm_term%3DIn_App_Promotion%26utm_content%3DIn_App_Promotion%26utm_campaign%3DIn_App_Promotion"
							))
					);
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(
										"https://play.google.com/store/apps/details?id=com.torrotec.mobilesecurity.Antitheftalarm"
											+ "&referrer=utm_source%3DIn_App_Promotion%26utm_medium%3DThird_Eye%26utm_term%3DIn_App_Promotion%26utm_content%3DIn_App_Promotion%26utm_campaign%3DIn_App_Promotion"
										)
									)
					);
				}
				// Logs the click to Google Analytics, through the tracker set in
				// sendAnalyticsData, and to Flurry.
				mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Alarm Anti Theft Pro Promo Message Install Button Clicked").build());
				FlurryAgent.logEvent("Alarm Anti Theft Pro Promo Message Install Button Clicked");
			}
		});

		ViewAnimator
		.animate(appLockPromotionLayout)
		.slideLeft()
		.start();
	}

	/**
	 * True only when the list exists, is non-empty and its first entry is not the placeholder. A
	 * null array raises a NullPointerException that is caught and gives false, a list holding only
	 * the placeholder gives false, and a list whose first entry is a real photo gives true.
	 */
	public boolean canShowOptions() {

		boolean canShow = false;

		try {
			if (Constants.IMAGES.length != 0) {
				if (Constants.IMAGES.length > 0) {
					if (!Constants.IMAGES[0].equals("file:///sdcard/nofile/just/to/create/NoImageAvailable")) {
						canShow = true;
					}
				}
			}
		} catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
		}

		return canShow;

	}

}
