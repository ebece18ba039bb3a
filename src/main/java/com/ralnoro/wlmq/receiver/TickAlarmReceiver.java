/*
 * Receives the repeating alarm that OnlineService schedules and forwards each firing as a TICK
 * command, which makes the service take its wake lock.
 */
package com.ralnoro.wlmq.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.ralnoro.wlmq.service.OnlineService;
import com.ralnoro.wlmq.utils.Util;

public class TickAlarmReceiver extends BroadcastReceiver{

	PowerManager.WakeLock wakeLock;

	@SuppressLint("Wakelock") @Override
	public void onReceive(Context context, Intent intent) {

		// Without a network the tick is dropped, so no wake lock is taken for a client that cannot
		// connect.
		if(!Util.hasNetwork(context)){
			return;
		}

		Intent serviceIntent = new Intent(context, OnlineService.class);
		serviceIntent.putExtra("CMD", "TICK");
		context.startService(serviceIntent);

	}
}
