/*
 * Handles push-service and connectivity broadcasts through one switch on the action. When the
 * network comes back it does three things: it resends a stored error report by mail, it resumes an
 * interrupted update download, and it may call Global.Connect. A download thread and a
 * progress-polling thread share the field isFailed and the handler in FNApplication. Incoming
 * notifications set the launcher badge to the unread total. An opened notification starts Welcome
 * or RootMenuActivity with the pushed targetType.
 */
package com.fn;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import app.mail.SendMail;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import constant.Global;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import root_menu.RootMenuActivity;

import ui.Welcome;

public class Inform extends BroadcastReceiver {

	
	/**
	 * Starts true and is set to false only by the download thread's catch block. That stops the
	 * progress thread's loop after its next post.
	 */
	boolean isFailed = true;
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Holds three keys used here: "ThereAreAbnormalNotSend" (a pending report body),
		// "isFailed" (the update URL still to fetch) and "ID" (present while a user is logged in).
		final SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		switch (intent.getAction()) {
		case "cn.jpush.android.intent.CONNECTION":// 当前的网络状态改变
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null&&mNetworkInfo.isAvailable()) {
				//补充异常错误发送
				final String body = config.getString("ThereAreAbnormalNotSend",null);
				// The report is sent on its own thread because mail sending blocks. The key is
				// removed only when send returns true, so a failed send is tried again on the next
				// connectivity broadcast.
				if(body!=null){
					new Thread(){
						public void run() {
							SendMail s=new SendMail();
							ArrayList<String> addresses=new ArrayList<String>() {
								{
									add("reports@recipient.example");
								}
							};
							s.setAddress(addresses, null, null);
							s.setMailContent("补充异常报告", body, new ArrayList<String>() {
								{
									add(new File(context.getExternalFilesDir("accessory"), "异常日志.txt").getAbsolutePath());
								}
							});
							if(s.send(Global.SMTP, Global.SMTPPORT, "syslog@sender.example", "YOUR_SMTP_PASSWORD")){
								config.edit().remove("ThereAreAbnormalNotSend").commit();
							}
						};
					}.start();
				}
				//检测是否需要升级
				final String upDataUrl = config.getString("isFailed", null);
				// The URL is removed before the download starts and is put back by the catch block
				// on failure. The next connectivity change then retries and resumes from the
				// partial file.
				if(upDataUrl!=null&&FNApplication.handler!=null)config.edit().remove("isFailed").commit();
				if(upDataUrl!=null&&FNApplication.handler!=null)
				new Thread(){
					public void run() {
						RandomAccessFile raf=null;
						InputStream inStream=null;
						try {
							final File file=new File(context.getExternalCacheDir(), "UpData.apk");
							// A partial UpData.apk from an earlier try is resumed. Its length is
							// both the Range start and the seek offset, so new bytes are appended.
							// A 200 reply (Range ignored) starts the file again from 0.
							long startPos=file.length();
							HttpURLConnection http = (HttpURLConnection) new URL(
									upDataUrl).openConnection();
							http.setConnectTimeout(5 * 1000);
							http.setRequestMethod("GET");
							
							http.setRequestProperty("Accept", "*/*");
							http.setRequestProperty("Accept-Language", "zh-CN");
							http.setRequestProperty("Referer", upDataUrl);
							http.setRequestProperty("Charset", "UTF-8");
							http.setRequestProperty("Range",
									"bytes=" + startPos + "-");// 设置获取实体数据的范围
							http.setRequestProperty(
									"User-Agent",
									"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
							http.setRequestProperty("Connection", "Keep-Alive");
							int code=http.getResponseCode();
							// 416 means the requested start is past the server's file, for example
							// when a complete or outdated file is already on disk. Deleting it
							// makes the next attempt request from byte 0.
							if(code==416){
								file.delete();
								throw new IOException("UpData.apk range not satisfiable");
							}
							// The server sent the whole file instead of a range. For example, with
							// 300 bytes on disk and a 200 reply of 1000 bytes, the file is cleared
							// and the seek below writes from 0 to 1000.
							if(code==HttpURLConnection.HTTP_OK&&startPos>0){
								file.delete();
								startPos=0;
							}
							inStream=http.getInputStream();
							// With a 206 reply the content length counts only the remaining bytes,
							// so adding startPos gives the full size. For example, 400 bytes kept
							// plus 600 sent gives 1000. It is a float so the division in the
							// progress thread keeps its fraction.
							float endPos=http.getContentLength()+startPos;
							
							// This polls once a second and posts the percentage as what=0. It
							// stops before posting 100 (that is posted below, after the signature
							// check), on any exception, or once the catch below sets the
							// field isFailed to false. The local isFailed hides the field, so the
							// field is read through Inform.this.
							new Thread(){
								public void run() {
									boolean  isFailed;
					        		do{
					        			try {
											Thread.sleep(1000);
											Message msg = Message.obtain();
											msg.what = 0;
											msg.obj=(int)(file.length()/endPos*100);
											if((int)msg.obj>=100)return;
											Log.e("Z", "进度："+msg.obj);
											FNApplication.handler.sendMessage(msg);
											isFailed=Inform.this.isFailed;
										} catch (Exception e) {
											e.printStackTrace();
											return;
										}
					        		}while(isFailed);
								};
							}.start();
							
							byte[] buffer = new byte[1024];
							int offset;
							// "rwd" writes each block's content to storage synchronously, so the
							// file length seen by the progress thread reflects what has been
							// received.
							raf=new RandomAccessFile(file, "rwd");
							raf.seek(startPos);
							while ((offset = (inStream.read(buffer))) != -1) {
								raf.write(buffer, 0, offset);
							}
							raf.close();
							raf=null;
							// The file is posted as 100% and installed only if its package name
							// and signatures match this app. Otherwise it is deleted and handled
							// like any other failure, so the URL is stored again.
							if(!isSignedLikeThisApp(context, file)){
								file.delete();
								throw new IOException("UpData.apk does not match the installed package");
							}
							
							Message msg = Message.obtain();
							msg.what = 0;
							msg.obj=100;
							FNApplication.handler.sendMessage(msg);
							
							// The installer is opened only while FNApplication.isBackgroundRunning
							// is true, and this process is then killed. Otherwise the verified
							// file simply stays in the cache.
							if(FNApplication.isBackgroundRunning){
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.setDataAndType(Uri.fromFile(file),
										"application/vnd.android.package-archive");
								context.startActivity(i);
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						} catch (Exception e) {
							Log.e("Z", "异常："+e);
							config.edit().putString("isFailed", upDataUrl).commit();
							isFailed=false;
						}finally{
							if(raf!=null)try {raf.close();} catch (Exception e) {}
							if(inStream!=null)try {inStream.close();} catch (Exception e) {}
						}
					};
				}.start();
				
				// This runs on the receiver thread right after both threads are started, without
				// waiting for them. Global.Connect is skipped when the top activity's name
				// contains Login or Welcome.
				if(FNApplication.isBackgroundRunning){
					ActivityManager am = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
					if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
						String activityName = runningTaskInfos.get(0).topActivity.toString();
						if(!activityName.contains("Login")&&!activityName.contains("Welcome")){
							Global.Connect(context);
						}
					}
				}
			}
			break;
		case "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK":
			break;
		case "cn.jpush.android.intent.MESSAGE_RECEIVED":
			break;
		case "cn.jpush.android.intent.NOTIFICATION_RECEIVED":// 打开桌面角标
			try {
				if (checkIsSupportedByVersion(context)) {
					String msg = bundle.getString(JPushInterface.EXTRA_EXTRA);
					Log.e("Z", "附加字段:"+msg);
					
					String uid=(String) RW.reanCurrencyBean(context, "uid", new TypeToken<String>(){}.getType());
					if(Global.userInfo!=null)Global.userInfo.setUsercode(uid);
					int msg_cont = 0;
					// Gson stores JSON numbers as Double in a LinkedTreeMap, hence the cast. The
					// compound += narrows each sum back to int: counts 2.0 and 3.0 give 5.
					List<LinkedTreeMap<String, Object>> msglist=RW.getNewMsgList(context);
					for (LinkedTreeMap<String, Object> childs: msglist) {
						msg_cont+=(Double)childs.get("online_count");
					}
					Log.e("Z", "msg_cont:"+msg_cont);
					
					// Adds a separate per-user count stored under "you_xian" plus the uid, when
					// one exists.
					Integer mail_cont = (Integer)RW.reanCurrencyBean(context, "you_xian"+uid, new TypeToken<Integer>(){}.getType());
					if(null!=mail_cont)msg_cont+=mail_cont;
					Log.e("Z", "mail_mail:"+mail_cont);
					Bundle extra = new Bundle();  
					extra.putString("package", context.getPackageName()); 
					extra.putString("class","ui.Welcome"); 
					extra.putInt("badgenumber", msg_cont);//未读数  
					// Any failure of this provider call, or a missing bundle, is caught below and
					// only logged.
					context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra);  
				}else{
					Log.e("Z", "桌面不支持角标");
				}
			} catch (Exception e) {
				Log.e("Z", "桌面不支持角标",e);
			}
			break;
		case "cn.jpush.android.intent.NOTIFICATION_OPENED":// 点击通知栏实现逻辑,
			// With no stored "ID" the click only shows a toast and opens nothing.
			if(null==config.getString("ID",null)){
				Toast.makeText(context,"该用户已注销，请重新登录",Toast.LENGTH_SHORT).show();
				break;
			}
			String msg = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// The incoming intent is reused with its extras. Only targetType is added as "jpush";
			// which activity receives it depends on whether Global.userInfo is loaded.
			Callback targetType=new Gson().fromJson(msg, Callback.class);
			if(Global.userInfo == null){
				intent.setClass(context,Welcome.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("jpush", targetType.targetType);
				context.startActivity(intent);
			}else{
				intent.setClass(context,RootMenuActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("jpush", targetType.targetType);
				context.startActivity(intent);
			}
			break;
		case "cn.jpush.android.intent.REGISTRATION":// 极光平台注册结果
			break;
		}
	}
	/**
	 * Filled by Gson from the notification's extra JSON by field name. Only targetType is read
	 * here.
	 */
	class Callback{
		String taskQtyj;
		String targetType;
	}
	
	/**
	 * Returns true only when the archive parses, carries at least one signature, has this app's
	 * package name and has a signature array equal, element by element and in order, to the
	 * installed one. Any exception yields false.
	 */
	private boolean isSignedLikeThisApp(Context context, File apk) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Returns true only when the launcher package can be found and its versionCode is at least
	 * 63029. A missing package throws, which is caught and returns false.
	 */
	public boolean  checkIsSupportedByVersion(Context context)
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.huawei.android.launcher",0);
            if(packageInfo.versionCode >= 63029)
            {
                return true;
            }
        }
        catch (Exception ex)
        {
            return false;
        }
        return false;
    }
}
