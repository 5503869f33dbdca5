package com.zalrotra.bluebean.activity.baseactivity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.couchbase.lite.Database;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.account.AccountHelper;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity_;
import com.zalrotra.bluebean.cache.bizcard.BizCardStore;
import com.zalrotra.bluebean.cache.bizcard.BizcardLoaderService;
import com.zalrotra.bluebean.cache.bizcard.contentproviders.BizcardUris;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.config.PreferenceStore;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.LoginBody;
import com.zalrotra.bluebean.entity.UPDateAPKBean;
import com.zalrotra.bluebean.http.FileDownloadTask;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.ProgressListener;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.AppManagerProvider;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: loading dialog, AppException handling, the current business card,
 * the user's Couchbase database, navigation helpers, the account set up after a login and the
 * update check. The activity-side twin of fragments.BaseFragment.
 */
public class BaseFragmentActivity extends FragmentActivity {
	public static final String BIZCARD_COME = "com.zalrotra.bluebean.bizcardcome";

	public PreferenceStore appPrefs;
	protected AppContext appContext;
	protected int displayWidth;
	protected LoadingDialog loadingDialog = null;
	protected Toast toast;

	private BroadcastReceiver bizcardReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleBizcardReceiver(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appPrefs = PreferenceStore.getSystemConfigSetInstance(getApplicationContext());
		appContext = (AppContext) getApplication();
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		displayWidth = metric.widthPixels;
		// a screen already open for the same key is finished by the stack before this one shows
		addActivity();
		super.onCreate(savedInstanceState);
		registBoard();
		LocalBroadcastManager.getInstance(this).registerReceiver(bizcardReceiver,
				new IntentFilter(BIZCARD_COME));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(bizcardReceiver);
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		removeFromStack();
		super.onDestroy();
	}

	/** Puts this screen on the app's activity stack; subclasses key it by what they show. */
	public boolean addActivity() {
		return AppManagerProvider.getAppManager().addActivity(this, getClass().getName() + hashCode());
	}

	protected void removeFromStack() {
		AppManagerProvider.getAppManager().finishActivity(this, getClass().getName() + hashCode());
	}

	public void registBoard() {
	}

	/** Called when BizcardLoaderService has refilled the card store. */
	public void handleBizcardReceiver(Intent intent) {
	}

	public static int getCurrentPosition() {
		return BizCardStore.count;
	}

	public static void setCurrentPosition(int position) {
		BizCardStore.count = position;
	}

	/** The cached cards; when none are cached the loader service is started and an empty list returned. */
	public List<BizCardProxy> getBizcards() {
		List<BizCardProxy> cards = BizCardStore.entities;
		if (cards == null || cards.size() <= 0) {
			startService(new Intent(this, BizcardLoaderService.class));
			cards = new ArrayList<BizCardProxy>();
		}
		return cards;
	}

	public BizCardProxy getCurrentBiz(int position) {
		List<BizCardProxy> result = getBizcards();
		if (result.size() == 0) {
			return null;
		}
		if (position < 0 || position >= result.size()) {
			setCurrentPosition(0);
			position = 0;
		}
		return result.get(position);
	}

	/** Resets the current card position when it points past the cards that are left. */
	public void checkCurrentPosition() {
		if (getCurrentPosition() >= getBizcards().size()) {
			setCurrentPosition(0);
		}
	}

	public Database getDatabase() {
		return ((AppContext) getApplication()).getDatabase();
	}

	public void hiddenKb(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view == null) {
			view = getWindow().peekDecorView();
		}
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void showLoadingDialog(String pText, Context pContext) {
		if (!isFinishing()) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(pContext);
			}
			loadingDialog.setLoadText(pText);
			loadingDialog.show();
		}
	}

	public void closeLoadingDialog() {
		if (!isFinishing()) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}

	public void handleExpection(AppException appEx) {
		switch (appEx.getType()) {
		case 1:
			Toast.makeText(this, R.string.networkpoweroff, Toast.LENGTH_LONG).show();
			break;
		case 2:
		case 3:
		case 4:
		case 6:
		case 8:
			Toast.makeText(this, R.string.failtolink, Toast.LENGTH_LONG).show();
			break;
		case 5:
			Toast.makeText(this, R.string.HSTR_TYPE_JSON, Toast.LENGTH_LONG).show();
			break;
		case 7:
			Toast.makeText(this, R.string.HSTR_TYPE_RUN, Toast.LENGTH_LONG).show();
			break;
		case 9:
			Toast.makeText(this, R.string.HSTR_TYPE_HTTP_NOBODY_CODE, Toast.LENGTH_LONG).show();
			break;
		case 17:
			if (!isFinishing()) {
				AccountHelper.removeSyncAccount(this, appPrefs);
			}
			break;
		default:
			break;
		}
	}

	protected void openActivity(Class<?> pClass, boolean isFinish, int animalType) {
		openActivityWithBundle(pClass, null, isFinish, animalType, false);
	}

	/** clearTop starts the screen on top of a cleared task. */
	protected void openActivityWithBundle(Class<?> pClass, Bundle pBundle, boolean isFinish,
			int animalType, boolean clearTop) {
		openActivityForFragment(pClass, pBundle, isFinish, animalType, clearTop, -1);
	}

	/** position is the tab the opened screen shows first (extra "TOFRAGMENT"); -1 for none. */
	protected void openActivityForFragment(Class<?> pClass, Bundle pBundle, boolean isFinish,
			int animalType, boolean clearTop, int position) {
		if (isFinishing() && !isFinish) {
			return;
		}
		Intent intent = new Intent(this, pClass);
		intent.putExtra("fromactivity", getClass().getName());
		if (position >= 0) {
			intent.putExtra("TOFRAGMENT", position);
		}
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		if (clearTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		startActivity(intent);
		if (isFinish) {
			finish();
		}
		switch (animalType) {
		case 1:
			overridePendingTransition(R.anim.push_left_in, R.anim.push_stay2);
			break;
		case 3:
			overridePendingTransition(R.anim.alpha_disappear_in, R.anim.push_stay3);
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the logged-in account (token and user) with the AccountManager, loads the user's
	 * cards and opens the main screen. json is the login request; result is the login result
	 * (LoginBody JSON, {"user":{...}}) after a login, the bare user after registration or password
	 * recovery. The launcher reads USER_PROXY as a LoginBody, so a bare user is stored wrapped.
	 */
	public void setupCacheAndSycAccount(Context context, String json, String result, String token,
			String className) {
		LoginBody body = JsonUtils.getBean(result, LoginBody.class);
		if (body == null || body.getUser() == null) {
			result = "{\"user\":" + result + "}";
		}
		AccountManager accountManager = AccountManager.get(context);
		String name = AppGlobals.getUSERPROXY(context).getUid();
		for (Account old : accountManager.getAccountsByType(AccountHelper.ACCOUNT_TYPE)) {
			accountManager.removeAccountExplicitly(old);
		}
		Account account = new Account(name, AccountHelper.ACCOUNT_TYPE);
		// the login request is kept as the account's password, so the authenticator can log in again
		accountManager.addAccountExplicitly(account, json, null);
		accountManager.setUserData(account, "BlueBean", token);
		accountManager.setUserData(account, "USER_PROXY", result);
		accountManager.setAuthToken(account, AccountHelper.ACCOUNT_TYPE, token);
		// a change of a card in the provider (notifyChange) then starts the account's sync adapter
		String authority = BizcardUris.bizcardsUri.getAuthority();
		ContentResolver.setIsSyncable(account, authority, 1);
		ContentResolver.setSyncAutomatically(account, authority, true);
		startService(new Intent(this, BizcardLoaderService.class));
		Bundle bundle = new Bundle();
		bundle.putString("fromactivity", className);
		openActivityForFragment(TabMainActivity_.class, bundle, true, 3, true, 1);
	}

	/**
	 * Asks the server for the newest app version; when it is newer than this one the user may
	 * download it. showResult tells the user when no update is there, fromSetting reports the
	 * download progress to the settings screen.
	 */
	public void checkUpgrade(final boolean showResult, final boolean fromSetting) {
		HttpManager.getInstance(this).get(this,
				"https://mobile.service.example:9443/mybiz/users/MBGetNewestVersion", new RequestParams(),
				new ResponseHandler(UPDateAPKBean.class) {
					@Override
					public void onSuccess(Object obj) {
						super.onSuccess(obj);
						UPDateAPKBean bean = (UPDateAPKBean) obj;
						String current = ((AppContext) getApplication()).getPackageInfo().versionName;
						if (bean != null && "0".equals(bean.getCode()) && bean.getResult() != null
								&& bean.getResult().getVersion() != null
								&& !bean.getResult().getVersion().equals(current)) {
							askDownload(bean.getResult().getUrl(), fromSetting);
						} else if (showResult) {
							Toast.makeText(BaseFragmentActivity.this, R.string.no_update, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void askDownload(final String url, final boolean fromSetting) {
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this).setMessage(R.string.new_version)
				.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final File apk = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "update.apk");
						new FileDownloadTask(BaseFragmentActivity.this, apk.getPath(), new ProgressListener() {
							@Override
							public void updatePercent(Integer value) {
								if (fromSetting) {
									BaseFragmentActivity.this.updatePercent(value);
								}
							}
						}, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (fromSetting) {
									downloadEnded();
								}
								if (msg.what == 0) {
									Intent install = new Intent(Intent.ACTION_VIEW);
									install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
									install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(install);
								}
							}
						}).execute(url);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/** Download progress of an update; the settings screen shows it. */
	public void updatePercent(Integer value) {
	}

	/** The update's download has ended, done or failed; the settings screen closes its progress. */
	public void downloadEnded() {
	}
}
