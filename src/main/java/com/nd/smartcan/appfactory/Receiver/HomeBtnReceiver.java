package com.nd.smartcan.appfactory.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nd.smartcan.commons.util.logger.Logger;

/**
 * Receives ACTION_CLOSE_SYSTEM_DIALOGS (Home or recent apps pressed); it only logs the reason.
 */
public class HomeBtnReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d("HomeBtnReceiver", "close system dialogs, reason=" + intent.getStringExtra("reason"));
	}
}
