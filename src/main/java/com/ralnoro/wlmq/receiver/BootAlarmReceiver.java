/*
 * Starts OnlineService with a TICK command whenever this broadcast arrives; if the service is not
 * yet running, its onCreate also schedules the tick alarm and builds the push client.
 */
package com.ralnoro.wlmq.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnoro.wlmq.service.OnlineService;

public class BootAlarmReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent serviceIntent = new Intent(context, OnlineService.class);
		serviceIntent.putExtra("CMD", "TICK");
		context.startService(serviceIntent);
	}

}
