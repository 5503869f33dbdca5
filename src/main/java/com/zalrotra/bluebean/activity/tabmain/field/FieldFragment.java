/*
 * Hosts a ViewPager that holds a single inner panel fragment, plus a title bar and an add button
 * that opens a two-item popup menu. Both menu items start FieldAddActivity_ for request 87 with a
 * different type extra. The WhatsUpProxy returned for that request is pushed into addList, an
 * observable shared with the panel, and every result is also passed on to the panel. The public
 * key and touch methods close the panel's reply area on back, on a drag that began outside the
 * panel, or on a release outside an input field. They act only when events are handed to them from
 * outside.
 */
package com.zalrotra.bluebean.activity.tabmain.field;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.field.FieldAddActivity_;
import com.zalrotra.bluebean.activity.field.ObservableValue;
import com.zalrotra.bluebean.activity.welcome.pager.IndicatorPagerAdapter;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.entity.WhatsUpProxy;
import com.zalrotra.bluebean.fragments.BaseFragment;
import com.zalrotra.bluebean.utils.ThrottledClickListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.field_all_activity)
public class FieldFragment extends BaseFragment {

	@ViewById(R.id.field_viewpager)
	protected ViewPager viewPager;

	@ViewById(R.id.titletitle)
	protected View titleView;

	@ViewById(R.id.right_top_imageView2)
	protected ImageView rightTopImage;

	private IndicatorPagerAdapter pagerAdapter;

	private com.zalrotra.bluebean.activity.field.FieldFragment panelFragment;

	public int pageIndex;

	public ObservableValue addList = new ObservableValue("");

	private float touchDownX;

	private float touchDownY;

	private boolean touchDownInPanel;

	/**
	 * When the fragment is detached, an empty popup is returned so the caller can still call
	 * showAsDropDown without a null check.
	 */
	private PopupWindow createPopupMenu() {
		if (!isAdded()) {
			return new PopupWindow();
		}
		final PopupWindow popwin;
		View popview = LayoutInflater.from(getActivity()).inflate(
				R.layout.popmenu_field, null);
		View picbtn = popview.findViewById(R.id.pic_btn);
		View vidbtn = popview.findViewById(R.id.vid_btn);
		popwin = new PopupWindow(popview, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// A background drawable with focusable and outside-touchable set lets a tap outside the
		// popup dismiss it.
		popwin.setBackgroundDrawable(new BitmapDrawable());
		popwin.setFocusable(true);
		popwin.setOutsideTouchable(true);

		picbtn.setOnClickListener(new ThrottledClickListener() {

			@Override
			public void onActivityOpenClick() {
				Intent intent = new Intent(getActivity(),
						FieldAddActivity_.class);
				intent.putExtra("typeaaa", 321);
				// Request code 87 is what onActivityResult below checks for the new item.
				startActivityForResult(intent, 87);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				popwin.dismiss();
			}
		});
		vidbtn.setOnClickListener(new ThrottledClickListener() {

			@Override
			public void onActivityOpenClick() {
				Intent intent = new Intent(getActivity(),
						FieldAddActivity_.class);
				intent.putExtra("typeaaa", 343);
				startActivityForResult(intent, 87);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				popwin.dismiss();
			}
		});
		return popwin;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			if (panelFragment != null && panelFragment.isAdded()) {
				panelFragment.releasePlayer(true);
			}
		}
	}

	@Click(R.id.right_top_imageView2)
	protected void onAddClick() {
		if (isAdded() && !AppContext.isClickTooFast()) {
			PopupWindow popwin = createPopupMenu();
			popwin.showAsDropDown(rightTopImage);
		}
	}

	/**
	 * Returns the subclass that binds the annotated views and click handler, so it should be used
	 * instead of constructing FieldFragment directly.
	 */
	public static FieldFragment_ newInstance() {
		return new FieldFragment_();
	}

	@AfterViews
	protected void setupViews() {

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Any position past 0 maps to 1; the adapter built below holds just the panel
				// fragment, so only position 0 occurs now.
				if (position == 0)
					pageIndex = 0;
				else
					pageIndex = 1;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		List<Fragment> list = new ArrayList<Fragment>();
		panelFragment = com.zalrotra.bluebean.activity.field.FieldFragment.newInstance(1);
		// The panel gets the same ObservableValue instance that onActivityResult writes to, so new
		// items reach it through that object.
		panelFragment.setmOb(addList);
		list.add(panelFragment);
		pagerAdapter = new IndicatorPagerAdapter(getChildFragmentManager(),
				list);
		viewPager.setAdapter(pagerAdapter);

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 87 && resultCode == Activity.RESULT_OK) {
			WhatsUpProxy whatsUpProxy = null;
			// A null data intent or missing extras throws here, gets caught, and leaves
			// whatsUpProxy null, so the finally block skips the update.
			try {
				whatsUpProxy = (WhatsUpProxy) data.getExtras().getSerializable(
						"ADDRESULT");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (whatsUpProxy != null) {
					addList.setAdd(whatsUpProxy);
				}
			}
		}
		// Forwarded for every request code and result, including the one handled above.
		if (panelFragment != null) {
			panelFragment.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Consumes BACK only while the panel's reply area is open, clearing the flag before closing;
	 * false tells the caller to go on with normal handling.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (isAdded() && panelFragment != null && panelFragment.isAdded()
				&& panelFragment.replyPanelOpen) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				panelFragment.replyPanelOpen = false;
				panelFragment.closePanel();
				return true;
			}
		}
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isAdded()) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (panelFragment != null && panelFragment.isAdded()
						&& panelFragment.replyPanelOpen) {
					panelFragment.replyPanelOpen = false;
					panelFragment.closePanel();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true without touching the panel while detached. Otherwise the panel sees the event
	 * first, and its return value is both remembered on DOWN and returned to the caller.
	 */
	public boolean dispatchTouchEvent(View view, MotionEvent event) {
		if (!isAdded()) {
			return true;
		}
		boolean doBack;
		doBack = panelFragment.dispatchTouchEvent(view, event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
			touchDownY = event.getY();
			touchDownInPanel = doBack;
		}
		int slop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
		// A move beyond touch slop on either axis closes an open reply area, but only if the
		// gesture did not start in the panel.
		if (event.getAction() == MotionEvent.ACTION_MOVE
				&& panelFragment.replyPanelOpen && !touchDownInPanel
				&& (Math.abs(event.getX() - touchDownX) > slop
						|| Math.abs(event.getY() - touchDownY) > slop)) {
			panelFragment.closePanel();
		}
		if (event.getAction() == MotionEvent.ACTION_UP
				&& isTouchOutside(view, event)) {
			// A release inside the send button leaves the panel open so the send click can run;
			// any other release outside the view closes it.
			if (panelFragment != null && panelFragment.isAdded()
					&& panelFragment.replySendButton != null
					&& !isTouchOutside(panelFragment.replySendButton, event)) {
			} else {
				try {
					panelFragment.closePanel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return doBack;
	}

	/**
	 * Only EditText and Button views count; any other view or null always gives false. For a
	 * button at left 100 and width 50, x 120 is inside and x 160 is outside; edges count as
	 * outside because the comparisons are strict.
	 */
	private boolean isTouchOutside(View v, MotionEvent event) {
		if (v != null & (v instanceof EditText | v instanceof Button)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();

			if ((event.getX() > left & event.getX() < right)
					& (event.getY() > top & event.getY() < bottom)) {
				// Not touch outside
				return false;
			} else {
				// Touch outside
				return true;
			}
		} else {
			// Not EditText or Button
			return false;
		}
	}

	public void showTitle(boolean show) {
		if(show) {
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}
	}
}
