package com.telvebex;

import android.app.Application;

import com.telvebex.db.DBManager;

/**
 * Keeps the one DBManager that every activity shares (see BaseActivity).
 */
public class BaseApplication extends Application {

	private DBManager dbManager;

	public DBManager getDbManager() {
		return dbManager;
	}

	public void setDbManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}
}
