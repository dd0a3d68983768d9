/*
 * Adds debug logs, tagged with the concrete class name, to the background, before and after stages
 * of BaseAsyncTask, controlled by AppConfig.DEBUG as read when the class loads.
 */
package com.taldatec.common.async;

import android.util.Log;

import com.taldatec.common.util.AppConfig;

public class LoggingAsyncTask<Params, Progress, Result> extends BaseAsyncTask<Params, Progress, Result> {

	private static boolean loggingEnabled = AppConfig.DEBUG;

	@Override
	protected Result doInBackground(Params... args) {
		if (loggingEnabled) {
			Log.d("StoreAsyncTask", "Class: " + getClass().getName() + " doInBackground");
		}
		// Yields null; subclasses that compute a result must override this.
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (loggingEnabled) {
			Log.d("StoreAsyncTask", "Class: " + getClass().getName() + " onPreExecute");
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (loggingEnabled) {
			Log.d("StoreAsyncTask", "Class: " + getClass().getName() + " onPostExecute");
		}
	}
}
