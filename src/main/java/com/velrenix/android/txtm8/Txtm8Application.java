/*
 * Prepares the application before any activity runs: configures the logger, calls createDataBase
 * on the database helper (an IOException is printed and startup goes on), then marks every stored
 * text read.
 */
package com.velrenix.android.txtm8;

import android.app.Application;

import com.velrenix.android.txtm8.db.DatabaseAdapter;
import com.velrenix.android.txtm8.db.DatabaseHelper;
import com.velrenix.android.txtm8.util.LogUtil;

import java.io.IOException;

public class Txtm8Application extends Application {

	@Override
	public void onCreate() {
		// Configure Logger
		LogUtil.getLogger().configure(this);
		
		// Check and create database before launching activities
		DatabaseHelper myDbHelper = new DatabaseHelper(this);
	 
    	try {
    		myDbHelper.createDataBase();
	 	} catch (IOException ioe) {
	 		ioe.printStackTrace();
	 	}
		
    	DatabaseAdapter.getInstance(this).markAllTxtsRead();
    	
		super.onCreate();
	}
}
