/*
 * Hosts shared helpers for the app's fragments: it builds reusable error toasts and reads the
 * preference store in onCreate, shows and hides a single loading dialog, and opens activities with
 * an optional slide or fade transition. It also reads the business-card list and the current index
 * from the static fields of BizCardStore, so every fragment sees the same cache and position. When
 * that cache is empty it starts BizcardLoaderService to fill it. handleExpection maps an
 * AppException type to one of the prebuilt toasts, and getDatabase reaches the database through
 * the AppContext application object.
 */
package com.zalrotra.bluebean.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.couchbase.lite.Database;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.account.AccountHelper;
import com.zalrotra.bluebean.cache.bizcard.BizcardLoaderService;
import com.zalrotra.bluebean.cache.bizcard.BizCardStore;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.PreferenceStore;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.AppLog;
import com.zalrotra.bluebean.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public class BaseFragment extends Fragment {
	/**
	 * Created on the first showLoadingDialog call and reused until closeLoadingDialog clears it.
	 */
	protected LoadingDialog loadingDialog = null;
	/**
	 * These toasts stay null until onCreate runs, so handleExpection must not be called before
	 * then.
	 */
	protected Toast networkOffToast;
	protected Toast failToLinkToast;
	protected Toast httpNoBodyToast;
	protected Toast jsonToast;
	protected Toast runToast;
	public PreferenceStore systemConfig = null;

	@Override
	public void onCreate(Bundle paramBundle) {

		super.onCreate(paramBundle);
		AppLog.i(AppLog.TAG, getClass().getSimpleName());
		// Uses the application context rather than the activity, so the stored objects do not hold
		// on to the activity.
		this.systemConfig = PreferenceStore
				.getSystemConfigSetInstance(getActivity().getApplicationContext());
		networkOffToast = Toast.makeText(getActivity().getApplicationContext(),
				getString(R.string.networkpoweroff), Toast.LENGTH_LONG);
		failToLinkToast = Toast.makeText(getActivity().getApplicationContext(),
				getString(R.string.failtolink), Toast.LENGTH_LONG);
		httpNoBodyToast = Toast.makeText(getActivity().getApplicationContext(),
				getString(R.string.HSTR_TYPE_HTTP_NOBODY_CODE),
				Toast.LENGTH_LONG);
		jsonToast = Toast.makeText(getActivity().getApplicationContext(),
				getString(R.string.HSTR_TYPE_JSON), Toast.LENGTH_LONG);
		runToast = Toast.makeText(getActivity().getApplicationContext(),
				getString(R.string.HSTR_TYPE_RUN), Toast.LENGTH_LONG);
	}
	/**
	 * The index is static state in BizCardStore, shared by every fragment instance.
	 */
	public static int getCurrentPosition(){
		return BizCardStore.count;
	}
	/**
	 * Returns the shared cached list when it has entries, otherwise a new empty list, so callers
	 * never get null.
	 */
	public List<BizCardProxy> getBizcards(){
		List<BizCardProxy> cards = BizCardStore.entities;
				
		if (cards == null || cards.size() <= 0) {
			// nothing cached yet: start the loader service and return an empty list
			if (isAdded()) {
				// The service starts on each call while the cache stays empty and the fragment is
				// attached.
				Intent intent = new Intent(getActivity(), BizcardLoaderService.class);
				getActivity().startService(intent);
			}
			cards = new ArrayList<BizCardProxy>();
		}
		return cards;
	}
	/**
	 * Returns null when the list is empty or position equals its size. With 3 cards, position 5
	 * resets the shared index to 0 and returns card 0, position -1 returns card 0, and position 3
	 * returns null.
	 */
	public BizCardProxy getCurrentBiz(int position){
		BizCardProxy proxy = null;
		List<BizCardProxy> result = getBizcards();
		if (result.size()>0) {
			if (result.size()<position) {
				this.setCurrentPosition(0);
				proxy = result.get(0);
			}else{
				if (result.size() != position) {
					if (position < 0) {
						getBizcards().size();
						position = 0;
					}
					proxy = result.get(position);
				}
			}
		}
		return proxy;
	}
	/**
	 * Static, so this moves the shared position for every fragment at once.
	 */
	public static void setCurrentPosition(int position){
		BizCardStore.count = position;
	}
	protected void openActivity(Class<?> pClass, boolean isFinish, int animalType) {
		openActivityWithBundle(pClass, null, isFinish, animalType);
	}

	protected void openActivityWithBundle(Class<?> pClass, Bundle pBundle,
			boolean isFinish, int animalType) {
		// Does nothing while the host activity is finishing.
		if (!getActivity().isFinishing()) {
			Intent intent = new Intent(getActivity(), pClass);
			try {
				// Records the opening fragment's class name, so the target can tell where it was
				// opened from.
				intent.putExtra("fromactivity", this.getClass().getName());
			} catch (Exception e) {
				intent.putExtra("fromactivity", "null");
			}

			// Bundle extras are added after "fromactivity", so a bundle key of the same name
			// replaces it.
			if (pBundle != null) {
				intent.putExtras(pBundle);
			}
			startActivity(intent);
			if (isFinish) {
				getActivity().finish();
			}
			// Only types 1 and 3 set a transition; any other value keeps the default animation.
			switch (animalType) {
			case 1:
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_stay2);
				break;
			case 3:
				getActivity().overridePendingTransition(
						R.anim.alpha_disappear_in, R.anim.push_stay3);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * AndroidAnnotations runs this on the UI thread, so background work can report errors here
	 * directly.
	 */
	@UiThread
	public void handleExpection(AppException appEx) {
		switch (appEx.getType()) {
		case 1:
			// The network-off toast appears only while the fragment is visible; the other toasts
			// appear whatever the visibility.
			if (isVisible()) {
				networkOffToast.show();
			}
			break;
		case 2:
		case 3:
		case 4:
		case 6:
		case 8:
			failToLinkToast.show();
			break;
		case 5:
			jsonToast.show();
			break;
		case 7:
			runToast.show();
			break;
		case 9:
			httpNoBodyToast.show();
			break;
		// Type 17 shows no toast; it only removes the sync account while the activity is still
		// alive.
		case 17:
			if (getActivity() != null && !getActivity().isFinishing()){
				AccountHelper.removeSyncAccount(getActivity(), systemConfig);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示加载提示
	 * 
	 * @param pText
	 *            加载提示所带的文字
	 * @param pContext
	 *            上下文
	 */
	@UiThread
	public void showLoadingDialog(String pText, Context pContext) {
		if (!getActivity().isFinishing()) {
			// Reuses an existing dialog and changes only its text; the context argument is used
			// only when a new dialog is built.
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(pContext);
			}
			loadingDialog.setLoadText(pText);
			loadingDialog.show();
		}
	}

	/**
	 * 关闭加载提示
	 */
	@UiThread
	public void closeLoadingDialog() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// Clearing the field makes the next show build a new dialog with the context it is
			// given.
			loadingDialog = null;
		}
	}

	/**
	 * 当退出时，将加载提示的会话框关闭
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses any dialog still on screen so it is not left attached to a destroyed fragment.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public Database getDatabase() {
		Database db = null;
		// Returns null while the fragment is not attached, because there is no activity to reach
		// the application through.
		if (isAdded()) {
			AppContext app = (AppContext) getActivity().getApplication();
			db = app.getDatabase();
		}
		return db;
	}
	

}
