/*
 * Keeps a UDP push client running in a sticky background service and turns received push messages
 * into notifications. onCreate schedules a repeating wake-up alarm, creates a partial wake lock
 * and builds the client. Alarm firings come back through TickAlarmReceiver as TICK commands that
 * take the wake lock, which the client later drops via trySystemSleep; RESET rebuilds the client
 * and TOAST shows text. The inner client checks connectivity, decodes messages by command code and
 * hands them to notifyUser. notifyUser builds a tap intent that opens either the tab screen plus a
 * detail screen or the app's launch activity.
 */
package com.ralnoro.wlmq.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.activity.AtlasActivity;
import com.ralnoro.wlmq.activity.FragmentTabs;
import com.ralnoro.wlmq.activity.LiveActivity;
import com.ralnoro.wlmq.activity.NewsWebviewActivity;
import com.ralnoro.wlmq.activity.SpecialActivity;
import com.ralnoro.wlmq.model.PushMessage;
import com.ralnoro.wlmq.receiver.TickAlarmReceiver;
import com.ralnoro.wlmq.utils.JsonParser;
import com.ralnoro.wlmq.utils.SPCommonUtil;
import com.ralnoro.wlmq.utils.Util;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ddpush.im.util.DateTimeUtil;
import org.ddpush.im.v1.client.appuser.Message;
import org.ddpush.im.v1.client.appuser.UDPClientBase;

public class OnlineService extends Service {

	/**
	 * Current push client; resetClient replaces it as a whole, and the inner class callbacks run
	 * against this same service.
	 */
	MyUdpClient myUdpClient;
	/**
	 * Partial wake lock created once in onCreate; TICK and RESET acquire it only when it is not
	 * held, and trySystemSleep or onDestroy release it, so at most one acquisition is outstanding.
	 */
	PowerManager.WakeLock wakeLock;

	protected TickAlarmReceiver tickAlarmReceiver = new TickAlarmReceiver();
	/**
	 * Kept so cancelTickAlarm can cancel the same broadcast that setTickAlarm scheduled.
	 */
	protected PendingIntent tickPendIntent;

	@Override
	public void onCreate() {
		super.onCreate();

		// The alarm is scheduled before the client is built, so ticks still start even if building
		// the client fails, because resetClient catches that failure.
		setTickAlarm();

		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OnlineService");

		this.resetClient();
	}

	@SuppressLint("Wakelock") @Override
	public int onStartCommand(Intent intent, int flags, int startId){

		// With START_STICKY the system may restart the service with a null intent; nothing more is
		// done then, because onCreate has already rebuilt the client.
		if(intent == null){
			return START_STICKY;
		}

		String cmd = intent.getStringExtra("CMD");
		// A missing CMD becomes empty, so none of the checks below match and the service just
		// stays sticky.
		cmd = cmd == null ? "" : cmd;
		if(cmd.equals("TICK")){
			// Holding the lock keeps the CPU awake after the alarm so the client can work; the
			// client's trySystemSleep callback releases it.
			if(wakeLock != null && !wakeLock.isHeld()){
				wakeLock.acquire();
			}
		}
		if(cmd.equals("RESET")){
			if(wakeLock != null && !wakeLock.isHeld()){
				wakeLock.acquire();
			}
			// The lock is taken first so the device stays awake while the old client is stopped
			// and a new one started.
			this.resetClient();
		}
		if(cmd.equals("TOAST")){
			String text  = intent.getStringExtra("TEXT");
			// Blank or whitespace-only text is ignored rather than shown as an empty toast.
			if(text == null || text.trim().length() == 0){
				return START_STICKY;
			}
			Womedia.getInstance(this).toast(text);
		}
		return START_STICKY;
	}

	protected void resetClient(){
		String deviceId = SPCommonUtil.getDeviceId(this);
		// The previous client is stopped first so two clients never run for the same device;
		// errors from stop are swallowed so the rebuild always goes on.
		if(myUdpClient != null){
			try{
			myUdpClient.stop();
			}catch(Exception e){

			}
		}
		try {
			// The client identity is the MD5 bytes of the stored device id, so a device always
			// registers under the same id. App id 1 and the fixed server and port go straight to
			// the library base class.
			myUdpClient = new MyUdpClient(Util.md5Byte(deviceId), 1, "a1.push.bz", 9966);
			myUdpClient.setHeartbeatInterval(50);
			myUdpClient.start();
		} catch (Exception e) {
			// A failure while building or starting the client is shown to the user as a toast with
			// the exception message; nothing retries until the next RESET or onCreate.
			Womedia.getInstance(this).toast(getString(R.string.operation_failure) + e.getMessage());
		}
	}

	protected void tryReleaseWakeLock(){
		// The isHeld check matters because several paths call this, and releasing a lock that is
		// not held throws.
		if(wakeLock != null && wakeLock.isHeld()){
			wakeLock.release();
		}
	}

	protected void setTickAlarm(){
		AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, TickAlarmReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT gives one pending intent across calls, so a
		// later onCreate replaces the existing RTC_WAKEUP alarm instead of adding a second. The
		// first firing is immediate.
		tickPendIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// repeat every 5 minutes
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 300000, tickPendIntent);
	}

	protected void cancelTickAlarm(){
		AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// This works only after setTickAlarm has run in this instance, since tickPendIntent is
		// assigned only there.
		alarmMgr.cancel(tickPendIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	/**
	 * Adapts the library's UDPClientBase to this service: connectivity checks, wake lock release
	 * and message handling all go back through the outer service.
	 */
	public class MyUdpClient extends UDPClientBase{

		public MyUdpClient(byte[] uuid, int appId, String serverip, int serverport)	throws Exception {
			super(uuid, appId, serverip, serverport);
		}

		@Override
		public boolean hasNetworkConnection() {
			return Util.hasNetwork(OnlineService.this);
		}

		@Override
		public void trySystemSleep() {
			// Lets the client drop the wake lock taken for a TICK or RESET once its work is done.
			tryReleaseWakeLock();
		}

		@Override
		public void onPushMessage(Message msg) {
			if(msg == null){
				return;
			}
			// Messages with no payload are dropped before any command-specific parsing.
			if(msg.getData() == null || msg.getData().length == 0){
				return;
			}

			if(msg.getCmd() == 16){//公共
				// Command 16 shows a generic notification stamped with the current time; since nid
				// is 16, each new one replaces the previous one.
				notifyUser(16, getResources().getString(R.string.app_name), "时间：" + DateTimeUtil.getCurDateTime(), "收到通用推送信息");
			}
			// Command 17 needs at least 13 bytes. wrap with offset 5 and length 8 sets position 5,
			// so getLong reads bytes 5 to 12 big-endian. A 13-byte payload gives exactly one long,
			// and a 12-byte payload is skipped.
			if(msg.getCmd() == 17 && msg.getData().length >= 13){//公共
				ByteBuffer buffer = ByteBuffer.wrap(msg.getData(), 5, 8);
				long l = buffer.getLong();
				notifyUser(17, getResources().getString(R.string.app_name), "" + l, "收到通用推送信息");
			}
			if(msg.getCmd() == 32){//自定义
				int contentLength = msg.getContentLength();
				// The content must fit after the 5-byte offset: with a 20-byte payload, lengths 0
				// to 15 pass and 16 returns.
				if(contentLength < 0 || contentLength > msg.getData().length - 5){
					return;
				}
				String content = null;
				try {
					content = new String(msg.getData(), 5, contentLength, "UTF-8");
				} catch (Exception e) {
					// If the UTF-8 String constructor throws, decoding falls back to Util.convert
					// over the same byte range.
					content = Util.convert(msg.getData(), 5, contentLength);
				}
				// The content is parsed as JSON into a PushMessage; when that yields null, no
				// notification is posted.
				PushMessage pm = JsonParser.parseJsonStrToBean(
						content, PushMessage.class);
				if(pm == null){
					return;
				}
				notifyUser(32, pm);
			}

		}
	}

	Notification n;

	/**
	 * Posts an ongoing status notification under id 0, the same id that cancelNotifyRunning
	 * removes.
	 */
	protected void notifyRunning(){
		NotificationManager notificationManager = (NotificationManager)this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		n = new Notification();
		Intent it = new Intent(this,FragmentTabs.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_ONE_SHOT);
		n.contentIntent = pendingIntent;

		Notification notification = new Notification.Builder(this)//创建通知构造对象
				.setTicker(this.getResources().getString(R.string.app_name) + "正在运行")
				.setContentIntent(pendingIntent).setWhen(System.currentTimeMillis())
				.setContentTitle(this.getResources().getString(R.string.app_name))
				.setContentText("正在运行")
				.setSmallIcon(R.drawable.ic_launcher)
				.build();
		n.flags |= Notification.FLAG_ONGOING_EVENT;
		n.flags |= Notification.FLAG_NO_CLEAR;
		//设置Notification的icon
		n.icon = R.drawable.ic_launcher;
		//设置Notification出时显示的时间
		n.when = System.currentTimeMillis();
		//设置Notification出时显示的文档
		n.tickerText = this.getResources().getString(R.string.app_name) + "正在运行";

		notificationManager.notify(0, notification);//发出消息
	}
	protected void cancelNotifyRunning(){
		NotificationManager notificationManager = (NotificationManager)this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
	}


	/**
	 * Builds a notification whose tap opens FragmentTabs once. DEFAULT_ALL with auto-cancel gives
	 * sound, vibration and lights and removes the notification when tapped. Posting under nid
	 * replaces any earlier notification with the same id.
	 */
	private void notifyUser(int nid, String title, String message, String ticker){
		NotificationManager notificationManager = (NotificationManager)this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		Notification n = new Notification();
		Intent it = new Intent(this,FragmentTabs.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_ONE_SHOT);
		n.contentIntent = pendingIntent;

		Notification notification = new Notification.Builder(this)//创建通知构造对象
				.setTicker(ticker)
				.setContentIntent(pendingIntent).setWhen(System.currentTimeMillis())
				.setContentTitle(title)
				.setContentText(message)
				.setSmallIcon(R.drawable.ic_launcher)
				.setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true)
				.build();
		n.defaults = Notification.DEFAULT_ALL;
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_AUTO_CANCEL;    //设置点击后就消失了
		//设置Notification的icon
		n.icon = R.drawable.ic_launcher;
		//设置Notification出时显示的时间
		n.when = System.currentTimeMillis();
		//设置Notification出时显示的文档
		n.tickerText = ticker;
		notificationManager.notify(nid, notification);//发出消息
	}

	private void notifyUser(int nid,final PushMessage pm){

		NotificationManager notificationManager = (NotificationManager)this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		Notification n = new Notification();
		Intent it = null;
		PendingIntent pendingIntent = null;
		// url must hold an id and a type separated by a pipe; a null url or a single field posts
		// nothing. For example, "123|0" yields id 123 and type 0.
		if (pm.getUrl() == null) {
			return;
		}
		String[] split = pm.getUrl().split("\\|");
		// url is "id|type"
		if (split.length < 2) {
			return;
		}
		Intent[] intentArray;
		// When the app is alive, the pending intent starts two activities, so FragmentTabs sits
		// under the detail screen and back returns to the tabs; a non-numeric type aborts the
		// notification.
		if (Util.isAppAlive(this, "com.ralnoro.wlmq")) {
			it = new Intent(this,FragmentTabs.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String id = split[0];
			int type;
			try {
				type = Integer.parseInt(split[1].trim());
			} catch (NumberFormatException e) {
				return;
			}
			String title = pm.getTitle();
			intentArray = new Intent[2];
			intentArray[0] = it;
			intentArray[1] = getDetailIntent(id, type, title);
		}else{
			// Otherwise the launch activity starts with the id, the unparsed type string as tag,
			// and the title in extra_bundle, and it is left to open the detail itself.
			it = getPackageManager().getLaunchIntentForPackage("com.ralnoro.wlmq");
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
					Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			Bundle bundle = new Bundle();
			bundle.putString("id", split[0]);
			bundle.putString("tag", split[1]);
			bundle.putString("title", pm.getTitle());
			it.putExtra("extra_bundle", bundle);
			intentArray = new Intent[1];
			intentArray[0] = it;
		}
		// FLAG_ONE_SHOT lets this pending intent fire only once.
		pendingIntent = PendingIntent.getActivities(this, 0,
				intentArray, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		n.contentIntent = pendingIntent;

		n.defaults = Notification.DEFAULT_ALL;
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_AUTO_CANCEL;    //设置点击后就消失了
		//设置Notification的icon
		n.icon = R.drawable.ic_launcher;
		//设置Notification出时显示的时间
		n.when = System.currentTimeMillis();
		//设置Notification出时显示的文档
		n.tickerText =  pm.getTitle();

		// The custom layout shows the icon, the title and the posting time as hours, minutes and
		// seconds; the builder receives it through setContent.
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.custom_notification);
		//设置前面的图标
		views.setImageViewResource(R.id.image,R.drawable.ic_launcher);
		//设置标题
		views.setTextViewText(R.id.title, pm.getTitle());
		//设置时间
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss ");//设置格式
		Date date = new Date(System.currentTimeMillis());
		views.setTextViewText(R.id.time_tv, format.format(date));

		n.contentView=views;
		Notification notification = new Notification.Builder(this)
				.setContent(views)
				.setTicker(pm.getTitle())
				.setContentIntent(pendingIntent).setWhen(System.currentTimeMillis())
				.setContentTitle(pm.getTitle())
				.setContentText(pm.getTitle())
				.setSmallIcon(R.drawable.ic_launcher)
				.setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true)
				.build();

		// Every command-32 push is posted with nid 32, so a new one replaces the previous
		// notification.
		notificationManager.notify(nid, notification);
	}

	/**
	 * Maps the push type to a target screen. Types 0, 4, 6 and unknown types open the article web
	 * view, 7 opens a vote page in the same view, 1 opens AtlasActivity, 2 opens SpecialActivity
	 * keyed by topicid, and 3 opens LiveActivity keyed by category. Every intent gets iscomment
	 * "false" and the title.
	 */
	private Intent getDetailIntent(String id, int type, String title) {
		Intent intent;
		switch (type) {
			case 0:
				intent = new Intent(this,NewsWebviewActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("iscomment", "false");
				intent.putExtra("link", "http://media.newsportal.example/api/detail.aspx?id=" + id +"&db=wlmq");
				intent.putExtra("sharelink", "http://media.newsportal.example/m/detail.aspx?id=" + id +"&db=wlmq");
				intent.putExtra("title",title);
				break;
			case 1:
				intent = new Intent(this,AtlasActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("iscomment", "false");
				intent.putExtra("sharelink", "http://media.newsportal.example/m/detail.aspx?id=" + id +"&db=wlmq");
				intent.putExtra("title",title);
				break;
			case 2:
				intent = new Intent(this,SpecialActivity.class);
				intent.putExtra("topicid", id);
				intent.putExtra("sharelink", "http://media.newsportal.example//m/detail_zt.aspx?id=" + id +"&db=wlmq");
				intent.putExtra("iscomment", "false");
				intent.putExtra("title",title);
				break;
			case 3:
				intent = new Intent(this,LiveActivity.class);
				intent.putExtra("category", id);
				intent.putExtra("sharelink", "http://media.newsportal.example//m/zhibo.aspx?category=" + id +"&db=wlmq");
				// Reads back the sharelink extra just put on this same intent, so ali_url always
				// equals sharelink.
				intent.putExtra("ali_url", intent.getStringExtra("sharelink"));
				intent.putExtra("iscomment", "false");
				intent.putExtra("title",title);
				break;
			case 6:
				intent = new Intent(this,NewsWebviewActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("iscomment", "false");
				intent.putExtra("link", "http://media.newsportal.example/api/detail.aspx?id=" + id +"&db=wlmq");
				intent.putExtra("sharelink", "http://media.newsportal.example/m/detail.aspx?id=" + id +"&db=wlmq");
				intent.putExtra("title",title);
				break;
			case 4:
				intent = new Intent(this,NewsWebviewActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("iscomment", "false");
				intent.putExtra("link", " http://media.newsportal.example/api/detail.aspx?id=" + id +"&db=wlmq");
				intent.putExtra("sharelink", "http://media.newsportal.example/m/detail.aspx?id=" + id +"&db=wlmq");
				intent.putExtra("title",title);
				break;
			case 7:
				intent = new Intent(this,NewsWebviewActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("iscomment", "false");
				intent.putExtra("link", "http://media.newsportal.example/cms/news/vote/v.aspx?i=" + id +"&db=wlmq");
				intent.putExtra("sharelink", "http://media.newsportal.example/cms/news/vote/v.aspx?i=" + id +"&db=wlmq");
				intent.putExtra("title",title);
				break;

			default:
				intent = new Intent(this,NewsWebviewActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("iscomment", "false");
				intent.putExtra("link", "http://media.newsportal.example/api/detail.aspx?id=" + id +"&db=wlmq");
				intent.putExtra("sharelink", "http://media.newsportal.example/m/detail.aspx?id=" + id +"&db=wlmq");
				intent.putExtra("title",title);
				break;
		}
		return intent;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases any held wake lock so the device can sleep once the service stops.
		this.tryReleaseWakeLock();
	}
}
