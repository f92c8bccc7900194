/*
 * Base activity that other screens extend: it hides the title bar, sets the given layout, and
 * shares one DBManager and SharedPreferences through static fields.
 */
package com.telvebex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import com.telvebex.db.DBManager;

public class BaseActivity extends Activity {
	
	public static SharedPreferences mPrefs;
	public static DBManager mDb;
	
	public void onCreate(Bundle savedInstanceState, int resLayout) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to run before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(resLayout);
		
		BaseApplication ba = (BaseApplication) this.getApplicationContext();
		// The DBManager is created once and kept on the application, so later activities reuse it.
		mDb = ba.getDbManager();
		if (mDb == null) {
			mDb = new DBManager(this);
			ba.setDbManager(mDb);
		}
	}
	
	/**
	 * Mode 0 is private mode; mPrefs stays null until some activity calls this.
	 */
	public void openSharedPref() {
		mPrefs = getSharedPreferences(getPackageName() + "_prefs", 0);
	}

}
