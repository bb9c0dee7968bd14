/*
 * Shows a download-progress notification driven by the static RootMenuActivity.loading_process
 * value. A start command whose "value" extra is "start" begins a polling loop on the Handler; any
 * other command, or a null intent, clears the Handler's queue and stops the service. Each 500 ms
 * tick rebuilds the notification from a custom RemoteViews layout and re-posts itself until the
 * value reaches 100, when the service stops itself. onDestroy also clears any pending tick.
 */
package app.updata;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.yr.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import root_menu.RootMenuActivity;

public class VersionService extends Service {

	/**
	 * Created while the service is constructed, so it uses that thread's looper, which for a
	 * service is the main thread; every tick runs there.
	 */
	private Handler mHandler = new Handler();
	private NotificationManager notificationMrg;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "start".equals(intent.getStringExtra("value"))) {
			notifiMsg();
		} else {
			mHandler.removeCallbacksAndMessages(null);
			stopSelf();
		}
		// If the system restarts the service with a null intent, that intent lands in the else
		// branch above and the service stops again.
		return super.onStartCommand(intent, flags, startId);
	}

	public void notifiMsg() {
		notificationMrg = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				displayNotificationMessage(RootMenuActivity.loading_process);
				// The value is read again after drawing, so the 100% notification is posted before
				// the loop ends.
				if (RootMenuActivity.loading_process == 100) {
					// 下载完成后停止刷新
					stopSelf();
					mHandler.removeCallbacks(this);
				} else {
					// Re-posting this same Runnable every 500 ms is what keeps the notification
					// refreshing.
					mHandler.postDelayed(this, 500);
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SimpleDateFormat")
	private void displayNotificationMessage(int progress) {
		// 创建通知
		Intent notificationIntent = new Intent(this, RootMenuActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with no flags, so every tick asks for the same PendingIntent, which opens
		// RootMenuActivity with SINGLE_TOP.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		// 生成Notification对象
		Notification notification;
		Notification.Builder builder = new Notification.Builder(this);
        builder.setTicker("后台下载中..");
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.icon);
		notification = builder.build();
		// Vibration and sound are added only to the 100% notification, so intermediate ticks
		// update silently.
		if (RootMenuActivity.loading_process==100){
			notification.defaults |= Notification.DEFAULT_VIBRATE;// 通知是否与震动设备一起使用
			notification.defaults |= Notification.DEFAULT_SOUND;// 使用默认的通知声音
		}
		// The ongoing flag is set on every tick, including the 100% one.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;// 将此通知放到通知栏的"Ongoing"即"正在运行"组中
		// 设置通知的显示视图
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.content_view);
		contentView.setTextViewText(R.id.hint, "升级包下载");
		contentView.setTextViewText(R.id.time, new SimpleDateFormat("HH:mm").format(new Date()));
		contentView.setTextViewText(R.id.content_view_text1, "当前进度：" + progress + "% ");
		// A maximum of 100 means progress is treated as a percentage, matching the text label
		// above.
		contentView.setProgressBar(R.id.content_view_progress, 100, progress, false);
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
		// 将通知显示到通知栏上
		notificationMrg.notify(0, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
	}
}
