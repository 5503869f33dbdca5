/*
 * Pages through remote images full screen, with an optional mode that deletes the shown photo from
 * a rich card. onCreate fills urlList from the LIST extra or, in delete mode, from the origin URLs
 * of the photos passed through GalleryLauncher, and hands that list to ImagePagerAdapter. A delete
 * removes the photo, saveDescriptDirect sends the card off the UI thread, and notifiAdapter then
 * drops the page on the UI thread. The deleting flag blocks a second delete until that round trip
 * ends.
 */
package com.zalrotra.bluebean.widget.gallery;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.baseactivity.TopBackBaseFragmentActivity;
import com.zalrotra.bluebean.activity.richcard.UrlClient.RetrofitClientManager;
import com.zalrotra.bluebean.activity.richcard.UrlClient.RichCardClient;
import com.zalrotra.bluebean.cache.document.RichCardDao;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.entity.PhotoProxy;
import com.zalrotra.bluebean.entity.richcard.RichCardProxy;
import com.zalrotra.bluebean.utils.DensityUtils;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.widget.LoadingDialog;
import com.zalrotra.bluebean.widget.hsloadmore.BeanLoadingDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

import uk.co.senab.photoview.PhotoView;

@EActivity
public class GalleryUrlActivity extends TopBackBaseFragmentActivity {

	String[] urls;

	/**
	 * These are static, so they outlive this instance and are shared by every instance of the
	 * activity.
	 */
	public static RichCardProxy richCard = null;
	public static List<PhotoProxy> photos = null;
	private ViewPager viewPager;
	/**
	 * Page URLs in pager order. In delete mode only photos with a non-null origin URL get a page,
	 * so a page number can differ from its photo index.
	 */
	private List<String> urlList;
	private ImagePagerAdapter adapter;
	private boolean pendingDelete = false;
	private boolean deleting = false;
	/**
	 * Remember the photo taken out by the last delete, so it can be put back at the same index if
	 * the server call fails.
	 */
	private int removedIndex = -1;
	private PhotoProxy removedPhoto = null;
	@Bean
	RetrofitClientManager richCardClient;

	@Override
	protected void initData() {
		setContentView(R.layout.main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewPager = (HackyViewPager) findViewById(R.id.viewer);
		urls = getIntent().getStringArrayExtra("LIST");
		int position = getIntent().getIntExtra("POS", 0);
		boolean isDeleteAble = getIntent().getBooleanExtra("ISDELETE", false);
		urlList = new ArrayList<String>();
		// In delete mode the LIST extra is ignored and the pages come from photos.
		if (isDeleteAble) {
			if (rightButton.getVisibility() != View.VISIBLE) {
				rightButton.setVisibility(View.VISIBLE);
			}
			rightButton.setText(getResources().getString(R.string.del_btn));
			// 删除模式下从 GalleryLauncher 取得卡片与图片
			if (GalleryLauncher.photos != null) {
				photos = GalleryLauncher.photos;
			}
			if (GalleryLauncher.richCard != null) {
				richCard = GalleryLauncher.richCard;
			}
			if (photos != null) {
				for (PhotoProxy photoProxy : photos) {
					if (photoProxy.getUrlOrigin() != null) {
						urlList.add(photoProxy.getUrlOrigin());
					}
				}
			}
		}
		if (!isDeleteAble) {
			// A start position past the end falls back to page 0.
			if (urls != null && position >= urls.length) position = 0;
			if (urls != null) {
				Collections.addAll(urlList, urls);
			}
		}
		adapter = new ImagePagerAdapter(this, urlList);

		viewPager.setAdapter(adapter);
		if (isDeleteAble) {
			viewPager.setCurrentItem(position);
		} else {
			viewPager.setCurrentItem(Math.min(position, urlList.size()));
		}
		if (savedInstanceState != null) {
			boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
			((HackyViewPager) viewPager).setLocked(isLocked);
		}
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that come too fast, or that arrive while a delete is still running, are
				// ignored.
				if (!AppContext.isClickTooFast() && !deleting) {
					deleting = true;
					int index = photos == null ? -1 : photoIndexOfPage(viewPager.getCurrentItem());
					if (index >= 0) {
						removedIndex = index;
						removedPhoto = photos.remove(index);
						richCard.setPhotos(photos);
						saveDescriptDirect(richCard);
					}
				}
			}
		});
	}

	private boolean isHackyPager() {
		return viewPager != null && (viewPager instanceof HackyViewPager);
	}

	/**
	 * Counts only photos with a non-null origin URL, the same rule that built urlList, and returns
	 * the photos index of the page-th such photo, or -1. Example: page 1 with photos [A, B with
	 * null URL, C] skips B and returns 2.
	 */
	private int photoIndexOfPage(int page) {
		for (int i = 0; i < photos.size(); i++) {
			if (photos.get(i).getUrlOrigin() != null && page-- == 0) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (isHackyPager()) {
			outState.putBoolean("isLocked", ((HackyViewPager) viewPager).isLocked());
		}
		super.onSaveInstanceState(outState);
	}

	// 保存卡片
	@Background
	public void saveDescriptDirect(RichCardProxy rich) {
		// Sends the card to the server, then stores the returned card locally. A local database
		// failure still counts as a success and removes the page. A server failure puts the photo
		// back, closes the dialog and clears deleting.
		showLoadingDialog("", this);
		// The inner catch covers only the local database write. Any Throwable from the server call
		// goes to the outer catch.
		try {
			RichCardProxy mRichCard = richCardClient.executeNormal(RichCardClient.class).updateRichCard(rich);
			try {
				RichCardDao.updateRichProxy(getDatabase(), mRichCard);
			} catch (Exception e) {
				deleting = false;
				e.printStackTrace();
			}
		} catch (Throwable e) {
			// Put the photo back at its old index so that photos lines up with the pages again.
			photos.add(removedIndex, removedPhoto);
			deleting = false;
			e.printStackTrace();
			closeLoadingDialog();
			return;
		}
		closeLoadingDialog();
		notifiAdapter();
		toast(getString(R.string.delete_success));
		deleting = false;
	}

	/**
	 * Removes the URL of the current page and rebuilds the pages. The activity closes once no page
	 * is left.
	 */
	@UiThread
	public void notifiAdapter() {
		if (urlList != null && viewPager != null) {
			urlList.remove(viewPager.getCurrentItem());
		}
		if (viewPager != null && adapter != null) {
			// Setting the same adapter again makes the pager drop its pages and build them anew
			// from the shortened list.
			viewPager.setAdapter(adapter);
		}

		if (urlList.size() == 0) {
			rightButton.setEnabled(false);
			finish();
		}
	}

	@UiThread
	protected void toast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	@Override
	@UiThread
	public void showLoadingDialog(String waitString, Context context) {
		if (!isFinishing()) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(context);
			}

			loadingDialog.setLoadText(waitString);

			loadingDialog.show();
		}
	}

	@Override
	@UiThread
	public void closeLoadingDialog() {
		if (!isFinishing()) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// Clearing the reference makes the next showLoadingDialog create a dialog with the
			// context it is given.
			loadingDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Clear the hand-over fields so a later launch does not pick up this card or photo list.
		if (GalleryLauncher.photos != null) {
			GalleryLauncher.photos = null;
		}
		if (GalleryLauncher.richCard != null) {
			GalleryLauncher.richCard = null;
		}
	}

	/**
	 * Builds one page per URL: a hidden PhotoView under a centred loading spinner, shown once
	 * Picasso delivers the image.
	 */
	static class ImagePagerAdapter extends PagerAdapter {

		/**
		 * This field is static and holds the same list object as the activity's urlList. Removals
		 * made there change getCount directly.
		 */
		private static List<String> imageUrls;
		Context context;

		public ImagePagerAdapter(Context context, List<String> imgUrl) {
			this.context = context;
			imageUrls = imgUrl;
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public View instantiateItem(final ViewGroup container, final int position) {

			final PhotoView photoView = new PhotoView(container.getContext());
			photoView.setImageResource(R.drawable.create_activity_card);
			final FrameLayout fl = new FrameLayout(container.getContext());
			fl.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
					DensityUtils.dip2px(container.getContext(), 85),
					DensityUtils.dip2px(container.getContext(), 113));
			final LinearLayout ll = new LinearLayout(container.getContext());
			ll.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setGravity(Gravity.CENTER);
			final ProgressBar bar = new ProgressBar(container.getContext());
			// The custom loading drawable reuses the bounds of the original drawable so it draws
			// in the same area.
			Rect bounds = bar.getIndeterminateDrawable().getBounds();
			bar.setIndeterminateDrawable(new BeanLoadingDrawable.Builder(container.getContext()).text(context.getResources().getString(R.string.wait_please)).
					build());
			bar.getIndeterminateDrawable().setBounds(bounds);
			final Toast toast = Toast.makeText(container.getContext(), container.getContext().getResources().getString(R.string.load_img_failed_tip), Toast.LENGTH_LONG);
			bar.setLayoutParams(lllp);
			photoView.setVisibility(View.GONE);
			ll.addView(bar);
			fl.addView(photoView);
			fl.addView(ll);
			if (ll.getVisibility() != View.VISIBLE) {
				ll.setVisibility(View.VISIBLE);
			}
			if (bar.getVisibility() != View.VISIBLE) {
				bar.setVisibility(View.VISIBLE);
			}
			container.addView(fl, ViewPager.LayoutParams.FILL_PARENT, ViewPager.LayoutParams.FILL_PARENT);
			// On error only the spinner hides and the toast shows; the photo view stays hidden.
			Picasso.with(container.getContext()).load(ImageFileUtils.getValidPicassoStr(imageUrls.get(position))).into(photoView, new Callback() {
				@Override
				public void onSuccess() {
					bar.setVisibility(View.GONE);
					ll.setVisibility(View.GONE);
					photoView.setVisibility(View.VISIBLE);
				}
				@Override
				public void onError() {
					bar.setVisibility(View.GONE);
					ll.setVisibility(View.GONE);
					toast.show();
				}
			});
			return fl;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page view is itself the key object returned by instantiateItem, and
			// isViewFromObject matches on that identity.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
