package com.zalrotra.bluebean.widget.swipe;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;
import com.zalrotra.bluebean.cache.bizcard.BizCardStore;
import com.zalrotra.bluebean.cache.bizcard.BizcardDao;
import com.zalrotra.bluebean.config.PreferenceStore;

/**
 * Base of the screens that close with a drag from the screen edge. onCreate runs the init hooks in
 * one fixed order; every hook is a no-op here and each screen overrides the ones it needs, under
 * the names it uses. Whichever hook sets the layout, setContentView finds the top bar's views at
 * once, so the later hooks can use them.
 */
public class SwipeBackActivity extends BaseFragmentActivity {

	// the top bar: back_top_imageView1, top_title_textView1, right_top_imageView1 (a Button) and
	// right_top_imageView2; null when the layout lacks the id
	protected ImageView backImage;
	protected TextView titleText;
	protected Button rightButton;
	protected ImageView rightImage;
	// the same views under the names some screens use
	protected View backButton, backView, titleBarBack, titleLeft;
	protected TextView titleView, titleTextView, titleBarText;
	protected TextView rightText;
	protected View titleRight;
	protected ImageView addImage;

	protected Toast toast, tipToast;
	/** An update download's progress, which HSettinActivity shows while the download runs. */
	protected ProgressDialog progressDialog;
	protected PreferenceStore app, tagCache;

	private SwipeBackLayout swipeBackLayout;
	private boolean contentSet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = tagCache = appPrefs;
		toast = tipToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		swipeBackLayout = new SwipeBackLayout(this);

		initLayout();
		setLayout();
		initContentView();
		setupLayout();
		setContentLayout();
		initArguments();
		// a screen whose layout hooks set no layout sets it in initData, which then runs first
		boolean dataFirst = !contentSet;
		if (dataFirst) {
			initData();
		}
		initExtra();
		readLimitExtra();
		initViews();
		findViews();
		initBodyViews();
		initTitle();
		initTitles();
		initTitleBar();
		setTitles();
		bindTopBar();
		bindBackClick();
		initListeners();
		setListeners();
		bindListeners();
		bindEvents();
		initTipDrawer();
		hideOptionalViews();
		addHeaders();
		styleSearchView();
		showEmptyTip();
		readIntentExtras();
		readIntentData();
		if (!dataFirst) {
			initData();
		}
		loadData();
		initAdapter();
		setupAdapter();
		initList();
		setupViews();
		fillViews();
		populateItemViews();
		initView();
		initFragments();
		loadLocalMessages();
		onDataRefresh();
		onBizcardChanged();
		afterInit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (isSwipeBackEnabled()) {
			swipeBackLayout.attachToActivity(this);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		onContentSet();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onContentSet();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onContentSet();
	}

	private void onContentSet() {
		contentSet = true;
		backImage = (ImageView) findViewById(R.id.back_top_imageView1);
		titleText = (TextView) findViewById(R.id.top_title_textView1);
		rightButton = (Button) findViewById(R.id.right_top_imageView1);
		rightImage = (ImageView) findViewById(R.id.right_top_imageView2);
		backButton = backView = titleBarBack = titleLeft = backImage;
		titleView = titleTextView = titleBarText = titleText;
		rightText = rightButton;
		titleRight = rightButton;
		addImage = rightImage;
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return swipeBackLayout;
	}

	/** The screen closes with an edge drag only while this is true. */
	protected boolean isSwipeBackEnabled() {
		return true;
	}

	/** Forgets the cached cards, in memory and in the local card store (on logout). */
	public void cleanCards() {
		BizCardStore.entities.clear();
		BizcardDao.cleanAllBizcardsFromDB(getContentResolver());
	}

	protected void initLayout() {
	}

	protected void setLayout() {
	}

	protected void initContentView() {
	}

	protected void initViews() {
	}

	protected void findViews() {
	}

	protected void initTitle() {
	}

	protected void initListeners() {
	}

	protected void loadData() {
	}

	protected void setupLayout() {
	}

	protected void setContentLayout() {
	}

	protected void initArguments() {
	}

	protected void initData() {
	}

	protected void initExtra() {
	}

	protected void readLimitExtra() {
	}

	protected void initBodyViews() {
	}

	protected void initTitles() {
	}

	protected void initTitleBar() {
	}

	protected void setTitles() {
	}

	protected void bindTopBar() {
	}

	protected void bindBackClick() {
	}

	protected void setListeners() {
	}

	protected void bindListeners() {
	}

	protected void bindEvents() {
	}

	protected void initTipDrawer() {
	}

	protected void hideOptionalViews() {
	}

	protected void addHeaders() {
	}

	protected void styleSearchView() {
	}

	protected void showEmptyTip() {
	}

	protected void readIntentExtras() {
	}

	protected void readIntentData() {
	}

	protected void initAdapter() {
	}

	protected void setupAdapter() {
	}

	protected void initList() {
	}

	protected void setupViews() {
	}

	protected void fillViews() {
	}

	protected void populateItemViews() {
	}

	protected void initView() {
	}

	protected void initFragments() {
	}

	protected void loadLocalMessages() {
	}

	protected void onDataRefresh() {
	}

	protected void onBizcardChanged() {
	}

	protected void afterInit() {
	}
}
