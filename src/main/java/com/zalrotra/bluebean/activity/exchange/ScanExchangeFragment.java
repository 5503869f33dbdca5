/*
 * Shows the user's own cards in a paged carousel above a nearby-card list, both inside one
 * vertical scroll view. Dragging the scroll to its bottom switches to a search mode that posts the
 * current location and the selected card to a server every five seconds and lists the cards it
 * returns. Scrolling back to the top stops and clears that search. A touch listener sets
 * scrollState (TOP or BOTTOM) from the scroll position, updateViewForState applies that state to
 * the views and starts or ends polling, and searchNearbyHousemates keeps rescheduling itself while
 * bottomShown is true and the fragment is added. The host activity's location providers drive a
 * warning banner, and two handlers carry scroll commands and status text back onto the views.
 */
package com.zalrotra.bluebean.activity.exchange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mining.app.zxing.view.CustomViewPager;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.adapter.CardPagerAdapter;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;
import com.zalrotra.bluebean.activity.exchange.baseui.GpsOnTopActivity;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.HouseMateBean;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.SearchHousemateResponseBean;
import com.zalrotra.bluebean.fragments.CardFragment;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.widget.MultiScroll;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanExchangeFragment extends ExchangeBaseFragment {

	/** 显示交换界面的mycard */
	private ViewPager cardViewPager;
	/**
	 * Same object as cardViewPager, cast so paging can be switched off while the nearby list is
	 * showing.
	 */
	private CustomViewPager cardPager;
	private Context context;
	private AppContext appContext;
	/**
	 * Host activity, assigned on first attach when it is a GpsOnTopActivity; it supplies the
	 * location manager, the user's cards and the currently selected card.
	 */
	private GpsOnTopActivity activity;
	private CardPagerAdapter pagerAdapter;
	private LinearLayout pointLayout;

	/**
	 * One CardFragment per card of the host activity, rebuilt by init; its size decides whether
	 * the dot row is visible.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private RelativeLayout alertLayout;
	/** 就在这个位置往下看的小图画 */
	private ImageView housemateAlertImage;
	private LinearLayout warnLayout;
	private TextView warnText;
	private Button warnButton;

	private TextView alertText;
	private ProgressBar alertLoadingBar;

	private View rootView;
	private ListView scanListView;
	private MultiScroll scrollView;
	/** 处理滚动到底部、顶部的消息 */
	private Handler scrollHandler;
	private Handler locationHandler;

	/**
	 * Cards found nearby, merged in place on each search response and passed to CardResultAdapter
	 * when that adapter is created.
	 */
	private List<BizCardProxy> bizCards;

	private CardResultAdapter bizAdapter = null;

	/**
	 * True while the host reports that location settings need changing; it hides the pointer image
	 * and shows the warning banner.
	 */
	private boolean needSet = false;

	private ScrollState scrollState;
	/**
	 * Gates polling: searchNearbyHousemates does nothing while this is false, so onPause, onDetach
	 * and the TOP state end the five-second loop at its next tick.
	 */
	private boolean bottomShown;

	private int defaultLimit = 1024;
	private boolean searching;

	private ArrayList<Integer> magicNumbers;
	/**
	 * Number sent with every search; getPW sets it from the server, or to a random value from 0 to
	 * 999998 when that request fails.
	 */
	private int magicNumber = 0;
	private int pendingCount = 0;

	private boolean initialized = false;

	public ScanExchangeFragment() {
		super();
		cardPager = null;
		// Lists are created here so bizCards and magicNumbers are non-null before any view or
		// search code runs.
		bizCards = new ArrayList<BizCardProxy>();
		magicNumbers = new ArrayList<Integer>();
		bottomShown = false; // 最初被设为false
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Handlers are dropped and bottomShown is cleared, so a retry that is still queued finds
		// nothing to do.
		this.scrollHandler = null;
		this.locationHandler = null;
		this.bottomShown = false;
	}

	@Override
	public void setNeedset(boolean need) {
		// Only acts while added, because updateWarnView reads views and string resources; both
		// branches store the flag and then redraw the banner.
		if (isAdded()) {
			if (need) {
				needSet = true;
				updateWarnView();
			} else {
				needSet = false;
				updateWarnView();
			}
		}

	}

	@Override
	public void sendCombinePosition(String bid) {
		// Removes the card with id bid from the nearby list shown by bizAdapter.
		bizAdapter.reMove(bid);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (this.activity == null) {
			try {
				this.activity = (GpsOnTopActivity) activity;
				appContext = (AppContext) this.activity.getApplication();
				context = activity;
			} catch (Exception e) {
			}
		}
		// Message 11 scrolls to the bottom and refreshes the views, 22 scrolls to the top and
		// refreshes, and 33 jumps to the top, forces TOP and runs the pause path;
		// onActivityCreated later replaces this handler with one that behaves the same.
		this.scrollHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (isAdded()) {
					switch (msg.what) {
					case 11:
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						updateViewForState();
						break;
					case 22:
						scrollView.fullScroll(ScrollView.FOCUS_UP);
						updateViewForState();
						break;
					case 33:
						scrollView.scrollTo(scrollView.getScrollX(), 0);
						scrollState = ScrollState.TOP;
						updateViewForState();
						onPause();
						break;
					default:
						break;
					}
				}
			}
		};

		// Message 100 shows how many nearby cards are listed, with the spinner; message 101 shows
		// a location prompt that depends on provider state.
		this.locationHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (isAdded()) {
					switch (msg.what) {
					case 100:
						if (isAdded()) {
							alertText.setText(getString(R.string.HSTR_NOW_HOUSEMATE_CHANGE) + bizCards.size() + getString(R.string.HSTR_MAN_PER));
							alertLoadingBar.setVisibility(View.VISIBLE);
						}
						break;
					case 101:
						if (isAdded()) {
							// Here either provider being off is enough to show the settings prompt
							// and hide the spinner; otherwise the waiting text is shown with the
							// spinner.
							if (!ScanExchangeFragment.this.activity.locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
									|| !ScanExchangeFragment.this.activity.locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
								if (isAdded()) {
									alertText.setText(getString(R.string.HSTR_SET_LOCATION2));
									alertLoadingBar.setVisibility(View.GONE);
								}
								return;
							}
						} else {
							return;
						}
						if (isAdded()) {
							alertText.setText(getString(R.string.HSTR_SET_LOCATION3));
							alertLoadingBar.setVisibility(View.VISIBLE);
						}
						break;
					default:
						break;

					}
				}
			}

		};
	}

	private void updateWarnView() {
		if (isAdded()) {
			// Picks one of three texts: both providers off, only GPS off, or only network off. If
			// both are on while needSet is true, the text keeps its previous value but the banner
			// is still shown.
			if (needSet) {
				housemateAlertImage.setVisibility(View.GONE);
				if (!activity.locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
						&& !activity.locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
					if (isAdded()) {
						warnText.setText(getString(R.string.pleaseset11));
					} else {
						return;
					}

				} else if (!activity.locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
					if (isAdded()) {
						warnText.setText(getString(R.string.pleaseset10));
					} else {
						return;
					}
				} else if (!activity.locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
					if (isAdded()) {
						warnText.setText(getString(R.string.pleaseset01));
					} else {
						return;
					}

				}
				warnLayout.setVisibility(View.VISIBLE);
			} else {
				// The pointer image comes back only at TOP, because at BOTTOM the nearby list
				// takes its place.
				if (scrollState == ScrollState.TOP) {
					housemateAlertImage.setVisibility(View.VISIBLE);
				}
				warnLayout.setVisibility(View.GONE);
				scrollView.setCanScroll(true);
			}
		}
	}

	/**
	 * Returns a plain instance and keeps none of the arguments; activity, appContext and context
	 * are filled in by onAttach.
	 */
	public static final ScanExchangeFragment newInstance(AppContext app, GpsOnTopActivity activity, Context context) {

		ScanExchangeFragment mFrag = new ScanExchangeFragment();
		return mFrag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.pager_scanexchange, null);
		this.scrollView = (MultiScroll) rootView.findViewById(R.id.scroll);
		cardViewPager = (ViewPager) rootView.findViewById(R.id.change_card_viewpager);
		pointLayout = (LinearLayout) rootView.findViewById(R.id.my_card_point_linear);
		warnLayout = (LinearLayout) rootView.findViewById(R.id.warn_lay);
		warnText = (TextView) rootView.findViewById(R.id.warn_text);
		warnButton = (Button) rootView.findViewById(R.id.warn_button);
		alertLayout = (RelativeLayout) rootView.findViewById(R.id.alert_rl);
		alertText = (TextView) rootView.findViewById(R.id.alert_text);
		alertLoadingBar = (ProgressBar) rootView.findViewById(R.id.alert_loading_bar);
		scanListView = (ListView) rootView.findViewById(R.id.lv_scan);
		this.housemateAlertImage = (ImageView) rootView.findViewById(R.id.housemate_alart_imageView1);
		cardPager = (CustomViewPager) cardViewPager;
		cardViewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.my_card_padding_margin));
		// init depends on activity and context, which onAttach has set by the time the framework
		// calls onCreateView.
		init();
		return rootView;
	}

	public void init() {
		// Starts a location check on the host and fetches the magic number before the card pages
		// are built.
		activity.checkCurrentPosition();// 檢查當前位置
		getPW();
		scrollView.setOnTouchListener(new TouchScrollListener());
		warnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (isAdded()) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					activity.startActivity(intent);
				}
			}
		});

		scanListView.setVisibility(View.GONE);

		fragments.clear();
		pointLayout.removeAllViews();
		// Example: with 3 cards, 3 pages and 3 dots are made, and only the dot at the shared
		// current position uses the pressed background; with 1 card the dot row is made invisible.
		for (int i = 0; i < activity.getBizcards().size(); i++) {
			fragments.add(CardFragment.newInstance(false, context, i, activity.getBizcards().get(i), null));
		}
		for (int i = 0; i < fragments.size(); i++) {
			ImageView pointView = new ImageView(activity);
			if (i == BaseFragmentActivity.getCurrentPosition()) {
				pointView.setBackgroundResource(R.drawable.point_press_bg);
			} else {
				pointView.setBackgroundResource(R.drawable.point_normal_bg);
			}
			LinearLayout.LayoutParams layoutParamsForDot = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsForDot.rightMargin = 10;
			pointLayout.addView(pointView, layoutParamsForDot);
		}

		if (fragments.size() > 1) {
			pointLayout.setVisibility(View.VISIBLE);
		} else {
			pointLayout.setVisibility(View.INVISIBLE);
		}
		// Every rebuild starts in TOP with polling off.
		this.bottomShown = false;
		this.scrollState = ScrollState.TOP;

		pagerAdapter = new CardPagerAdapter(activity.getSupportFragmentManager(), cardViewPager, fragments);
		// Page selection is forwarded to changePointView so the dot highlight and the shared
		// current position follow the pager.
		pagerAdapter.setOnExtraPageChangeListener(new CardPagerAdapter.OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int i) {
				changePointView(i);
			}

			@Override
			public void onExtraPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onExtraPageScrollStateChanged(int i) {

			}
		});
		// The position is static in BaseFragmentActivity, so the pager reopens on the card chosen
		// elsewhere in the app.
		cardViewPager.setCurrentItem(BaseFragmentActivity.getCurrentPosition());

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Replaces the handler made in onAttach with one of identical behaviour.
		this.scrollHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (isAdded()) {
					switch (msg.what) {
					case 11:
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						updateViewForState();
						break;
					case 22:
						scrollView.fullScroll(ScrollView.FOCUS_UP);
						updateViewForState();
						break;
					case 33:
						scrollView.scrollTo(scrollView.getScrollX(), 0);
						scrollState = ScrollState.TOP;
						updateViewForState();
						onPause();
						break;
					default:
						break;
					}
				}
			}

		};
	}

	/**
	 * 获取同一个随机口令
	 */
	public void getPW() {
		// A code of 0 reads "number" from the result JSON. A nonzero code or a parse error goes
		// through onFail, which sets a random fallback, so magicNumber is set once any response
		// arrives. For a nonzero code the server's reason is also toasted.
		HttpManager.getInstance(context).get(context, "https://mobile.service.example:9443/mybiz/contacts/MBGetMagicNumber", new RequestParams(), new ResponseHandler(ResultBean.class) {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				ResultBean rb = (ResultBean) obj;
				if (rb.getCode() == 0) {
					try {
						JSONObject biz = new JSONObject(rb.getResult());
						magicNumber = biz.getInt("number");
					} catch (JSONException e) {
						e.printStackTrace();
						onFail(obj);
					}
				} else {
					onFail(obj);
					Toast.makeText(activity, rb.getErrorreason(), Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFail(Object obj) {
				super.onFail(obj);
				try {
					// onSuccess passes a ResultBean here, so the cast can throw; the catch lets
					// the random fallback still run.
					activity.handleExpection((AppException) obj);
				} catch (Exception e) {
				}
				magicNumber = (int) (Math.random() * 999999);
			}
		});
	}

	public void changePointView(int curPos) {

		// Reads the old position before it is overwritten at the end; if either index has no dot,
		// nothing changes, including the stored position.
		View view = pointLayout.getChildAt(BaseFragmentActivity.getCurrentPosition());
		View curView = pointLayout.getChildAt(curPos);
		if (view == null || curView == null) {
			return;
		}
		ImageView pointView = (ImageView) view;
		ImageView curPointView = (ImageView) curView;
		pointView.setBackgroundResource(R.drawable.point_normal_bg);
		curPointView.setBackgroundResource(R.drawable.point_press_bg);
		BaseFragmentActivity.setCurrentPosition(curPos);
	}

	@Override
	public void onResume() {
		// Returning while not at TOP turns polling back on and starts a search at once.
		if (this.scrollState != ScrollState.TOP) {
			this.bottomShown = true;
			searchNearbyHousemates();

		}
		activity.checkGPS();

		// The slide-in animation plays only when neither the warning nor the nearby list is
		// showing.
		if (needSet || bottomShown) {

		} else {
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
			housemateAlertImage.startAnimation(animation);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing this ends the polling loop at its next five-second tick.
		this.bottomShown = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (bizAdapter != null) {
			// Stops the result adapter's running work and closes any loading dialog the activity
			// holds.
			bizAdapter.stopRun();
		}
		activity.closeLoadingDialog();
	}

	/**
	 * 根据滚动状态，更新屏幕视图
	 * 
	 */
	private void updateViewForState() {
		if (isAdded()) {
			switch (this.scrollState) {
			// TOP restores the dots, hides the status bar, empties the results, re-enables paging
			// and forgets the collected magic numbers.
			case TOP:
				pointLayout.setVisibility(View.VISIBLE);
				if (fragments.size() > 1) {
					pointLayout.setVisibility(View.VISIBLE);
				} else {
					pointLayout.setVisibility(View.INVISIBLE);
				}
				alertLayout.setVisibility(View.GONE);
				this.bottomShown = false;
				if (!needSet) {
					housemateAlertImage.setVisibility(View.VISIBLE);
				}
				// Without an adapter the list is cleared directly; with one, the adapter clears it
				// and the list view is refreshed.
				if (bizAdapter == null) {
					bizCards.clear();
				} else {
					bizAdapter.clear();
					bizAdapter.notifyDataSetChanged();
				}
				cardPager.setPagingEnabled(true);
				magicNumbers.clear();
				break;
			case BOTTOM:
				// Magic numbers are cleared only on first entry into BOTTOM, so repeated BOTTOM
				// updates during one stay keep them.
				if (!bottomShown) {
					this.magicNumbers.clear();
				}
				this.bottomShown = true;
				pointLayout.setVisibility(View.INVISIBLE);
				alertLayout.setVisibility(View.VISIBLE);
				housemateAlertImage.setVisibility(View.GONE);
				cardPager.setPagingEnabled(false);
				// Starts the polling loop; bottomShown was set just above, so the first call
				// passes its guard.
				searchNearbyHousemates();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 搜索附近的人
	 */

	private void searchNearbyHousemates() {

		if (this.bottomShown) {
			activity.afterLocationGet();// 顯示用
			AppContext app = appContext;
			// The fix is used only when latitude is nonzero and the fix is under 10 minutes old
			// (600000 ms): a fix 9 minutes old is sent, while one 11 minutes old leads to message
			// 101 and a retry in 5 seconds.
			if (appContext.getLatitude() != 0 && app.location.getTime() > System.currentTimeMillis() - 10 * 60 * 1000) {
				locationHandler.sendEmptyMessage(100);
				String theid = null;
				try {
					// If the current card cannot be read or has a null id, no request is sent and
					// no retry is scheduled.
					theid = activity.getCurrentBiz(BaseFragmentActivity.getCurrentPosition()).getId();
				} catch (Exception e) {
				}
				if (theid != null) {
					HouseMateBean hmb = new HouseMateBean(theid, "" + System.currentTimeMillis(), appContext.getLatitude() + "", appContext.getLongitude()
							+ "", appContext.getAltitude() + "", appContext.getAddress());
					// The coordinate label follows the location provider name: GCJ02 for the one
					// provider string checked, WGS84 for any other.
					if (app.location.getProvider().equals("baidu")) {
						hmb.setCoord("GCJ02");
					} else {
						hmb.setCoord("WGS84");
					}
					// Attaches the collected magicNumbers list and this device's magicNumber to
					// the request body.
					hmb.putMagicNumbers(magicNumbers, magicNumber);
					// 找到BizcardList
					HttpManager.getInstance(activity).postJson(activity, "https://mobile.service.example:9443/mybiz/contacts/MBSearchBizCardsNearBy", hmb, new ResponseHandler(String.class) {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(final Object obj) {
							super.onSuccess(obj);
							String result = (String) obj;
							try {
								JSONObject biz = new JSONObject(result);
								String resultValue = biz.getString("result");
								int code = biz.getInt("code");
								// Code 0 with an empty "result" string means nothing was found
								// yet, so the same search is retried in 5 seconds.
								if (code == 0 && resultValue != null && resultValue.equals("")) {

                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (isAdded()) {
                                                searchNearbyHousemates();
                                            }
                                        }
                                    }, 5000);
									return;
								}
							} catch (JSONException e) {

                                // A body without a parsable "result" or "code" is also retried
                                // after 5 seconds.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (isAdded()) {
                                            searchNearbyHousemates();
                                        }
                                    }
                                }, 5000);

								return;
							}

							SearchHousemateResponseBean mSearchHousemateResponseBean = JsonUtils.getBean(result, SearchHousemateResponseBean.class);
							if (mSearchHousemateResponseBean == null) {


                                // A body that does not map to the response bean is retried the
                                // same way.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (isAdded()) {
                                            searchNearbyHousemates();
                                        }
                                    }
                                }, 5000);

							} else {
								switch (mSearchHousemateResponseBean.getCode()) {
								case 0:
									if (mSearchHousemateResponseBean.getResult().getBizCards().size() > 0) {
										List<BizCardProxy> resBizs = mSearchHousemateResponseBean.getResult().getBizCards();
										// Merge by id: existing cards that come back are updated
										// and removed from resBizs, and cards not returned are
										// dropped. Example: bizCards [A,B] and response [B,C]
										// leave [B] with resBizs [C], which is then appended to
										// give [B,C]; the index decrements keep the loops aligned
										// after each removal.
										for (int i = 0; i < bizCards.size(); i++) {
											boolean contains = false;
											for (int j = 0; j < resBizs.size(); j++) {
												if (bizCards.get(i).getId().equals(resBizs.get(j).getId())) {
													contains = true;
													bizCards.get(i).setContent(resBizs.get(j));
													resBizs.remove(j);
													j--;
												}
											}
											if (!contains) {
												bizCards.remove(i);
												i--;
											}
										}
										if (resBizs.size() > 0) {
											bizCards.addAll(resBizs);

											// If the user got back to TOP while the request was in
											// flight, the new results are discarded.
											if (scrollState == ScrollState.TOP) {
												if (bizAdapter != null) {
													bizAdapter.clear();
													bizAdapter.notifyDataSetChanged();
												} else {
													bizCards.clear();
												}
												break;
											} else {
												if (bizAdapter == null || bizCards.size() <= 0) {
													BizCardProxy bp = activity.getCurrentBiz(BaseFragmentActivity.getCurrentPosition());
													if (bp != null) {
														// The first results create the adapter with the
														// server's connection status and pass 0 as the last
														// argument, then the count text is refreshed through
														// message 100.
														bizAdapter = new CardResultAdapter(bizCards, mSearchHousemateResponseBean.getResult().getBizCardCnxStatus(),
																activity, 0);
														scanListView.setAdapter(bizAdapter);
														if (locationHandler != null) {
															locationHandler.sendEmptyMessage(100);
														}
													} else {
														// With no current card, the list stays hidden and no
														// further poll is scheduled.
														break;
													}
												} else {
													bizAdapter.connectStatus = mSearchHousemateResponseBean.getResult().getBizCardCnxStatus();
													bizAdapter.notifyDataSetChanged();
													if (locationHandler != null) {
														locationHandler.sendEmptyMessage(100);
													}
												}
											}
											scanListView.setVisibility(View.VISIBLE);
										} else if (bizAdapter != null) {
											// Every card was listed already: show their new content and status.
											bizAdapter.connectStatus = mSearchHousemateResponseBean.getResult().getBizCardCnxStatus();
											bizAdapter.notifyDataSetChanged();
										}
										// The next poll is queued only while the view is still at
										// the bottom with polling on.
										if (scrollState != ScrollState.TOP && bottomShown) {


                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (isAdded()) {
                                                        searchNearbyHousemates();
                                                    }
                                                }
                                            }, 5000);
										}
										break;
									}
									// A code-0 response with an empty card list still schedules
									// the next poll under the same condition.
									if (scrollState != ScrollState.TOP && bottomShown) {


                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (isAdded()) {
                                                    searchNearbyHousemates();
                                                }
                                            }
                                        }, 5000);
									}
									break;
								default:
									// Any other code shows the server's reason when one is given
									// and schedules no further poll.
									if (!TextUtils.isEmpty(mSearchHousemateResponseBean.getErrorreason()))
										Toast.makeText(context, mSearchHousemateResponseBean.getErrorreason(), Toast.LENGTH_LONG).show();
									break;
								}
							}
						}

						@Override
						public void onFail(Object obj) {
							super.onFail(obj);
							AppException appex = (AppException) obj;
							// Failure types 1 and 17 are passed to the activity and send the view
							// back to TOP, which ends polling; any other failure is retried after
							// 5 seconds.
							if (appex.getType() == 1 || appex.getType() == 17) {
								activity.handleExpection(appex);

								scrollView.scrollTo(scrollView.getScrollX(), 0);
								scrollState = ScrollState.TOP;
								updateViewForState();
							} else {


                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (isAdded()) {
                                            searchNearbyHousemates();
                                        }
                                    }
                                }, 5000);

							}

						}
					});
				}
			} else {
				activity.afterLocationGet();// 顯示用
				// Missing or stale location: the status text comes from message 101, and the
				// search tries again in 5 seconds.
				locationHandler.sendEmptyMessage(101);


                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (isAdded()) {
                            searchNearbyHousemates();
                        }
                    }
                }, 5000);

			}
		}
	}

	/**
	 * 滑動頁面的枚舉
	 * 
	 */
	enum ScrollState {
		/**
		 * TOP shows the card carousel; BOTTOM shows the nearby list and drives polling.
		 */
		TOP, BOTTOM
	}

	/**
	 * Classifies the scroll position by comparing the scroll offset and viewport height with the
	 * content height. Example: content of 1500 px in a 1000 px view counts as the bottom once
	 * scrollY reaches 500, and as the top at scrollY of 5 or less.
	 */
	private class TouchScrollListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// 滑动时检查是否到达顶部或底部
			case MotionEvent.ACTION_MOVE:
				int scrollY = v.getScrollY();
				int height = v.getHeight();
				int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
				if (scrollY <= 5 && scrollState != ScrollState.TOP) {
					scrollState = ScrollState.TOP;
					updateViewForState();
					// Returning false after a state change lets the scroll view keep handling the
					// move.
					return false;
				}
				if (((scrollY + height) >= scrollViewMeasuredHeight) && scrollState != ScrollState.BOTTOM) {
					scrollState = ScrollState.BOTTOM;
					updateViewForState();
					return false;
				}
				break;
			case MotionEvent.ACTION_UP:
				int scrollY2 = v.getScrollY();
				int height2 = v.getHeight();
				int scrollViewMeasuredHeight2 = scrollView.getChildAt(0).getMeasuredHeight();
				if (scrollY2 <= 5 && scrollState != ScrollState.TOP) {
					scrollState = ScrollState.TOP;
					v.scrollTo(v.getScrollX(), 0);
					updateViewForState();
					break;
				}
				if (((scrollY2 + height2) >= scrollViewMeasuredHeight2) && scrollState != ScrollState.BOTTOM) {
					scrollState = ScrollState.BOTTOM;
					// On release the view is snapped exactly to the end of the scroll range before
					// the state is applied.
					v.scrollTo(v.getScrollX(), scrollViewMeasuredHeight2 - height2);
					updateViewForState();
					break;
				}
				// 未过半则回到顶部，否则滚到底部
				if (scrollY2 < (scrollViewMeasuredHeight2 - height2) / 2) {
					// Example: content 1500 and viewport 1000 give a half-range of 250, so release
					// at 200 snaps up through message 22 and release at 300 snaps down through
					// message 11.
					scrollState = ScrollState.TOP;
					scrollHandler.sendEmptyMessage(22);
					break;
				} else {
					// Already at BOTTOM, the view is only snapped to the end, so
					// updateViewForState does not run again and no second search starts.
					if (scrollState == ScrollState.BOTTOM) {
						v.scrollTo(v.getScrollX(), scrollViewMeasuredHeight2 - height2);
						break;
					}
					// State is set before the message is sent, so the handler's updateViewForState
					// sees BOTTOM and starts the search.
					scrollState = ScrollState.BOTTOM;
					scrollHandler.sendEmptyMessage(11);
					break;
				}
			default:
				break;
			}
			// Always returns false, so the scroll view's own touch scrolling still runs.
			return false;
		}

	}

}
