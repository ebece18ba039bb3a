/*
 * Restarts OnlineService with a RESET command when a broadcast arrives, the device has a network
 * and the service is not running; RESET takes the wake lock and rebuilds the push client.
 */
package com.ralnoro.wlmq.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnoro.wlmq.service.OnlineService;
import com.ralnoro.wlmq.utils.Util;

public class ConnectivityAlarmReceiver extends BroadcastReceiver{


	@Override
	public void onReceive(Context context, Intent intent) {

		// check network
		if(!Util.hasNetwork(context)){
			return;
		}


		// check service
		if(!Util.isServiceRunning(context, "com.ralnoro.wlmq.service.OnlineService")){
			Intent serviceIntent = new Intent(context, OnlineService.class);
			serviceIntent.putExtra("CMD", "RESET");
			context.startService(serviceIntent);
		}
	}
}
