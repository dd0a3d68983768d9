/*
 * Receives broadcasts and logs each action. It passes only connectivity-change intents to the
 * shared NetworkManager, obtained from the receiving context.
 */
package com.taldatec.common.comps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.network.NetworkManager;

public class NetworkStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.logDebugTagged("NetworkStateReceiver", "onReceive - getAction=" + action);
		// Other actions are logged and then ignored; calling equals on the constant also copes
		// with a null action.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			NetworkManager.getInstance(context).onConnectivityChanged(intent);
		}
	}

}
