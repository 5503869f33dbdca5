/*
 * Keeps an InputMethodManager and uses it to toggle the soft keyboard each time the activity
 * resumes, then hides the keyboard before the activity pauses.
 */
package com.zalrotra.bluebean.activity.field;

import android.app.Activity;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.inputmethod.InputMethodManager;

public class TestTranslucentActivity extends Activity
{
	InputMethodManager inputMethodManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	/**
	 * The framework calls this overload only for activities with a persistable mode. Both onCreate
	 * forms fetch the manager so it is never left null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState)
	{
		super.onCreate(savedInstanceState, persistentState);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		//切换输入法的显示状态
		inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onPause()
	{
		//强制隐藏输入法
		inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
		super.onPause();
	}
}
