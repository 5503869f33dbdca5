/*
 * Shows a pull-down panel that lists one category of the current business card's details (mobile
 * numbers, emails, third-party accounts, addresses or birthday) and animates it as a folding
 * sheet. Opening, closing and settling after a drag are each driven by a background loop that
 * posts a message to foldHandler every 10 ms. The handler moves foldingContainer's height one step
 * and maps it to the fold factor 1 - height/listHeight. The drag listener writes the height
 * directly and sets the opening, closing, settling and finishPending flags that the loops and
 * handler read. Collapsing to zero height finishes the activity.
 */
package com.zalrotra.bluebean.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.adapter.ThirdPartyAdapter;
import com.zalrotra.bluebean.activity.Contact.RemarkActivity;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.Address;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.Email;
import com.zalrotra.bluebean.entity.MeCardT;
import com.zalrotra.bluebean.entity.MobileNumber;
import com.zalrotra.bluebean.entity.ThirdPartyAccount;
import com.zalrotra.bluebean.utils.DateUtils;
import com.zalrotra.bluebean.widget.folding.BaseFoldingLayout;
import com.zalrotra.bluebean.widget.folding.FoldingLayout;
import com.zalrotra.bluebean.widget.folding.listener.FoldListener;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class PullPopWindowActivity extends BaseFragmentActivity {
	
	private RelativeLayout	outsideLayout;
	private ImageView		snapshotImage	= null;
	private RelativeLayout	foldListLayout;
	private LinearLayout	showFoldLayout;
	/**
	 * Shows the list bitmap from captureListSnapshot. Its fold factor is 1 at zero height and 0 at
	 * full list height.
	 */
	private FoldingLayout	foldLayout;
	private RelativeLayout	foldingContainer;
	
	/**
	 * Set on ACTION_DOWN to height minus raw touch Y, so that height = touchOffset + touchY keeps
	 * the edge under the finger. Example: height 200 and touch at 650 give -450, and moving to 700
	 * gives height 250.
	 */
	private int				touchOffset;
	private final int		foldState		= 1;
	/**
	 * Target height when fully open. It starts at 500 and is replaced by the measured ListView
	 * height each time captureListSnapshot runs.
	 */
	private int				listHeight		= 500;
	/**
	 * Read from animThread, so it is volatile. Clearing it ends that loop.
	 */
	private volatile boolean	running			= true;
	/**
	 * While true, a settle message that finds height 0 finishes the activity. It is armed on touch
	 * down and release and cleared while dragging.
	 */
	private boolean			finishPending	= false;
	/**
	 * Starts true, so the opening loop in onCreate runs at once. Moves and releases are ignored
	 * while it is set.
	 */
	private boolean			opening			= true;
	/**
	 * Guards startClosing against a second close thread. The handler clears it when the height
	 * reaches the bottom.
	 */
	private boolean			closing			= false;
	/**
	 * Set on ACTION_UP. animThread posts settle messages only while it stays true.
	 */
	private boolean			settling		= false;
	/**
	 * Cleared once a move goes more than 10 px past the current height. The click that follows
	 * that drag is then ignored until the next ACTION_DOWN.
	 */
	private boolean			clickEnabled	= true;
	/**
	 * Row count after padding. Five or fewer rows use two folds per row.
	 */
	private int				adapterCount	= 0;
	
	private boolean			remarkMode			= false;
	/**
	 * Set when launched from FarmerActivity. The card is then built from
	 * AppGlobals.currentEmployee instead of the base class card list.
	 */
	private boolean			farmerMode			= false;
	private boolean			farmerSelf			= false;
	private boolean			farmerAlt			= false;
	
	private BaseFoldingLayout.Orientation	foldOrientation	= BaseFoldingLayout.Orientation.VERTICAL;
	/**
	 * Initial fold count only. populateList resets it from the row count.
	 */
	private int								foldCount		= 4;

	/**
	 * Left empty, so no base-class bizcard broadcast changes this screen.
	 */
	@Override
	public void handleBizcardReceiver(Intent intent) {
	}
	
	/**
	 * The five category buttons match AppGlobals.selectedIndex values 1 to 5. remarkButton opens
	 * remarks or the QR code.
	 */
	private ImageView	mobileButton	= null;
	private ImageView	mailButton		= null;
	private ImageView	snsButton		= null;
	private ImageView	addressButton	= null;
	private ImageView	birthButton		= null;
	private ImageView	remarkButton	= null;
	
	/**
	 * Markers beside the buttons. populateList shows only the one for the selected category.
	 */
	private ImageView counterMobile = null;
	private ImageView counterMail = null;
	private ImageView counterSns = null;
	private ImageView counterAddress = null;
	private ImageView counterBirth = null;
	private ImageView counterRemark = null;
	
	/**
	 * Shown over the list while an animation or drag is under way. onResume and the open
	 * end-states hide it.
	 */
	private ImageView	blockImage;
	/**
	 * Set by populateList when the card has data for that category. They gate the category button
	 * clicks.
	 */
	private boolean		hasMobile	= false;
	private boolean		hasMail		= false;
	private boolean		hasSns		= false;
	private boolean		hasAddress	= false;
	private boolean		hasBirth	= false;
	/**
	 * Card being shown. It is rebuilt on every populateList call.
	 */
	private BizCardProxy bizCard;
	
	private RelativeLayout	pullButtonLayout;
	// 10 animates opening, 20 animates closing, anything else settles after a drag
	final Handler			foldHandler	= new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Each message reads the current height, changes it one step and writes it back. The
			// last step then resyncs the fold factor.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) foldingContainer.getLayoutParams();
			if (msg.what == 10) {
				blockImage.setVisibility(View.VISIBLE);
				if (listHeight - params.height > 11) {
					// Grows by a fiftieth of the remaining gap plus 4 px, so it slows near the end
					// but never stalls. With listHeight 500: 0 becomes 14, then gap 486 gives +13,
					// so 27.
					params.height += (listHeight - params.height) / 50 + 4;
				} else {
					params.height = listHeight;
					foldListLayout.setVisibility(View.VISIBLE);
					foldLayout.setVisibility(View.INVISIBLE);
					blockImage.setVisibility(View.INVISIBLE);
					// With the live list shown and the snapshot hidden, clearing opening ends the
					// opening loop.
					opening = false;
				}
				foldingContainer.setLayoutParams(params);
			} else if (msg.what == 20) {
				blockImage.setVisibility(View.VISIBLE);
				if (listHeight - params.height > 11) {
					// The live list is hidden once the height has left full, so the folding bitmap
					// is what shrinks.
					foldListLayout.setVisibility(View.INVISIBLE);
				}
				if (params.height > 10) {
					// Shrinks by a twentieth plus 6 px: 500 becomes 469, then 440. At 10 px or
					// less it snaps to 0, stops both loops and finishes.
					params.height -= (params.height / 20) + 6;
				} else {
					params.height = 0;
					closing = false;
					running = false;
					finish();
					// 讓activity出現的時候不要又跑動畫
					overridePendingTransition(0, 0);
				}
				foldingContainer.setLayoutParams(params);
			} else {
				if (settling) {
					// Settling moves toward whichever end is nearer. For example, 300 of 500 grows
					// by 20 + 5 to 325.
					if (params.height > listHeight / 2) {
						if (listHeight - params.height > 11) {
							params.height += (listHeight - params.height) / 10 + 5;
						} else if (listHeight - params.height < 11 && listHeight - params.height > 0) {
							params.height = listHeight;
							blockImage.setVisibility(View.INVISIBLE);
							foldListLayout.setVisibility(View.VISIBLE);
							captureListSnapshot();
							foldLayout.setVisibility(View.INVISIBLE);
						} else {
							params.height = listHeight;
							blockImage.setVisibility(View.INVISIBLE);
							foldListLayout.setVisibility(View.VISIBLE);
							foldLayout.setVisibility(View.INVISIBLE);
						}
						foldingContainer.setLayoutParams(params);
					}
					else if ((params.height <= listHeight / 2)) {
						if (params.height > 10) {
							// Shrinks by a tenth plus 5 px: 200 becomes 175. At 10 px or less it
							// drops to 0.
							params.height -= (params.height / 10) + 5;
						} else {
							params.height = 0;
						}
						foldingContainer.setLayoutParams(params);
					}
				}
				// Runs for every non-10, non-20 message, whether settling or not. A release that
				// settles to 0 closes the screen.
				if (params.height == 0 && finishPending) {
					running = false;
					finish();
					// 讓activity出現的時候不要又跑動畫
					overridePendingTransition(0, 0);
				}
			}
			// Example: height 250 of 500 gives factor 0.5.
			foldLayout.setFoldFactor(1 - (float) params.height / (float) listHeight);
			super.handleMessage(msg);
		}
	};
	/**
	 * Polls every 10 ms until running is false. It posts only while settling is true, and send
	 * failures are ignored.
	 */
	Thread				animThread	= new Thread() {
		@Override
		public void run() {
			while (running) {
				if (settling) {
					try {
						foldHandler.sendEmptyMessage(0);
					} catch (Exception e) {
					}
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Registered on the folding view. Both fold callbacks do nothing.
	 */
	private FoldListener	foldListener	= new FoldListener() {
												@Override
												public void onStartFold() {
												}
												
												@Override
												public void onEndFold() {
												}
											};
											
	/**
	 * Must run before initFoldViews and populateList, which both use these views.
	 */
	private void findButtons() {
		mobileButton = (ImageView) findViewById(R.id.pullbartestbtn1);
		mailButton = (ImageView) findViewById(R.id.pullbartestbtn2);
		snsButton = (ImageView) findViewById(R.id.pullbartestbtn3);
		addressButton = (ImageView) findViewById(R.id.pullbartestbtn4);
		birthButton = (ImageView) findViewById(R.id.pullbartestbtn5);
		remarkButton = (ImageView) findViewById(R.id.pullbartestbtn6);
		counterMobile = (ImageView) findViewById(R.id.countor1);
		counterMail = (ImageView) findViewById(R.id.countor2);
		counterSns = (ImageView) findViewById(R.id.countor3);
		counterAddress = (ImageView) findViewById(R.id.countor4);
		counterBirth = (ImageView) findViewById(R.id.countor5);
		counterRemark = (ImageView) findViewById(R.id.countor6);
		setButtonListeners();
	}
	
	private void setButtonListeners() {
		mobileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasMobile && clickEnabled) {
					// The index moves to this button's category only when it is neither that value
					// nor 0. While it is 0 it stays 0, and the rebuilt list holds only blank
					// padding rows.
					if (AppGlobals.selectedIndex != 1 && AppGlobals.selectedIndex != 0) 
						AppGlobals.selectedIndex = 1;
					foldListLayout.setVisibility(View.VISIBLE);
					// Passing false keeps the list visible instead of hiding it as on first load.
					populateList(false);
				}
			}
		});
		
		mailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasMail && clickEnabled) {
					if (AppGlobals.selectedIndex != 2 && AppGlobals.selectedIndex != 0) 
						AppGlobals.selectedIndex = 2;
					foldListLayout.setVisibility(View.VISIBLE);
					populateList(false);
				}
			}
		});
		
		snsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasSns && clickEnabled) {
					if (AppGlobals.selectedIndex != 3 && AppGlobals.selectedIndex != 0)
						AppGlobals.selectedIndex = 3;
					foldListLayout.setVisibility(View.VISIBLE);
					populateList(false);
				}
			}
		});
		
		addressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasAddress && clickEnabled) {
					if (AppGlobals.selectedIndex != 4 && AppGlobals.selectedIndex != 0) 
						AppGlobals.selectedIndex = 4;
					foldListLayout.setVisibility(View.VISIBLE);
					populateList(false);
				}
			}
		});
		
		birthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasBirth && clickEnabled) {
					if (AppGlobals.selectedIndex != 5 && AppGlobals.selectedIndex != 0) 
						AppGlobals.selectedIndex = 5;
					foldListLayout.setVisibility(View.VISIBLE);
					populateList(false);
				}
			}
		});
		
		remarkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside remark mode the QR code is shown only when the last touch was not a
				// drag, the card is not another person's in farmer mode, and farmerAlt is false.
				if (remarkMode) {
					Intent i = new Intent(PullPopWindowActivity.this, RemarkActivity.class);
					PullPopWindowActivity.this.startActivity(i);
				} else if (clickEnabled) {
					if (!farmerMode || farmerSelf) {
						if (!farmerAlt) {
							BizCardProxy mBizCardProxy;
							if (farmerMode) {
								mBizCardProxy = bizCard;
							} else if (farmerAlt) {
								mBizCardProxy = bizCard;
							} else {
								// Uses the card at the base class's current position. With no card
								// there, the screen closes.
								mBizCardProxy = getCurrentBiz(BaseFragmentActivity.getCurrentPosition());
								if (mBizCardProxy == null) {
									finish();
									return;
								}
							}
							DateUtils.longTodateForT(mBizCardProxy.getProfile().getBirthdate());
							// The MECARD string is built from the signed-in user's id, the card
							// id, display name, and the card's verified number and email. It is
							// passed as "result".
							MeCardT meCard = new MeCardT(AppGlobals.getUSERPROXY(getApplicationContext()).getUid(),
									mBizCardProxy.getId(),
									mBizCardProxy.getProfile().getName().getDefaultDisplayName(),
									mBizCardProxy.giveVerNumber(), mBizCardProxy.giveVerEmail());
							String result = meCard.toMECARD();
							Intent newIntent = new Intent(PullPopWindowActivity.this, ShowQRCodeActivity.class);
							Bundle data = new Bundle();
							data.putString("result", result);
							// photofor2c gets the photo path joined to a fixed server base, or the
							// literal text "null" when there is no photo.
							if (mBizCardProxy.givePhoto() != null) {
								data.putString("photofor2c", "https://mobile.cardapp.example:9443" + mBizCardProxy.givePhoto());
							} else {
								data.putString("photofor2c", "null");
							}
							if (farmerMode) {
								newIntent.putExtra("farmer", true);
							}
							if (farmerAlt) {
								newIntent.putExtra("farmer", true);
							}
							newIntent.putExtras(data);
							// start Activity
							startActivity(newIntent);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Depends on findButtons having run, because the drag listener is attached to the buttons.
	 * Farmer mode is detected before populateList(true) so the right card source is used.
	 */
	private void initFoldViews() {
		foldListLayout = (RelativeLayout) findViewById(R.id.foldlist);
		foldLayout = (FoldingLayout) findViewById(R.id.fold_view);
		foldLayout.setFoldListener(foldListener);
		foldLayout.setOrientation(foldOrientation);
		foldLayout.setNumberOfFolds(foldCount);
		foldLayout.setFoldFactor(1f);
		final Intent intent = getIntent();
		// Matches the sender's fully qualified class name. A missing extra gives null, which
		// equals treats as no match.
		if (FarmerActivity.class.getName().equals(intent.getStringExtra("fromactivity"))) {
			farmerMode = true;
			farmerSelf = this.getIntent().getExtras().getBoolean("me", false);
		}
		// The first fill hides the live list, so the opening animation shows only the folding
		// bitmap.
		populateList(true);
		foldingContainer = (RelativeLayout) findViewById(R.id.foldinglay);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) foldingContainer.getLayoutParams();
		AppContext appContext = (AppContext) this.getApplication();
		// All four stacked views take the same top margin from AppGlobals.pageIndex, so they line
		// up vertically.
		params.topMargin = AppGlobals.pageIndex;
		foldingContainer.setLayoutParams(params);
		foldingContainer.setFocusable(false);
		showFoldLayout = (LinearLayout) findViewById(R.id.showfold);
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) showFoldLayout.getLayoutParams();
		params2.topMargin = AppGlobals.pageIndex;
		showFoldLayout.setLayoutParams(params2);
		showFoldLayout.setFocusable(false);
		showFoldLayout.setFocusableInTouchMode(false);
		blockImage = (ImageView) findViewById(R.id.blockiv);
		RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) blockImage.getLayoutParams();
		params3.topMargin = AppGlobals.pageIndex;
		blockImage.setLayoutParams(params3);
		RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) foldListLayout.getLayoutParams();
		params4.topMargin = AppGlobals.pageIndex;
		foldListLayout.setLayoutParams(params4);
		pullButtonLayout = (RelativeLayout) findViewById(R.id.pullbutton);
		outsideLayout = (RelativeLayout) findViewById(R.id.outside);
		// A tap outside the panel runs the close animation.
		outsideLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				foldListLayout.setVisibility(View.VISIBLE);
				startClosing();
			}
		});
		// The same listener serves the handle and all six buttons. Because it returns false, their
		// clicks still fire and clickEnabled decides whether they act.
		pullButtonLayout.setOnTouchListener(foldTouchListener);
		mobileButton.setOnTouchListener(foldTouchListener);
		mailButton.setOnTouchListener(foldTouchListener);
		snsButton.setOnTouchListener(foldTouchListener);
		addressButton.setOnTouchListener(foldTouchListener);
		birthButton.setOnTouchListener(foldTouchListener);
		remarkButton.setOnTouchListener(foldTouchListener);
	}
	
	private View.OnTouchListener	foldTouchListener	= new View.OnTouchListener() {
														@Override
														public boolean onTouch(View v, MotionEvent event) {
															// Raw screen Y keeps the offset the same whichever
															// attached view got the touch.
															int touchY = (int) event.getRawY();
															RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) foldingContainer
																	.getLayoutParams();
															switch (event.getAction() & MotionEvent.ACTION_MASK) {
																case MotionEvent.ACTION_DOWN:
																	// Refreshes the bitmap and stops any open, close or
																	// settle loop by clearing its flag. finishPending
																	// ends armed for the release.
																	foldLayout.setVisibility(View.VISIBLE);
																	captureListSnapshot();
																	opening = false;
																	closing = false;
																	settling = false;
																	finishPending = false;
																	finishPending = true;
																	clickEnabled = true;
																	touchOffset = params.height - touchY;
																	break;
																case MotionEvent.ACTION_MOVE:
																	if (!opening && !closing) {
																		// A move counts as a drag once it is more than 10 px
																		// from the current height and not past full.
																		if ((Math.abs((touchOffset + touchY)
																				- params.height) > 10)
																				&& (touchOffset + touchY <= listHeight)) {
																			clickEnabled = false;
																		}
																		if ((listHeight - params.height) > 10) {
																			foldListLayout
																					.setVisibility(View.INVISIBLE);
																			blockImage.setVisibility(View.VISIBLE);
																			foldLayout.setVisibility(View.VISIBLE);
																		}
																		settling = false;
																		finishPending = false;
																		params.height = touchOffset + touchY;
																		// Past full height the value is clamped to
																		// listHeight. The fold factor is not updated on that
																		// path.
																		if (touchOffset + touchY >= listHeight) {
																			params.height = listHeight;
																		} else {
																			foldingContainer.setLayoutParams(params);
																			// Example: offset -450 at Y 700 gives 250 of 500, so
																			// a factor of 0.5.
																			float factor = 1 - (float) params.height
																					/ (float) listHeight;
																			foldLayout.setFoldFactor((factor < 1) ? factor
																					: 1);
																		}
																	}
																	break;
																case MotionEvent.ACTION_UP:
																	// A release hands over to the settle loop only if no
																	// open or close animation is running.
																	if ((!opening && !closing)) {
																		finishPending = true;
																		settling = true;
																	}
																	break;
																case MotionEvent.ACTION_OUTSIDE:
																case MotionEvent.ACTION_CANCEL:
																default:
															}
															return false;
														}
													};
													
	/**
	 * Retakes the bitmap and cancels opening and settling before folding. Only one close thread
	 * starts, since a repeat call while closing does nothing more.
	 */
	private void startClosing() {
		captureListSnapshot();
		settling = false;
		opening = false;
		foldLayout.setVisibility(View.VISIBLE);
		if (!closing) {
			closing = true;
			Thread closeThread = new Thread() {
				@Override
				public void run() {
					// Posts a close step every 10 ms until the handler clears closing at zero
					// height.
					while (closing) {
						try {
							foldHandler.sendEmptyMessage(20);
						} catch (Exception e) {
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
							settling = false;
						}
					}
					closing = false;
				}
			};
			closeThread.start();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: views are looked up, then wired, then the loops start. The opening loop
		// posts 10 every 10 ms until the handler clears opening.
		setContentView(R.layout.pullbar);
		findButtons();
		initFoldViews();
		animThread.start();
		Thread openingThread = new Thread() {
			@Override
			public void run() {
				while (opening) {
					try {
						foldHandler.sendEmptyMessage(10);
					} catch (Exception e) {
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		openingThread.start();
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on both gaining and losing focus. By then the list has been laid out, so its height
		// and bitmap can be read.
		captureListSnapshot();
		super.onWindowFocusChanged(hasFocus);
		
	}
	
	/**
	 * Sets listHeight to the list's measured height. A height of 0 finishes the activity.
	 * Otherwise the list is drawn into a same-size ARGB_8888 bitmap shown inside the folding view,
	 * and the folding view is sized to match.
	 */
	private void captureListSnapshot() {
		ListView listView = (ListView) findViewById(R.id.lvtest);
		listHeight = listView.getHeight();
		foldLayout.setBeginHeight(listHeight);
		if (listView.getHeight() == 0) {
			this.finish();
		} else {
			Bitmap pageBmp = Bitmap.createBitmap(listView.getWidth(), listView.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(pageBmp);
			listView.draw(canvas);
			snapshotImage = (ImageView) findViewById(R.id.image_view);
			snapshotImage.setPadding(1, 1, 1, 1);
			snapshotImage.setScaleType(ImageView.ScaleType.FIT_XY);
			snapshotImage.setImageBitmap(pageBmp);
			LinearLayout.LayoutParams paramsfold = (LinearLayout.LayoutParams) foldLayout.getLayoutParams();
			paramsfold.height = listHeight;
			foldLayout.setLayoutParams(paramsfold);
		}
	}
	
	/**
	 * Builds the rows for AppGlobals.selectedIndex and updates the button icons and has flags.
	 * Rows are padded with blanks to at least the largest category and at least 3. Example: 2
	 * mobiles and 4 emails with mobile selected give 2 rows plus 2 blanks, and then 8 folds.
	 */
	private List<String> populateList(boolean first) {
		List<String> data = new ArrayList<String>();
		List<String> dataType = new ArrayList<String>();
		
		if (farmerMode) {
			bizCard = new BizCardProxy(false, AppGlobals.currentEmployee.getContextId(),
					AppGlobals.currentEmployee.getOwnerId(), false,
					AppGlobals.currentEmployee.getTimeStamp(), AppGlobals.currentEmployee.getProfile(),
					null, 
					AppGlobals.currentEmployee.getMobileNumbers(), 
					AppGlobals.currentEmployee.getEmails(), 
					AppGlobals.currentEmployee.getAddresses(), 
					AppGlobals.currentEmployee.getThirdPartyAccounts(), 
					AppGlobals.currentEmployee.getId());
		} else {
			// A position at or past the list size has no card, so the screen closes without
			// animation.
			if (getBizcards().size() <= BaseFragmentActivity.getCurrentPosition()) {
				this.finish();
				this.overridePendingTransition(0, 0);
				return data;
			}
			bizCard = getCurrentBiz(BaseFragmentActivity.getCurrentPosition());
		}
		if (bizCard != null) {
			// Every category icon is reset to disabled first, and only categories that have data
			// are switched back to normal.
			mobileButton.setImageResource(R.drawable.mycard_card_bar_mobicon_disable);
			mailButton.setImageResource(R.drawable.mycard_card_bar_mailicon_disable);
			snsButton.setImageResource(R.drawable.mycard_card_bar_snsicon_disable);
			addressButton.setImageResource(R.drawable.mycard_card_bar_addricon_disable);
			birthButton.setImageResource(R.drawable.mycard_card_bar_birthicon_disable);
			if ((farmerMode && !farmerSelf) || farmerAlt) {
				remarkButton.setImageResource(R.drawable.mycard_card_bar_baricon_disable);
			}
			if (remarkMode) {
				remarkButton.setImageResource(R.drawable.mycard_card_bar_remark_normal);
			}
			hasMobile = false;
			hasMail = false;
			hasSns = false;
			hasAddress = false;
			hasBirth = false;
			// Largest size among the mobile, email, account and address lists. The birthday is not
			// counted.
			int maxCount = 0;
			
			if (bizCard.getMobileNumbers() != null && bizCard.getMobileNumbers().size() > 0) {
				mobileButton.setImageResource(R.drawable.mycard_card_bar_mobicon_normal);
				hasMobile = true;
				if (maxCount <= bizCard.getMobileNumbers().size())
					maxCount = bizCard.getMobileNumbers().size();
			}
			
			if (bizCard.getEmails() != null && bizCard.getEmails().size() > 0) {
				mailButton.setImageResource(R.drawable.mycard_card_bar_mailicon_normal);
				hasMail = true;
				if (maxCount <= bizCard.getEmails().size())
					maxCount = bizCard.getEmails().size();
			}
			
			if (bizCard.getThirdPartyAccounts() != null && bizCard.getThirdPartyAccounts().size() > 0) {
				snsButton.setImageResource(R.drawable.mycard_card_bar_snsicon_normal);
				hasSns = true;
				if (maxCount <= bizCard.getThirdPartyAccounts().size())
					maxCount = bizCard.getThirdPartyAccounts().size();
			}
			
			if (bizCard.getAddresses() != null && bizCard.getAddresses().size() > 0) {
				addressButton.setImageResource(R.drawable.mycard_card_bar_addricon_normal);
				hasAddress = true;
				if (maxCount <= bizCard.getAddresses().size())
					maxCount = bizCard.getAddresses().size();
			}
			
			// A birthday counts only if it is nonzero and greater than -7000000000000L.
			if (bizCard.getProfile() != null && bizCard.getProfile() != null
					&& bizCard.getProfile().getBirthdate() > -7000000000000L && bizCard.getProfile().getBirthdate() != 0) {
				birthButton.setImageResource(R.drawable.mycard_card_bar_birthicon_normal);
				hasBirth = true;
			}
			
			// All category markers are hidden before the selected one is shown. The remark marker
			// is left as it is.
			this.counterMobile.setVisibility(View.INVISIBLE);
			this.counterMail.setVisibility(View.INVISIBLE);
			this.counterSns.setVisibility(View.INVISIBLE);
			this.counterAddress.setVisibility(View.INVISIBLE);
			this.counterBirth.setVisibility(View.INVISIBLE);
			
			switch (AppGlobals.selectedIndex) {
			
				case 1:
					this.counterMobile.setVisibility(View.VISIBLE);
					if (bizCard.getMobileNumbers() == null) break;
					for (MobileNumber mobile : bizCard.getMobileNumbers()) {
						// A missing type is filled in with a localized label. This writes into the
						// card's own entry objects.
						if (mobile.getType() == null) {
							mobile.setType(this.getString(R.string.HSTR_PHONE));
						}
						data.add(mobile.getType() + ": " + mobile.giveBestInterNum());
					}
					break;
				case 2:
					this.counterMail.setVisibility(View.VISIBLE);
					if (bizCard.getEmails() == null) break;
					for (Email email : bizCard.getEmails()) {
						if (email.getType() == null) {
							email.setType(this.getString(R.string.email));
						}
						data.add(email.getType() + ": " + email.getEmail());
					}
					break;
				case 3:
					this.counterSns.setVisibility(View.VISIBLE);
					if (bizCard.getThirdPartyAccounts() == null) break;
					for (ThirdPartyAccount thirdPartyAccount : bizCard.getThirdPartyAccounts()) {
						// Account ids and type ids go into parallel lists. The adapter reads them
						// together when isSns is true.
						data.add(thirdPartyAccount.getThirdPartyId());
						dataType.add(thirdPartyAccount.getThirdPartyTypeId());
					}
					break;
				case 4:
					this.counterAddress.setVisibility(View.VISIBLE);
					if (bizCard.getAddresses() == null) break;
					for (Address address : bizCard.getAddresses()) {
						data.add(this.getString(R.string.HSTR_IND_ADDRESS) + ": " + address.getLine1());
					}
					break;
				case 5:
					this.counterBirth.setVisibility(View.VISIBLE);
					if (bizCard.getProfile() != null && bizCard.getProfile() != null
							&& bizCard.getProfile().getBirthdate() > -7000000000000L
							&& bizCard.getProfile().getBirthdate() != 0) {
						data.add(this.getString(R.string.HSTR_IND_BRITH) + ": "
								+ DateUtils.longTodate(bizCard.getProfile().getBirthdate()));
					}
					break;
				default:
					break;
			}
			ListView listView = (ListView) findViewById(R.id.lvtest);
			boolean isSns = false;
			if (AppGlobals.selectedIndex == 3) {
				isSns = true;
			}
			// Padding keeps the list height the same whichever category is picked, so the fold
			// geometry stays stable.
			while (data.size() < maxCount || data.size() < 3) {
				data.add("");
			}
			ThirdPartyAdapter adapter = new ThirdPartyAdapter(this, data, dataType, isSns);
			adapterCount = adapter.getCount();
			listView.setAdapter(adapter);
			if (first) {
				foldListLayout.setVisibility(View.INVISIBLE);
			}
			// Five or fewer rows give two folds per row, for example 3 rows give 6. Longer lists
			// use 10.
			if (adapterCount <= 5) {
				foldLayout.setNumberOfFolds(data.size()*2);
			} else {
				foldLayout.setNumberOfFolds(10);
			}
		} else {
			// With no card to show, the screen closes without a transition animation.
			this.finish();
			this.overridePendingTransition(0, 0);
		}
		return data;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Clears the blocker image when the activity returns to the foreground, for example after
		// RemarkActivity or the QR screen.
		blockImage.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		// Stops animThread's loop. The open and close threads end through their own flags.
		running = false;
		super.onDestroy();
	}
}
