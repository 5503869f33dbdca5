/*
 * Runs a code-based card exchange: the user swipes through their own cards in a pager, types a
 * four-digit code into a hidden edit box that four digit views mirror, and once the code is
 * complete can drag the page to its bottom. Reaching the bottom (BOTTOM) switches to a results
 * panel and starts pollHousemates, which posts the current card, address, coordinate system and
 * code, then schedules itself again every five seconds while searching is true and the state is
 * not TOP. Each response is merged into bizCards, which feeds the result list adapter. Returning
 * to the top, pausing, detaching or some failure types stop the polling chain and reset the code
 * entry.
 */
package com.zalrotra.bluebean.activity.exchange;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mining.app.zxing.view.CustomViewPager;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.adapter.CardPagerAdapter;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;
import com.zalrotra.bluebean.activity.exchange.baseui.GpsOnTopActivity;
import com.zalrotra.bluebean.cache.bizcard.BizcardDao;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.HouseMateBean;
import com.zalrotra.bluebean.entity.SearchHousemateResponseBean;
import com.zalrotra.bluebean.fragments.CardFragment;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.widget.MultiScroll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeFragment extends ExchangeBaseFragment {
	public static boolean sEnabled = false;

	@Override
	public void setNeedset(boolean needset) {
	}

	@Override
	public void sendCombinePosition(String bid) {
		// Drops the card with this id from the result list through its adapter.
		bizCardListAdapter.reMove(bid);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing searching ends the poll chain: any delayed pollHousemates that fires later
		// checks the flag first and returns without sending a request.
		scrollHandler = null;
		uiHandler = null;
		searching = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// newInstance may already have set these fields; otherwise they come from the host, which
		// must be a GpsOnTopActivity for the cast to work.
		if (this.activity == null) {
			try {
				this.activity = (GpsOnTopActivity) activity;
				appContext = (AppContext) this.activity.getApplication();
				context = activity;
			} catch (Exception e) {
			}
		}
		// 100: show search progress, 101: show location provider state
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages can arrive after the fragment is removed, and getString needs it
				// attached, so every branch is guarded.
				if (isAdded()) {
					switch (msg.what) {
					case 100:
						if (isAdded()) {
							// The text is the prefix string, the current result count and the
							// suffix string, e.g. prefix + "3" + suffix for three listed cards.
							alertText.setText(getString(R.string.HSTR_NOW_HOUSEMATE_CHANGE) + bizCards.size() + getString(R.string.HSTR_MAN_PER));
							alertLoadingBar.setVisibility(View.VISIBLE);
						}
						break;
					case 101:
						// Both the GPS and the network provider must be on to get the searching
						// text with a spinner; if either is off, the other text shows and the
						// spinner is hidden.
						if (ExchangeFragment.this.activity.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && ExchangeFragment.this.activity.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
							if (isAdded()) {
								alertText.setText(getString(R.string.HSTR_SET_LOCATION3));
								alertLoadingBar.setVisibility(View.VISIBLE);
							}
						} else {
							if (isAdded()) {
								alertText.setText(getString(R.string.HSTR_SET_LOCATION2));
								alertLoadingBar.setVisibility(View.GONE);
							}
						}
						break;
					}
				}
			}
		};

		// 11/22/33: scroll to bottom/top/reset, 7676: show the keyboard for the code entry
		scrollHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (isAdded()) {
					super.handleMessage(msg);
					switch (msg.what) {
					// Jumps to the top without animation and, unlike 22 and 11, sets the state
					// itself before relaying out.
					case 33:
						multiScroll.scrollTo(multiScroll.getScrollX(), 0);
						scrollState = ScrollState.TOP;
						updateLayoutForState();
						break;

					// For 22 and 11 the touch listener has already set scrollState before sending,
					// so only the scroll and the relayout happen here.
					case 22:
						multiScroll.fullScroll(View.FOCUS_UP);
						updateLayoutForState();
						break;
					case 11:
						multiScroll.fullScroll(View.FOCUS_DOWN);
						updateLayoutForState();
						break;
					case 7676:
						// The keyboard is only brought back while fewer than four digits have been
						// typed.
						if (passwordEdit.getText().toString().length() < 4) {
							passwordEdit.requestFocus();
							InputMethodManager imm = (InputMethodManager) ExchangeFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(passwordEdit, 0);
						}
						break;
					}
				}
			}

		};
	}

	/**
	 * The fields are set directly rather than through arguments, so a fragment recreated by the
	 * system gets them back only through onAttach.
	 */
	public static final ExchangeFragment newInstance(AppContext appContext, GpsOnTopActivity activity, Context context) {
		ExchangeFragment mFrag = new ExchangeFragment();
		mFrag.appContext = appContext;
		mFrag.activity = activity;
		mFrag.context = context;
		return mFrag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.paper_passexchange, null);

		multiScroll = (MultiScroll) rootView.findViewById(R.id.scroll);

		cardViewPager = (ViewPager) rootView.findViewById(R.id.change_card_viewpager);

		cardViewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.my_card_padding_margin));

		// The pager in this layout must be a CustomViewPager; its paging is switched off while
		// results are shown and back on at the top.
		customViewPager = (com.mining.app.zxing.view.CustomViewPager) cardViewPager;

		pointLayout = (LinearLayout) rootView.findViewById(R.id.my_card_point_linear);

		// Index 0 to 3 of this array shows character 0 to 3 of the typed code.
		passwordDigits[0] = (TextView) rootView.findViewById(R.id.et_first1);
		passwordDigits[1] = (TextView) rootView.findViewById(R.id.et_second2);
		passwordDigits[2] = (TextView) rootView.findViewById(R.id.et_third3);
		passwordDigits[3] = (TextView) rootView.findViewById(R.id.et_forth4);

		passwordEdit = (EditText) rootView.findViewById(R.id.pass_edittext);

		alertLayout = (RelativeLayout) rootView.findViewById(R.id.alert_rl);

		alertText = (TextView) rootView.findViewById(R.id.alert_text);

		alertLoadingBar = (ProgressBar) rootView.findViewById(R.id.alert_loading_bar);

		alertImage = (ImageView) rootView.findViewById(R.id.housemate_alart_imageView1);

		chirpLayout = (RelativeLayout) rootView.findViewById(R.id.chirplayout);
		// Kept invisible until the page reaches the BOTTOM state.
		chirpLayout.setVisibility(RelativeLayout.INVISIBLE);


		bottomText = (TextView) rootView.findViewById(R.id.bottom_tv);
		tipsText = (TextView) rootView.findViewById(R.id.tipstext);

		panelPw = (RelativeLayout) rootView.findViewById(R.id.panelpw);
		backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.background);
		listView = (ListView) rootView.findViewById(R.id.lv_pw);

		// init uses every view looked up above, so it must run last.
		init();

		return rootView;
	}


	/**
	 * Syncs scrolling with the code: an incomplete code forces TOP, scrolls back up and locks the
	 * scroll view; a complete code unlocks it. updateLayoutForState is skipped while bottomMode is
	 * set because that method's TOP branch itself resets the code through checkPassword, which
	 * lands back here.
	 */
	private void updateScrollEnable() {
		if (passwordIncomplete) {
			scrollState = ScrollState.TOP;
			if (!bottomMode) {
				updateLayoutForState();
			}
			multiScroll.smoothScrollTo(multiScroll.getScrollX(), 0);
			multiScroll.setCanScroll(false);
			alertImage.setVisibility(View.GONE);
			if (isAdded()) {
				tipsText.setText(getString(R.string.G_numexchange));
			}
			customViewPager.setPagingEnabled(true);
		} else {
			// The arrow image appears only at the top, once a full code allows dragging down.
			if (scrollState == ScrollState.TOP) {
				alertImage.setVisibility(View.VISIBLE);
				if (isAdded()) {
					tipsText.setText(getString(R.string.G_numexchange));
				}
			}
			multiScroll.setCanScroll(true);
		}
	}

	/**
	 * Copies each typed character into its digit view and blanks the rest, e.g. "42" fills views 0
	 * and 1 and clears 2 and 3. Exactly four characters mark the code complete, parse it into
	 * magicNumber and hide the keyboard; "0427" becomes 427, so leading zeros are not kept in the
	 * number.
	 */
	public void checkPassword() {
		String str = passwordEdit.getText().toString();
		int i = 0;
		for (char c : str.toCharArray()) {
			if (i >= passwordDigits.length) {
				break;
			}
			passwordDigits[i].setText("" + c);
			i++;
		}
		while (i < passwordDigits.length) {
			passwordDigits[i].setText("");
			i++;
		}
		if (str != null && str.length() == 4) {
			passwordIncomplete = false;
			magicNumber = Integer.parseInt(str.toString());
			updateScrollEnable();
			if (isAdded()) {
				bottomText.setText(getString(R.string.G_numentered) + str.toString());
				View view = activity.getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		} else {
			// Any length other than four, including a cleared box, locks scrolling again.
			passwordIncomplete = true;
			updateScrollEnable();
			if (isAdded()) {
				bottomText.setText(getString(R.string.G_numexchange));
			}
		}
	}

	/**
	 * Applies the layout for scrollState. BOTTOM marks a search as running, hides the code panel
	 * and dots, locks paging and starts polling; TOP stops the search, empties the results,
	 * reopens paging and resets the code if it is coming back from results.
	 */
	private void updateLayoutForState() {
		if (isAdded()) {
			switch (scrollState) {
			case BOTTOM:
				searching = true;
				pointLayout.setVisibility(View.INVISIBLE);
				alertLayout.setVisibility(View.VISIBLE);
				alertImage.setVisibility(View.GONE);
				panelPw.setVisibility(View.GONE);
				customViewPager.setPagingEnabled(false);
				chirpLayout.setVisibility(RelativeLayout.VISIBLE);
				bottomMode = true;
				pollHousemates();
				break;
			case TOP:
				pointLayout.setVisibility(View.VISIBLE);
				// Page dots make sense only with more than one card.
				if (cardFragments.size() > 1) {
					pointLayout.setVisibility(View.VISIBLE);
				} else {
					pointLayout.setVisibility(View.INVISIBLE);
				}
				panelPw.setVisibility(View.VISIBLE);
				alertLayout.setVisibility(View.GONE);
				searching = false;
				// Clearing through the adapter also tells the list view its data changed.
				if (bizCardListAdapter == null) {
					bizCards.clear();
				} else {
					bizCardListAdapter.clear();
					bizCardListAdapter.notifyDataSetChanged();
				}
				customViewPager.setPagingEnabled(true);
				chirpLayout.setVisibility(RelativeLayout.INVISIBLE);
				// setText("") fires afterTextChanged, but the watcher skips checkPassword while
				// bottomMode is still true, so the reset is run by hand here before bottomMode is
				// cleared.
				if (bottomMode) {
					for (TextView et : passwordDigits) {
						et.setText("");
					}
					passwordEdit.setText("");
					checkPassword();
					alertImage.setVisibility(View.GONE);
					if (isAdded()) {
						tipsText.setText(getString(R.string.G_numexchange));
						bottomMode = false;
					}
				}

				break;
			}
		}

	}

	/**
	 * Each call sends at most one request; the next call is only ever scheduled from the response
	 * callbacks, five seconds later. No request and no retry happen when the current card id or
	 * the location provider is missing.
	 */
	private void pollHousemates() {
		if (searching) {

			if (isAdded()) {
				activity.afterLocationGet();
				AppContext appc = appContext;
				// Shows the searching text with the current count before the request goes out.
				uiHandler.sendEmptyMessage(100);
				String theid = null;
				try {
					// Takes the id of the card at the shared current pager position; any failure
					// leaves it null, which skips the request below.
					theid = activity.getCurrentBiz(BaseFragmentActivity.getCurrentPosition()).getId();
				} catch (Exception e) {
				}
				if (theid != null) {
					// The timestamp is sent as the current time in milliseconds, written as a
					// decimal string.
					HouseMateBean hmb = new HouseMateBean(theid, System.currentTimeMillis() + "", null, null, null, appContext.getAddress());

					if (appc != null && appc.location != null && appc.location.getProvider() != null) {
						// One provider name maps to GCJ02 coordinates; every other provider is
						// sent as WGS84.
						if ("baidu".equals(appc.location.getProvider())) {
							hmb.setCoord("GCJ02");
						} else {
							hmb.setCoord("WGS84");
						}
						hmb.putMagicNumber(magicNumber);
						HttpManager.getInstance(activity).postJson(activity, "https://api.service.example:9443/mybiz/contacts/MBSearchBizCardsPrivateCode", hmb, new ResponseHandler(String.class) {

							@Override
							public void onStart() {
								super.onStart();
								if (!isAdded()) {
								}

							}

							@Override
							public void onSuccess(Object response) {
								super.onSuccess(response);
								if (isAdded()) {
									String result = (String) response;
									String resultValue;

									int code;

									try {
										// A first, loose parse only checks for code 0 with an
										// empty-string result before the full bean parse below.
										JSONObject biz = new JSONObject(result);
										resultValue = biz.getString("result");
										code = biz.getInt("code");
										// an empty result means nothing found yet, so ask again later
										if (code == 0 && resultValue != null && resultValue.equals("")) {
											new Handler().postDelayed(new Runnable() {

												@Override
												public void run() {
													pollHousemates();
												}
											}, 5000);
											return;
										}
									} catch (JSONException e1) {
										new Handler().postDelayed(new Runnable() {

											@Override
											public void run() {
												pollHousemates();
											}
										}, 5000);

										return;
									}

									// The same body is parsed again into the typed response; a
									// null bean is retried like the cases above.
									SearchHousemateResponseBean mSearchHousemateResponseBean = JsonUtils.getBean(result, SearchHousemateResponseBean.class);

									if (mSearchHousemateResponseBean == null) {
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												pollHousemates();
											}

										}, 5000);
									} else {
										switch (mSearchHousemateResponseBean.getCode()) {
										case 0:
											if (mSearchHousemateResponseBean.getResult().getBizCards().size() > 0) {
												List<BizCardProxy> resBizs = mSearchHousemateResponseBean.getResult().getBizCards();
												bizCardListAdapter.connectStatus = mSearchHousemateResponseBean.getResult().getBizCardCnxStatus();
												// Merges by id: each listed card found in the
												// response gets the new content and is removed from
												// resBizs, and each listed card not found is removed
												// from bizCards. E.g. listed [A, B] and response [B,
												// C] leave [B] with new content and resBizs [C],
												// which is appended below to give [B, C]. The j--
												// and i-- keep the loop on the element that slid
												// into the removed slot.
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
													// If the user went back to the top while the request
													// was in flight, the merged results are thrown away.
													if (scrollState == ScrollState.TOP) {
														if (bizCardListAdapter != null) {
															bizCardListAdapter.clear();
															bizCardListAdapter.notifyDataSetChanged();
														} else {
															bizCards.clear();
														}
													} else if (isAdded()) {
														// An existing, non-empty adapter is just refreshed;
														// otherwise a new adapter is built over bizCards and
														// set on the list.
														if (bizCardListAdapter != null && bizCards.size() > 0) {
															bizCardListAdapter.connectStatus = mSearchHousemateResponseBean.getResult().getBizCardCnxStatus();
															bizCardListAdapter.notifyDataSetChanged();
															uiHandler.sendEmptyMessage(100);

														} else {

															BizCardProxy bp = activity.getCurrentBiz(BaseFragmentActivity.getCurrentPosition());
															if (bp == null) {
																// With no current card the break leaves the whole
																// switch, so this path schedules no further poll.
																break;
															}
															bizCardListAdapter = new CardResultAdapter(bizCards, mSearchHousemateResponseBean.getResult().getBizCardCnxStatus(), activity, 1);
															listView.setAdapter(bizCardListAdapter);
															uiHandler.sendEmptyMessage(100);
														}
														listView.setVisibility(View.VISIBLE);
													}
												} else if (bizCardListAdapter != null) {
													// Every card was listed already: show their new content and status.
													bizCardListAdapter.notifyDataSetChanged();
												}
												// Polling goes on after results only while the page
												// is still at the bottom and the search is running.
												if (scrollState != ScrollState.TOP && searching) {
													new Handler().postDelayed(new Runnable() {

														@Override
														public void run() {
															pollHousemates();
														}
													}, 5000);
												}
											} else {
												// An empty card list from the server is retried
												// under the same conditions.
												if (isAdded() && scrollState != ScrollState.TOP && searching) {
													new Handler().postDelayed(new Runnable() {
														@Override
														public void run() {
															pollHousemates();
														}

													}, 5000);
												}
											}
											break;
										default:
											// Any other response code shows the server's error
											// text and schedules no further poll.
											Toast.makeText(context, mSearchHousemateResponseBean.getErrorreason(), Toast.LENGTH_LONG).show();
											break;
										}
									}
								}
							}

							@Override
							public void onFail(Object response) {
								super.onFail(response);
								if (isAdded()) {
									AppException appex = (AppException) response;
									int appType = appex.getType();
									// Failure types 1 and 17 go to the activity's handler and snap
									// the page to the top, which stops the search; every other
									// failure is retried in five seconds.
									if (appType == 1 || appType == 17) {
										activity.handleExpection(appex);
										multiScroll.scrollTo(multiScroll.getScrollX(), 0);
										scrollState = ScrollState.TOP;
										updateLayoutForState();
									} else {
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												pollHousemates();
											}
										}, 5000);
									}
								}
							}

							@Override
							public void onEnd() {
								super.onEnd();
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Wires the touch, click and text listeners, builds one CardFragment and one page dot per card
	 * of the activity, and, when a current card exists, creates the result adapter and the card
	 * pager at the shared position.
	 */
	public void init() {
		updateScrollEnable();

		multiScroll.setOnTouchListener(new ScrollTouchListener());

		backgroundLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// A tap on any digit view defers to the next loop pass: it clears focus, wipes a code of
		// four or more characters so entry starts over, then refocuses the hidden edit box and
		// shows the keyboard.
		for (TextView et : passwordDigits) {
			et.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							bottomText.clearFocus();
							passwordEdit.clearFocus();
							if (passwordEdit.getText().toString().length() >= 4) {
								passwordEdit.setText("");
							}
							passwordEdit.requestFocus();
							InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(passwordEdit, 0);
						}
					});

				}
			});
		}

		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// While results are shown, text changes, including the reset in
				// updateLayoutForState, do not re-check the code.
				if (!bottomMode) {
					checkPassword();
				}
			}
		});

		activity.checkCurrentPosition();

		cardFragments.clear();
		pointLayout.removeAllViews();
		for (int i = 0; i < activity.getBizcards().size(); i++) {
			cardFragments.add(CardFragment.newInstance(false, context, i, activity.getBizcards().get(i), null));
		}

		for (int i = 0; i < cardFragments.size(); i++) {
			ImageView pointView = new ImageView(activity);
			// The dot at the shared current position starts highlighted.
			if (i == BaseFragmentActivity.getCurrentPosition()) {
				pointView.setBackgroundResource(R.drawable.point_press_bg);
			} else {
				pointView.setBackgroundResource(R.drawable.point_normal_bg);
			}
			LinearLayout.LayoutParams layoutParamsForDot = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// rightMargin is in pixels, so the dots are spaced 10 px apart whatever the screen
			// density.
			layoutParamsForDot.rightMargin = 10;
			pointLayout.addView(pointView, layoutParamsForDot);
		}

		if (cardFragments.size() > 1) {
			pointLayout.setVisibility(View.VISIBLE);
		} else {
			pointLayout.setVisibility(View.INVISIBLE);
		}

		BizCardProxy bp = activity.getCurrentBiz(BaseFragmentActivity.getCurrentPosition());
		if (bp == null) {
		} else {

			// The result adapter starts with an empty connection-status map; the poll fills it in
			// from each response.
			bizCardListAdapter = new CardResultAdapter(bizCards, new HashMap<>(), activity, 1);
			listView.setAdapter(bizCardListAdapter);

			cardPagerAdapter = new CardPagerAdapter(activity.getSupportFragmentManager(), cardViewPager, cardFragments);

			// Only page selection matters here: it moves the highlighted dot and the shared
			// current position.
			cardPagerAdapter.setOnExtraPageChangeListener(new CardPagerAdapter.OnExtraPageChangeListener() {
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
			// Opens the pager on the card that the shared position points at.
			cardViewPager.setCurrentItem(BaseFragmentActivity.getCurrentPosition());

			BizcardDao.loadToStatic(activity.getContentResolver());
		}

	}

	/**
	 * Un-highlights the dot at the stored position, highlights the dot at cur and stores cur. If
	 * either index has no dot, nothing changes, the stored position included.
	 */
	public void changePointView(int cur) {
		View view = pointLayout.getChildAt(BaseFragmentActivity.getCurrentPosition());
		View curView = pointLayout.getChildAt(cur);
		if (view == null || curView == null) {
		} else {

			ImageView pointView = (ImageView) view;
			ImageView curPointView = (ImageView) curView;
			pointView.setBackgroundResource(R.drawable.point_normal_bg);
			curPointView.setBackgroundResource(R.drawable.point_press_bg);
			BaseFragmentActivity.setCurrentPosition(cur);
		}
	}

	private CustomViewPager customViewPager = null;
	private ViewPager cardViewPager;
	private List<Fragment> cardFragments = new ArrayList<Fragment>();
	private LinearLayout pointLayout;
	private CardPagerAdapter cardPagerAdapter;
	/**
	 * Starts null; init calls updateScrollEnable while the code is still incomplete, which sets
	 * TOP before onResume first reads it.
	 */
	private ScrollState scrollState;

	private MultiScroll multiScroll;

	private View rootView;
	private ListView listView;
	private CardResultAdapter bizCardListAdapter = null;
	private List<BizCardProxy> bizCards = new ArrayList<BizCardProxy>();
	private GpsOnTopActivity activity;
	private AppContext appContext;
	private EditText passwordEdit;
	private TextView bottomText;
	private TextView tipsText;
	/**
	 * True until the edit box holds exactly four characters; while true, touches are ignored and
	 * scrolling is locked.
	 */
	private boolean passwordIncomplete = true;
	private TextView[] passwordDigits = new TextView[4];
	/**
	 * The poll chain continues only while this is true.
	 */
	private boolean searching = false;
	/**
	 * Set on entering the results layout and cleared when the TOP branch resets the code entry.
	 */
	private boolean bottomMode = false;
	private RelativeLayout panelPw;
	private RelativeLayout backgroundLayout;
	private Handler uiHandler;
	private Handler scrollHandler;
	private RelativeLayout alertLayout;
	private TextView alertText;
	private ImageView alertImage;
	private ProgressBar alertLoadingBar;
	/**
	 * The parsed four-digit code sent with every poll.
	 */
	private int magicNumber = 0;
	private RelativeLayout chirpLayout;
	private Context context;

	/**
	 * Turns drags on the scroll view into TOP or BOTTOM changes and snaps a release between the
	 * ends to the nearer one. It returns false, so the scroll view still handles each event.
	 */
	private class ScrollTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (passwordIncomplete) {
				return false;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int scrollY0 = v.getScrollY();
				int height0 = v.getHeight();
				int scrollViewMeasuredHeight0 = multiScroll.getChildAt(0).getMeasuredHeight();
				// A scroll offset within 5 px of zero counts as being at the top.
				if (scrollY0 <= 5 && (scrollState != ScrollState.TOP)) {
					scrollState = ScrollState.TOP;
					updateLayoutForState();
				} else if ((scrollY0 + height0 >= scrollViewMeasuredHeight0) && (scrollState != ScrollState.BOTTOM)) {
					scrollState = ScrollState.BOTTOM;
					updateLayoutForState();
				}
				break;
			case MotionEvent.ACTION_UP:
				int scrollY = v.getScrollY();
				int height = v.getHeight();
				int scrollViewMeasuredHeight = multiScroll.getChildAt(0).getMeasuredHeight();
				if (scrollY <= 5 && (scrollState != ScrollState.TOP)) {
					scrollState = ScrollState.TOP;
					v.scrollTo(v.getScrollX(), 0);
					updateLayoutForState();
				} else if ((scrollY + height >= scrollViewMeasuredHeight) && (scrollState != ScrollState.BOTTOM)) {
					scrollState = ScrollState.BOTTOM;
					v.scrollTo(v.getScrollX(), scrollViewMeasuredHeight - height);
					updateLayoutForState();
				} else {
					// snap to whichever end is nearer
					if (scrollY < (scrollViewMeasuredHeight - height) / 2) {
						scrollState = ScrollState.TOP;
						scrollHandler.sendEmptyMessage(22);
					} else if (scrollState == ScrollState.BOTTOM) {
						v.scrollTo(v.getScrollX(), scrollViewMeasuredHeight - height);
					} else {
						scrollState = ScrollState.BOTTOM;
						scrollHandler.sendEmptyMessage(11);
					}
				}
			}

			return false;
		}
	}

	@Override
	public void onResume() {
		// Coming back while not at the top restarts polling, since onPause cleared searching.
		if (scrollState != ScrollState.TOP) {
			searching = true;
			pollHousemates();
		}
		activity.checkGPS();
		// The arrow animation plays only when a full code is in and no search is running.
		if (passwordIncomplete || searching) {

		} else {
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
			alertImage.startAnimation(animation);
		}
		super.onResume();
	}

	/**
	 * The page's two resting positions: code entry at the top, results at the bottom.
	 */
	enum ScrollState {
		TOP, BOTTOM;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Any delayed poll that fires while paused sees this and sends nothing.
		searching = false;
	}
}
