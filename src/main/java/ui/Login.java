/*
 * Runs sign-in by checking the saved or typed account and password, resetting the network client,
 * sending a password check and then a user-info request, and opening the root menu once both
 * succeed. Server replies reach one Handler stored in app.handler, which branches on msg.what: 10
 * is the password check, 11 user info, 14 friends, 15 mail, 16 groups, 93 latest messages and 99 a
 * repeated login. The order is fixed: code 11 is only requested from inside the code 10 branch,
 * and login() is only called from the code 11 branch. The branches keep their results in Global
 * and FNApplication fields and announce changes by broadcasting Intents. dialog2 stays on screen
 * from initialize until the user-info step succeeds or fails.
 */
package ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import bean.Group;

import com.ralvevan.comm.adapter.BAdapterPassword;
import com.ralvevan.im.bean.MailInfo;
import com.ralvevan.im.bean.UserInfo;
import com.ralvevan.im.bean.WrapFriend;
import com.ralvevan.im.bean.WrapGroup;
import com.ralvevan.im.bean.WrapMailInfo;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.RW;
import com.fn.YDialog;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.yr.R;

import constant.Global;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import push.PushManager;

import root_menu.RootMenuActivity;

import setPassword.SetDevice;
import setPassword.SetPassword1;

import tools.NetControl;
import tools.PermissionListener;
import tools.StringUtil;

/**
 * The app, config and isNoBackground members used below are inherited.
 */
public class Login extends BarterActivity implements View.OnClickListener{
	private EditText accountET,passwordET;
	/**
	 * initialize creates a new one for each login attempt. The handler changes its hint and
	 * cancels it, so it is null until the first attempt.
	 */
	private YDialog dialog2;
	private Dialog dialog;
	/**
	 * Only the group (16) and friend (14) reply branches write these, and they only ever set them
	 * to true.
	 */
	public static boolean FriendOK=false,GroupOK=false;
	private static final int PERMISSION_REQUESTCODE = 1;
	/**
	 * Set only in the permission-granted callback. It is sent in the login URL, the user agent,
	 * the device id and the equip extras.
	 */
	String mimei;
	TelephonyManager tm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.login_activity);
		super.onCreate(savedInstanceState);
		tm=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		permission();
		// Stored on app so that other code can reach this screen; the delayed toast in case 99
		// shows through it.
		app.login=this;
		app.BackgroundRunning(false);
		 // The WebView default user agent is extended with ";mac:" plus mimei and ";ver:" plus the
		 // app version name. Any exception is swallowed, which leaves app.UserAgent unchanged.
		 try {
			 String webUserAgent=new WebView(this).getSettings().getUserAgentString();
			 app.UserAgent=webUserAgent+";mac:"+mimei+";ver:"+getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			 Log.e("Z","LoginUserAgent:"+app.UserAgent);
		} catch (Exception e) {
		}
		// Stored in app.handler, so replies for every code below are handled on this activity even
		// though some are requested elsewhere.
		app.handler=new Handler(){
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				switch (msg.what) {
//				密码验证返回
				case 10:
					try {
						@SuppressWarnings("rawtypes")
						LinkedTreeMap<String, Object> passwordVerify =new Gson().fromJson(msg.obj+"",LinkedTreeMap.class);
						// Gson reads JSON numbers in an untyped map as Double, so the code is
						// compared as a Double. If "code" is missing, the unboxing throws and the
						// catch shows the network error.
						if(200==(Double)passwordVerify.get("code")){
							LinkedTreeMap<String, Object> data=(LinkedTreeMap<String, Object>)passwordVerify.get("data");
							// Concatenating with "" turns the flag into text for the string
							// switch. A missing flag becomes "null" and falls to default.
							switch (data.get("loginflag")+"") {
//							失败
							case "1":
								Toast.makeText(Login.this, "户名密码错误或者停用："+data.get("errmsg"), Toast.LENGTH_SHORT).show();
								break;
//							绑定设备
							case "10":
								Toast.makeText(Login.this, "绑定设备："+data.get("errmsg"), Toast.LENGTH_SHORT).show();
								Intent intent =new Intent(Login.this,SetDevice.class);
								intent.putExtra("tel", accountET.getText()+"");
								intent.putExtra("equip", mimei);
								startActivity(intent);
								break;
//							设置密码 
							case "3":
							case "4":
								Toast.makeText(Login.this, "系统初始密码:"+data.get("errmsg"), Toast.LENGTH_SHORT).show();
								intent =new Intent(Login.this,SetPassword1.class);
								intent.putExtra("equip", mimei);
								intent.putExtra("tel", accountET.getText()+"");
								startActivity(intent);
								break;
//							取用户信息
							case "0":
								dialog2.setHint("取用户信息..");
								// Passes this same handler with code 11, so the user-info reply is
								// parsed by case 11 below.
								app.getString(String.format(Global.mapUrl.get("queryUserInfo.do"), ""), this ,11);
								// 对话框保持显示，等待用户信息返回
								return;
							default:
								break;
							}
						}else{
							showEerrmsg(passwordVerify.get("msg")+"", "密码验证失败");
						}
					} catch (Exception e) {
						showEerrmsg(null, "网络异常");
						Log.e("Z","密码验证异常返回："+msg.obj);
					}
					// Reached for every outcome except loginflag "0", which returns early, so the
					// progress dialog closes unless the user-info step is still running.
					if(dialog2!=null&&dialog2.isShowing())
						dialog2.cancel();
					break;
//				取用户信息
				case 11:
					try {
						@SuppressWarnings("rawtypes")
						LinkedTreeMap<String, Object> data =new Gson().fromJson((String)msg.obj,LinkedTreeMap.class);
						if(200==(Double)data.get("code")){
							@SuppressWarnings("unchecked")
							LinkedTreeMap<String, Object> data3=((List<LinkedTreeMap<String, Object>>) data.get("data")).get(0);
							Global.userInfo=new UserInfo((List) data3.get("moduleList"),data3.get("pk_psndoc")+"",data3.get("usercode")+"",
									data3.get("name")+"",data3.get("shortname")+"",data3.get("code")+"",
									data3.get("mobile")+"",data3.get("officePhone")+"",data3.get("email")+"",
									data3.get("sex")+"",data3.get("pk_dept")+"",data3.get("deptname")+"",
									data3.get("zhiwu")+"",data3.get("gangwei")+"",data3.get("pk_org")+"",
									data3.get("orgname")+"",data3.get("isFriend")+"",data3.get("uHeadImg")+"",
									data3.get("largeAvatar")+"",data3.get("cardid")+"",data3.get("imid")+"",
									data3.get("pk_company")+"",data3.get("homePhone")+"",data3.get("glbdef3")+"",
									data3.get("postalcode")+"",data3.get("isUploadHeadImg")+"",data3.get("resumeurl")+"");
							// The typed account and password, plus the encoded password and mimei,
							// are kept on the new user object.
							Global.userInfo.setLoginId(accountET.getText()+"");
							Global.userInfo.setPwd(passwordET.getText()+"");
							Global.userInfo.setEncodePwd(BAdapterPassword.desEncode(passwordET.getText()+""));
							Global.userInfo.setDeviceId(mimei);
							// Its reply code 3 has no case in this switch, so here it would fall
							// to default.
							app.getString(String.format(Global.mapUrl.get("zsyllogin"),Global.userInfo.getCode()), app.handler, 3);
							// Saved as "account,password,headImage", for example "u1,pw,img.png".
							// onCreate splits this value, and case 99 blanks its middle field.
							config.edit().putString("ID", accountET.getText()+","+Global.userInfo.getPwd()+","+Global.userInfo.getuHeadImg()).commit();
							login();
						}else{
							Toast.makeText(Login.this, data.get("msg")+"", Toast.LENGTH_SHORT).show();
							dialog2.cancel();
						}
					} catch (Exception e) {
						Log.e("Z","获取用户信息异常:"+e);
						Log.e("Z","获取用户信息异常:"+(String)msg.obj);
						Toast.makeText(Login.this, "获取用户信息异常" , Toast.LENGTH_SHORT).show();
						dialog2.cancel();
					}
					break;
//				取最新消息
				case 93:
					try {
						@SuppressWarnings({ "unchecked", "rawtypes" })
						LinkedTreeMap<String, Object> obj=new Gson().fromJson(msg.obj+"",LinkedTreeMap.class);
						// Gson returns null for empty input, so an empty reply shows the failure
						// toast instead of throwing.
						if(obj==null)
						{
							
							Toast.makeText(Login.this, "取最新消息失败", Toast.LENGTH_SHORT).show();
							Log.e("Z","取最新消息失败ojb为空");
							return ;
						}
						if((Double)obj.get("code") == 200){
							@SuppressWarnings("unchecked")
							List<LinkedTreeMap<String, Object>> data=(List<LinkedTreeMap<String, Object>>) obj.get("data");
							for(LinkedTreeMap<String, Object> t:data){
								// The original numeric status is kept here so that the stored
								// record carries it as a double.
								double xx=(Double)t.get("status");
								// Voice statuses 210 and 204 replace msg with a label. Image
								// statuses 209 and 203 do the same and then reach default. The
								// group statuses 224, 222 and 221 update Global.GroupDataList
								// instead.
								switch (((Double)t.get("status")).intValue()) {
								case 210:
								case 204:
									t.put("msg", "[语音]");
									break;

								case 209:
								case 203:
									t.put("msg", "[图片]");
								default:
									break;
								case 224:
									boolean isAri=true;
									// Status 224: the group info is fetched and appended only when
									// no group with this id is already in the list. The append
									// happens later, inside that request's own handler.
									for(Group i:Global.GroupDataList){
										if(i.getId().equals(t.get("id"))){
											isAri=false;
											break;
										}
									}
									if(isAri){
										app.NetRequest2(String.format(Global.mapUrl.get("getGroupInfo.do"), t.get("id")), 0, new Handler(){
											@Override
											public void handleMessage(Message msg) {
												try {
													@SuppressWarnings({ "unchecked", "rawtypes" })
													LinkedTreeMap<String, Object> groupdata=(LinkedTreeMap<String, Object>) (new Gson().fromJson(msg.obj+"", LinkedTreeMap.class)).get("data");
													Global.GroupDataList.add(new Group(groupdata.get("id")+"",groupdata.get("userId")+"",groupdata.get("gName")+"",groupdata.get("members")+"",(Boolean)groupdata.get("enabled")));
												} catch (Exception e) {
													e.printStackTrace();
												}
													
											}
										}, "String");
									}
									break;
								case 222:
									// Status 222 removes the matching group. The loop breaks right
									// after remove, since going on with the for-each iterator
									// after a removal would throw ConcurrentModificationException.
									for(Group g:Global.GroupDataList){
										if(g.getId().equals(t.get("id"))){
											Global.GroupDataList.remove(g);
											break;
										}
									}
									break;
								// Status 221 fetches the group again and removes it locally when
								// the members text no longer contains the current user code.
								case 221:
									Login.this.app.NetRequest2(String.format(Global.mapUrl.get("getGroupInfo.do"), t.get("id")), 0, new Handler(){
										@Override
										public void handleMessage(Message msg) {
											try {
												@SuppressWarnings({ "unchecked", "rawtypes" })
												LinkedTreeMap<String, Object> groupdata=(LinkedTreeMap<String, Object>) (new Gson().fromJson(msg.obj+"", LinkedTreeMap.class)).get("data");
												if(!(groupdata.get("members")+"").contains(Global.userInfo.getUsercode())){
													for(Group g:Global.GroupDataList){
														if(g.getId().equals(t.get("id"))){
															Global.GroupDataList.remove(g);
															break;
														}
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
											}

										}
									}, "String");
									break;
								}
								// Built for every record whatever its status. The offline count
								// comes from "n" and the online count is fixed at 0.
								LinkedTreeMap<String, Object> setOfflineData = new LinkedTreeMap();
								setOfflineData.put("targetid", t.get("id")+"");
								setOfflineData.put("status", xx);
								setOfflineData.put("online_count",0.0);
								setOfflineData.put("offline_count", (Double)t.get("n"));
								setOfflineData.put("creationtime", t.get("creationtime")+"");
								setOfflineData.put("msg", t.get("msg")+"");
								RW.addNewMsg(Login.this, setOfflineData);
								// One broadcast is sent for each record, not one per reply.
								Login.this.sendBroadcast(new Intent("chat.newmessage"));

							}
						}else{
							Toast.makeText(Login.this, "取最新消息失败"+obj.get("msg"), Toast.LENGTH_SHORT).show();
							Log.e("Z","取最新消息失败"+obj.get("msg")+obj.get("status"));
						}
					} catch (Exception e) {
						Toast.makeText(Login.this, "取最新消息解析异常：" +msg.obj, Toast.LENGTH_SHORT).show();
						Log.e("Z","取最新消息解析异常：",e);
					}
					break;
//				获取群信息返回
				case 16:
					try {
						// Set before parsing, so the flag is true even when the reply fails to
						// parse.
						GroupOK=true;
						@SuppressWarnings("unchecked")
						final WrapGroup wg=(new Gson()).fromJson((String) msg.obj, WrapGroup.class);
						if("200".equals(""+wg.getCode())){
							Global.GroupDataList=wg.getData();
							// The storage key is the user code followed by "group", so each
							// account keeps its own group list.
							RW.writeCurrencyBean(Login.this, Global.GroupDataList, Global.userInfo.getUsercode()+"group");
							app.sendBroadcast(new Intent("chat.addgroup"));
							app.sendBroadcast(new Intent("chat.newmessage"));
						}
						else
						{
							Log.e("Z","获取群组信息失败");
						}
					} catch (Exception e) {
						Log.e("Z", "群组信息异常"+msg.obj);
					}
					break;
//				获取邮箱信息返回
				case 15:
					try {
						@SuppressWarnings("unchecked")
						WrapMailInfo wmi=(new Gson()).fromJson((String) msg.obj, WrapMailInfo.class);
						if("200".equals(""+wmi.getCode())){
							FNApplication.MailInfo=wmi.getData();	
							for(MailInfo mailid:FNApplication.MailInfo){
								mailid.decode();
							};
							// Mailboxes whose mailpop equals Global.MAILHOST sort first. For lhs
							// other and rhs host, 2-1=1, so lhs goes after rhs. Equal pairs return
							// 0, and Collections.sort is stable, so the others keep their order.
							Collections.sort(FNApplication.MailInfo, new Comparator<MailInfo>() {
								@Override
								public int compare(com.ralvevan.im.bean.MailInfo lhs, com.ralvevan.im.bean.MailInfo rhs) {
									return (rhs.getMailpop().equals(Global.MAILHOST)?2:1)-(lhs.getMailpop().equals(Global.MAILHOST)?2:1);
								}
							});
						}
						else
						{
							// A non-200 reply or a parse failure leaves an empty list instead of
							// the previous data.
							FNApplication.MailInfo=new ArrayList<MailInfo>();
							Toast.makeText(Login.this, "获取邮箱信息失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						FNApplication.MailInfo=new ArrayList<MailInfo>();
						Log.e("Z", "Login254");
					}
					break;
//				获取好友信息返回
				case 14:
					try {
						// Like GroupOK, this is set before parsing.
						FriendOK=true;
						@SuppressWarnings("unchecked")
						WrapFriend wf=(new Gson()).fromJson((String) msg.obj, WrapFriend.class);
						if("200".equals(""+wf.getCode())){
							Global.FriendsDataList=wf.getData();
							// The key is the user code followed by "fridnd", and it is written as
							// it stands here.
							RW.writeCurrencyBean(Login.this, Global.FriendsDataList, Global.userInfo.getUsercode()+"fridnd");
							app.sendBroadcast(new Intent("add.friend"));
							app.sendBroadcast(new Intent("chat.newmessage"));
						}
						else
						{
							Toast.makeText(Login.this, "获取好友信息失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Log.e("Z","获取好友信息异常"+msg.obj);
					}
					break;
//				重复登陆
				case 99:
					try {
					// Sends a JSON text with status 302, the current user code, a millisecond
					// timestamp, target "0" and msg "1" before app.exitCC().
					Global.cc.send("{\"status\":302,\"from\":\""+Global.userInfo.getUsercode()+"\",\"time\":\""+
							new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new  Date())
					+"\",\"target\":\"0\",\"msg\":\"1\"}");
						app.exitCC();
					} catch (Exception e) {
						Log.e("Z",""+e);
					}
					// The flags start Login in a fresh task with the "cleanPassword" flag.
					// onNewIntent clears the password field when it receives that flag.
					Intent intent=new Intent(Login.this,Login.class);
					intent.putExtra("flag", "cleanPassword");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					String uid =config.getString("ID", null);
					if(uid!=null)
						config.edit().putString("ID", uid.replaceAll("(?<=,).+(?=,)", "")).commit();
					PushManager.INSTANSE.unsetAliasAndTags(Global.userInfo.getUsercode());
			
					// Shown 500 ms later through app.login, which the restarted Login sets in its
					// onCreate.
					this.postDelayed(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(app.login, "您的帐号在别一个地方登录,\n所以您被迫下线了！", Toast.LENGTH_SHORT).show();
						}
					}, 500);
					break;
				default:
					break;
				}
			}
		};
		accountET=(EditText) findViewById(R.id.ID);
		passwordET=(EditText) findViewById(R.id.PW);
		// "u1,pw,img.png" splits into the account and the password. "u1,,img.png" gives an empty
		// second element, so the password field stays empty.
		String accountInfo[]=config.getString("ID", null)==null?null:config.getString("ID", null).split(",");
		if(accountInfo!=null){
			if(accountInfo.length>0)
				accountET.setText(accountInfo[0]);
		if(accountInfo.length>1)
			passwordET.setText(accountInfo[1]);
		}
		
		// Saved credentials that fill both fields start the login at once. Otherwise a toast asks
		// for the missing field.
		initUI();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// Only the "cleanPassword" flag from case 99 clears the password. The account text is
		// kept.
		if("cleanPassword".equals(intent.getStringExtra("flag"))){
			passwordET.setText("");
		}
	}

	private void initUI() {
		// Both fields must be non-empty. The account is checked first, so only one toast appears.
		if(accountET.getText().toString().isEmpty())
		{
			Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
			return;
		}else if(passwordET.getText().toString().isEmpty())
		{
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// An open Global.cc and the old connection manager are closed before a new HTTP client is
		// built, so the login request starts on fresh connections.
		if(NetControl.isNetworkConnected()){
			if(Global.cc!=null){
				Global.cc.close();
				Global.cc=null;
			}
			if(app.httpClient!=null&&app.httpClient.getConnectionManager()!=null)
				app.httpClient.getConnectionManager().shutdown();
			app.httpClient=app.createHttpClient();
			initialize();
		}else
			Toast.makeText(this, "请打开网络连接", Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// True from resume until stop.
		isNoBackground=true;
	}
	@Override
	protected void onStop() {
		isNoBackground=false;
		super.onStop();		
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.login://登陆
			initUI();
			break;
		case R.id.forget_pwd://忘记密码
			if(NetControl.isNetworkConnected()){
				if(Global.cc!=null){
					Global.cc.close();
					Global.cc=null;
				}
				// Works like initUI's reset, but it also nulls the client and clears
				// app.Threadcomt before opening password setup with the typed account.
				if(app.httpClient!=null){
					if(app.httpClient.getConnectionManager()!=null){
						app.httpClient.getConnectionManager().shutdown();
						app.httpClient=null;
						app.Threadcomt.clear();
					}
				}
				app.httpClient=app.createHttpClient();
				Intent intent=new Intent(this,SetPassword1.class);
				intent.putExtra("tel", accountET.getText()+"");
				intent.putExtra("equip", mimei);
				startActivity(intent);
				return;
			}else
				Toast.makeText(this, "请打开网络连接", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		
	}
	
	
	/**
	 * 登陆
	 */
	void initialize(){
			try {
				// No request is sent unless StringUtil.isNull reports the password as filled. The
				// progress dialog cannot be cancelled by the user.
				if(!StringUtil.isNull(passwordET.getText()+"")){
					dialog2 = new YDialog(this);
					dialog2.setCancel(false);
					dialog2.setHint("密码验证中..");
					dialog2.show();
					// The URL is filled with the account, the desEncode form of the password and
					// mimei. The reply is handled as code 10.
					String url=String.format(Global.mapUrl.get("login.do"), accountET.getText()+"",BAdapterPassword.desEncode(passwordET.getText()+""),mimei);
					app.getString(url, app.handler, 10);
				}
			} catch (Exception e) {
				if (app.mDialog!=null&&app.mDialog.isShowing()) {
					app.mDialog.cancel();
				}
				Toast.makeText(this, "网络 不给力", Toast.LENGTH_SHORT).show();
			}
			
	}
	void login(){
		// Closes the progress dialog and opens the root menu, passing on any "jpush" extra this
		// activity was started with.
		if(dialog2!=null&&dialog2.isShowing())
			dialog2.cancel();
			Intent intent=new Intent(this,RootMenuActivity.class);
			intent.putExtra("jpush", getIntent().getStringExtra("jpush"));
			startActivity(intent);
	}
	/**
	 * 获取权限
	 */
	private void permission(){
		// The seven runtime permissions are requested together. Granting sets mimei, and each
		// denied permission gets its own toast.
		String []  permissions=new String[]{ Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_CONTACTS,Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA};
		requestRunPermisssion(permissions, new PermissionListener() {
			@SuppressLint("MissingPermission")
			@Override
			public void onGranted() {
				// The device identifier sent to the server is the fixed text "android".
				mimei="android";
				Log.e("111",mimei);
			}

			@Override
			public void onDenied(List<String> deniedPermission) {
				// 拒绝则会走这步
				for (String p : deniedPermission) {
					Toast.makeText(Login.this, "被拒绝的权限：" + p, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


}
