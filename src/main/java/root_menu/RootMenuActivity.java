/*
 * Runs the main tabbed screen after login: four pager pages switched by a radio group, a title bar
 * whose buttons change per tab, and the dialogs and pickers that the layout's click handler
 * reaches. Network calls go through the inherited app object, and each passes a code that picks a
 * case in the handler field (0 update download, 2 birthday info, 21 avatar upload, 22 resource
 * download). The static rma, iv, fist and loading_process are shared with the receiver, the tab
 * listener and other classes. Data loading and push deep links wait until the content view has a
 * nonzero size. The 25-minute keep-alive chain and the broadcast receiver both live until
 * onDestroy.
 */
package root_menu;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import app.galtador.GaltaDorActivity;
import app.updata.VersionService;
import app.zxing.activity.CActivity;

import com.ralvevan.im.bean.UserInfo;
import com.ralvevan.im.bean.WrapUserInfo;
import com.fn.BarterActivity;
import com.fn.DataCleanManager;
import com.fn.FNApplication;
import com.fn.RW;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nineoldandroids.view.ViewHelper;
import com.yr.R;

import constant.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import push.PushManager;

import root_menu.gesture.GestureActivity;
import root_menu.im.ChatingActivity;
import root_menu.im.CreateGroupActivity;
import root_menu.im.GroupActivity;
import root_menu.im.TongShiActivity;
import root_menu.view.AppView;
import root_menu.view.CustomViewPager;
import root_menu.view.DrawableRadioButtonView;
import root_menu.view.SlidingMenu;
import root_menu.zone_view.Data;
import root_menu.zone_view.ZoneAdapter;

import tools.CircleImageView;
import tools.PictureUtil;
import tools.StringUtil2;
import tools.Tran;

import ui.Login;

import web.Browser.X5Browser;

@SuppressLint({"NewApi", "ResourceAsColor"})
public class RootMenuActivity extends BarterActivity {
	// Image URL from the getSfsr reply, passed to BirthDayDialog.
	String img;
	// Sfsr value from the getSfsr reply. In handler case 2, anything but "0" opens the birthday
	// dialog; in birth(), "0" opens CustomerDialog instead.
	String stute = "0";
	private CustomViewPager viewpager;
	RadioGroup rg;
	Button left;
	Button right;
	TextView medi;
	// Static so the broadcast receiver and openApp can reach the pages' widgets (addres_list,
	// letterListView, appview) without holding this activity.
	public static RootMenuAdapter rma;
	boolean isFailed = true;
	// Copied into isNoBackground on every resume. startPhotoZoom clears it, and each handled
	// picture result sets it back to true.
	boolean isTailor = true;
	// One slot shared by the update prompt, the call confirmation and the picture source sheet.
	// The trailing step of onClick cancels whatever it holds.
	Dialog dialog;
	// Avatar view that shows a new picture at once while the upload runs. This class reads it but
	// never assigns it.
	public static CircleImageView iv;
	// Percent of the update download, written by handler case 0. Beginning's cancel listener reads
	// it to decide whether to start VersionService.
	public static int loading_process = 0;
	// Non-null only while the drop-down menu from the right button is showing.
	PopupWindow popup;
	// Both progress views are set only while Beginning's dialog is open and are nulled on cancel,
	// so case 0 then updates only loading_process.
	private TextView percentText;
	private ProgressBar progressBar;
	// Header overlay that is visible only on the app tab. onCreate starts it fully transparent.
	public static View fist;
	View headView;
	private TextView id;

	private SlidingMenu slidingMenu;

	// Listens for two app-level actions: a chat message that may trigger a birthday info refetch,
	// and a friend change that rebuilds the contact list.
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case "chat.newmessage":

				// getDoubleExtra returns 0 when the extra is absent, so a message without status
				// never matches the check below.
				Double status = intent.getDoubleExtra("status", 0);
				// The refetch passes code 2, so the reply lands in handler case 2 and may open the
				// birthday dialog.
				if (status == 12001) {
					app.getString(String.format(Global.mapUrl.get("getSfsr.do"), Global.userInfo.getCode()), handler,
							2);
				}

				break;
			case "add.friend":

				try {
					// Rebuilds the contact adapter from Global.FriendsDataList, then makes the
					// letter bar from the keys of Data.letter_navi with an "@" entry added.
					rma.addres_list
							.setAdapter(new ZoneAdapter(new Data().formattingFriend(Global.FriendsDataList), context));
					Data.letter_navi.put("@", -1);
					rma.list = Data.letter_navi;
					rma.letterListView.setData(rma.list.keySet().toArray(new String[0]));
					// rma.list keeps the map after the static field is cleared, so the letter bar
					// data survives.
					Data.letter_navi = null;
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}

		}
	};

	// Receives replies from requests made with this handler. msg.what is the code given to the
	// request, and msg.obj is the body, a progress value, a File or null.
	private Handler handler = new Handler() {
		@SuppressWarnings("rawtypes")
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 22:

				// Resource downloads from upConfig: a non-File object is a progress report and a
				// File means the download finished. Both are only logged.
				if (msg.obj instanceof File == false) {
					Log.e("Z", "下载进度" + msg.obj);
				} else {
					Log.e("Z", "下载完成");
				}

				break;
			case 21:
				// A null obj marks a failed avatar upload. On success the user record is fetched
				// again so Global.userInfo picks up the new image.
				if (msg.obj == null) {
					Log.e("Z", "上传失败");
				} else {
					Log.e("Z", "上传成功：" + msg.obj);
					app.NetRequest2(String.format(Global.mapUrl.get("queryUserInfo.do"), ""), 0, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							try {
								WrapUserInfo wui = new Gson().fromJson(msg.obj + "", WrapUserInfo.class);
								if ("200".equals(wui.getCode() + "")) {
									List<UserInfo> uif = wui.getData();
									// Only the first record is used. An empty list throws here,
									// and the catch below turns that into a log line.
									if (uif.get(0) != null) {
										UserInfo old = Global.userInfo;
										Global.userInfo = uif.get(0);
										// 新对象由 Gson 生成：保留登录凭据（会话重连要用），重新整理应用分组
										Global.userInfo.setLoginId(old.getLoginId());
										Global.userInfo.setPwd(old.getPwd());
										Global.userInfo.setEncodePwd(old.getEncodePwd());
										Global.userInfo.setDeviceId(old.getDeviceId());
										Global.userInfo.setmoderData();
									}
								} else {
									Log.e("Z", "用户名获取用户信息失败");
								}
							} catch (Exception e) {
								Log.e("Z", "用户名获取用户信息异常");
							}
						}
					}, "String");
				}
				break;
			case 2:
				try {
					// Birthday info: stores img and stute, then opens the birthday dialog with the
					// user's name unless sfsr is "0". A parse failure is only logged.
					BirthInfo wui = new Gson().fromJson(msg.obj + "", BirthInfo.class);
					if ("200".equals(wui.getCode() + "")) {
						img = wui.getData().getImg();
						String username = Global.userInfo.getUsercode();
						stute = wui.getData().getSfsr();

						if (!stute.equals("0")) {
							BirthDayDialog.newInstance(RootMenuActivity.this, Global.userInfo.getName(), img);
						}

						Log.e("zaza", stute);

					} else {
						Log.e("Z", "信息失败");
					}
				} catch (Exception e) {
					Log.e("Z", "信息异常");
				}

				break;
			case 0:
				// Update download from Beginning: null means failure and shows a toast, a File is
				// opened with the mimeType carried in the message data, and anything else must be
				// a Long percent.
				if (msg.obj == null) {
					Toast.makeText(RootMenuActivity.this, "下载异常", Toast.LENGTH_SHORT).show();

				} else {
					if (msg.obj instanceof File) {
						Bundle bundle = msg.getData();

						if (bundle != null) {
							// The mime type is read from the bundle only when one is attached;
							// otherwise null is passed.
							StringUtil2.OpenFile((File) msg.obj, RootMenuActivity.this, "" + bundle.get("mimeType"));
						} else {
							StringUtil2.OpenFile((File) msg.obj, RootMenuActivity.this, null);
						}

					} else {
						// Cast through long because the progress arrives boxed as Long. A Long of
						// 42 sets the bar to 42 and the label to "42%".
						loading_process = (int) (((long) msg.obj));
						// The views are null when no download dialog is open, so only
						// loading_process is kept.
						if (progressBar != null && percentText != null) {
							progressBar.setProgress(loading_process);
							percentText.setText(loading_process + "%");
						}
					}
				}
				break;
			}
		}
	};

	protected void onDestroy() {
		super.onDestroy();
		// Removing every callback also ends the self-rescheduling keep-alive runnable and drops
		// replies still queued for this activity.
		handler.removeCallbacksAndMessages(null);
		// Stops the service that Beginning's cancel listener may have started.
		stopService(new Intent(this, VersionService.class));
		unregisterReceiver(receiver);
	};

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.root_menu_activity);
		// head1 is shown only where the status bar is made translucent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			findViewById(R.id.head1).setVisibility(View.VISIBLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);

		// Keep the login session alive every 25 minutes
		handler.postDelayed(new Runnable() {
			public void run() {
				app.NetRequest2(Global.mapUrl.get("keepLogin.do"), 0, null, "String");
				app.NetRequest(Global.mapUrl.get("keepLogin.do"), 0, null);
				// Each run posts itself again, 25 × 60 × 1000 = 1,500,000 ms later. The chain
				// stops only when onDestroy clears the handler.
				handler.postDelayed(this, 25 * 60 * 1000);
			};
		}, 25 * 60 * 1000);

		GestureLock();
		headView = findViewById(R.id.title);
		fist = findViewById(R.id.fist);

		// Set through ViewHelper to fully transparent; this class does not change the alpha again.
		ViewHelper.setAlpha(fist, 0f);

		headView.setBackgroundColor(getResources().getColor(R.color.main_color));
		// Hidden to match the app tab's state, where the radio listener hides the header and shows
		// fist.
		headView.setVisibility(View.GONE);

		findViewById(R.id.line).setVisibility(View.GONE);


		left = ((Button) findViewById(R.id.left));

		right = ((Button) findViewById(R.id.right));
		Drawable img0 = getResources().getDrawable(R.drawable.moreover0);
		// setCompoundDrawables draws with the drawable's own bounds, so a 48 dp square must be set
		// before attaching it.
		img0.setBounds(0, 0, app.dip2px(48), app.dip2px(48));
		right.setCompoundDrawables(img0, null, null, null);
		medi = ((TextView) findViewById(R.id.medi));
		medi.setTextColor(Color.WHITE);
		medi.setText("示例变革工作平台");

		// Any failure while wiring the screen finishes the activity and shows a toast instead of
		// leaving a half-built screen.
		try {

			IntentFilter filter = new IntentFilter();
			filter.addAction("chat.newmessage");
			filter.addAction("add.friend");
			registerReceiver(receiver, filter);

			app.sign = ((TextView) findViewById(R.id.sign));
			app.sign0 = ((TextView) findViewById(R.id.sign0));

			viewpager = (CustomViewPager) findViewById(R.id.viewpager);
			rg = ((RadioGroup) findViewById(R.id.rg));
			// Each tab sets the same four views and jumps to its page without animation: app is
			// page 0, msg 1, address 2, me 3.
			rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.address:
						fist.setVisibility(View.GONE);
						headView.setVisibility(View.VISIBLE);
						left.setVisibility(View.INVISIBLE);
						right.setVisibility(View.VISIBLE);
						medi.setText("通讯录");
						viewpager.setCurrentItem(2, false);


						break;
					case R.id.app:
						fist.setVisibility(View.VISIBLE);
						headView.setVisibility(View.GONE);
						left.setVisibility(View.INVISIBLE);
						right.setVisibility(View.VISIBLE);
						medi.setText("示例变革工作平台");

						viewpager.setCurrentItem(0, false);
						// Refreshes the app page through its static instance every time the app
						// tab is picked.
						AppView.appview.getBegNomber(null);
						break;
					case R.id.msg:
						fist.setVisibility(View.GONE);
						headView.setVisibility(View.VISIBLE);
						left.setVisibility(View.INVISIBLE);
						right.setVisibility(View.VISIBLE);
						medi.setText("消息");

						viewpager.setCurrentItem(1, false);


						left.setTag(true);
						break;
					case R.id.me:
						fist.setVisibility(View.GONE);
						headView.setVisibility(View.VISIBLE);
						left.setVisibility(View.VISIBLE);
						right.setVisibility(View.INVISIBLE);
						medi.setText("我");

						viewpager.setCurrentItem(3, false);
						left.setTag(false);

						// The cache size label lives on the me page, so it is recomputed each time
						// that tab is opened.
						refreshCacheSize();

						break;
					}
				}
			});

			rma = new RootMenuAdapter(RootMenuActivity.this);
			viewpager.setAdapter(rma);
			// A push extra in the launching intent is handled once the layout exists; see
			// jpushction.
			jpushction(getIntent().getStringExtra("jpush"));

			// Wait until the content view has been laid out before loading data
			FNApplication.handler.post(new Runnable() {
				public void run() {
					View view = getWindow().getDecorView().findViewById(android.R.id.content);
					// Polls every 10 ms until the content view has a nonzero size, then runs the
					// startup requests once.
					if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
						FNApplication.handler.postDelayed(this, 10);
						return;
					}

					try {
						// Codes 15, 14, 16 and 93 go to FNApplication.handler, so these replies
						// are handled outside this class.
						app.NetRequest2(String.format(Global.mapUrl.get("getConfigs.do"), Global.userInfo.getUsercode()),
								15, FNApplication.handler, "String");

						app.NetRequest2(String.format(Global.mapUrl.get("getFriends.do"), Global.userInfo.getUsercode()),
								14, FNApplication.handler, "String");

						app.NetRequest2(
								String.format(Global.mapUrl.get("getGroupsByID.do"), Global.userInfo.getUsercode()), 16,
								FNApplication.handler, "String");

						app.NetRequest2(Global.mapUrl.get("queryNewMsg.do"), 93, FNApplication.handler, "String");

						// Stores the user code under the key "uid".
						RW.writeCurrencyBean(RootMenuActivity.this, Global.userInfo.getUsercode(), "uid");

						PushManager.INSTANSE.setAliasAndTags(Global.userInfo.getUsercode());

						// 聊天连接要带会话 cookie：首次登录时 OkHttp 还没有它，等这次请求（需要时先重新登录）答复后再连
						app.NetRequest2(Global.mapUrl.get("keepLogin.do"), 0, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								Global.getWebSocketClient(RootMenuActivity.this).connect();
							}
						}, "String");

						// The flag defaults to true, so the first run after install uploads
						// mobile, device ID and manufacturer (code 77) and skips the version
						// check. Later runs check for a newer version instead.
						if (config.getBoolean("isFristLogin", true)) {
							config.edit().putBoolean("isFristLogin", false).commit();
							app.NetRequest2(String.format(Global.mapUrl.get("upMobile.do"), Global.userInfo.getMobile(),
									Global.userInfo.getDeviceId(), android.os.Build.MANUFACTURER), 77,
									FNApplication.handler, "String");
						} else {

							app.NetRequest2(Global.mapUrl.get("lastVerison.do"), 0, new Handler() {
								public void handleMessage(Message msgs) {
									try {

										// The reply is read as an untyped map; data must hold
										// versionno and releasenote, and is later passed to
										// Beginning, which needs versionurl.
										LinkedTreeMap<String, Object> wuif = new Gson().fromJson(msgs.obj + "",
												LinkedTreeMap.class);

										String versionName = getPackageManager()
												.getPackageInfo(getPackageName(), 0).versionName;

										LinkedTreeMap<String, Object> data = (LinkedTreeMap<String, Object>) wuif
												.get("data");

										versionName.compareTo(data.get("versionno") + "");

										// Compared part by part as numbers, so 1.10 is newer than 1.9.
										String[] have = versionName.split("\\."), latest = (data.get("versionno") + "").split("\\.");
										int newer = 0;
										for (int i = 0; newer == 0 && i < Math.max(have.length, latest.length); i++)
											newer = Integer.compare(i < latest.length ? Integer.parseInt(latest[i]) : 0, i < have.length ? Integer.parseInt(have[i]) : 0);
										if (newer > 0) {
											View v = View.inflate(RootMenuActivity.this, R.layout.update_dialog, null);
											TextView msg = (TextView) v.findViewById(R.id.msg);
											msg.setText(data.get("releasenote") + "");

											Button btn_background = (Button) v.findViewById(R.id.btn_background);
											// The version data rides on the button's tag. The
											// btn_background case in onClick passes it to
											// Beginning.
											btn_background.setTag(data);

											dialog = new Dialog(RootMenuActivity.this, R.style.root_menu_activity);
											dialog.setContentView(v,
													new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT,
															LayoutParams.MATCH_PARENT));
											dialog.setCanceledOnTouchOutside(true);
											dialog.show();
										}

									} catch (Exception e) {
									}
								}
							}, "String");
						}

						// Asks for the resource config matching the installed version name and
						// hands the reply body to setConfig.
						app.NetRequest2(
								String.format(Global.mapUrl.get("getResCfg.do"),
										getPackageManager().getPackageInfo(getPackageName(), 0).versionName),
								0, new Handler() {
									@Override
									public void handleMessage(Message msg) {
										setConfig(msg.obj + "");
									}
								}, "String");
					} catch (Exception e) {
					}
					// The runnable has already run, so this only removes any copy still queued.
					FNApplication.handler.removeCallbacks(this);
				}
			});
		} catch (Exception e) {
			finish();
			Log.e("Z", "异常：", e);
			Toast.makeText(RootMenuActivity.this, "信息异常", Toast.LENGTH_SHORT).show();
		}
	}

	// Syncs downloaded resources with the server config. Each resource is cached under accessory
	// as the hashCode of its url. An entry whose md5 matches the stored config and whose file
	// exists is skipped; otherwise the old file is deleted and the entry downloaded again. With no
	// stored config, every entry is downloaded.
	public void setConfig(String str) {
		try {
			LinkedTreeMap<String, Object> webConfig = new Gson().fromJson(str, LinkedTreeMap.class);
			LinkedTreeMap<String, Object> webresources;
			LinkedTreeMap<String, Object> resources;

			webresources = (LinkedTreeMap<String, Object>) webConfig.get("resources");
			if (app.webConfig != null) {

				resources = (LinkedTreeMap<String, Object>) app.webConfig.get("resources");

				for (String key : webresources.keySet()) {
					LinkedTreeMap<String, Object> webchild = (LinkedTreeMap<String, Object>) webresources.get(key);
					LinkedTreeMap<String, Object> child = (LinkedTreeMap<String, Object>) resources.get(key);
					// An entry missing from the stored config has no old file to check, so it goes
					// straight to download.
					if (child != null) {
						File file = new File(getExternalFilesDir("accessory"), webchild.get("url").hashCode() + "");

						// Example: same md5 and the file is present, so it is skipped. If the md5
						// differs or the file is gone, the file is deleted and upConfig runs.
						if (webchild.get("md5").equals(child.get("md5")) && file.exists()) {
							continue;
						}

						file.delete();
					}
					upConfig(webchild);
				}
			} else {
				for (String key : webresources.keySet()) {
					upConfig((LinkedTreeMap<String, Object>) webresources.get(key));
				}
			}

			// Persisted and swapped in only after the loop. A parse or cast failure above leaves
			// the previous app.webConfig in place.
			RW.writeCurrencyBean(RootMenuActivity.this, webConfig, "web_config");

			app.webConfig = webConfig;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void upConfig(LinkedTreeMap<String, Object> webchild) {
		// Requests the url as a File with code 22, so progress and completion reach handler case
		// 22, which only logs them.
		app.NetRequest2(webchild.get("url") + "", 22, handler, "File");
	}

	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		// When this activity receives a new intent, a fresh push extra is handled the same way as
		// at launch.
		jpushction(intent.getStringExtra("jpush"));
	};

	// Acts on a push key once the layout has a size, polling every 5 ms. A null key does nothing.
	// "chat" checks the radio group's child 1; any other key checks child 0 and opens the module
	// whose nativeName equals the key.
	public void jpushction(final String key) {
		if (key != null) {
			FNApplication.handler.post(new Runnable() {
				public void run() {
					View view = getWindow().getDecorView().findViewById(android.R.id.content);
					if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
						FNApplication.handler.postDelayed(this, 5);
						return;
					}

					switch (key) {
					case "chat":
						((DrawableRadioButtonView) rg.getChildAt(1)).setChecked(true);
						break;
					default:
						((DrawableRadioButtonView) rg.getChildAt(0)).setChecked(true);
						openApp(Global.userInfo.getModuleList(), key);
						break;
					}
					FNApplication.handler.removeCallbacks(this);
				}
			});
		}
	}

	// Depth-first walk over the module tree: folders are searched through their "Children" list. A
	// match fires the app page's click listener with a throwaway View tagged with that module's
	// map, as if its icon had been tapped.
	public void openApp(List<LinkedTreeMap<String, Object>> appList, String key) {
		LinkedTreeMap<String, Object> personel;
		for (Iterator<LinkedTreeMap<String, Object>> iter = appList.iterator(); iter.hasNext();) {
			personel = iter.next();
			if ((boolean) personel.get("isFolder")) {
				openApp((List<LinkedTreeMap<String, Object>>) personel.get("Children"), key);
			} else if (key.equals(personel.get("nativeName"))) {
				View click = new View(getBaseContext());
				click.setTag(personel);
				rma.appview.click.onClick(click);
				break;
			}
		}
	}

	// Dispatches clicks by view id. After a case breaks, any open popup is dismissed and the
	// shared dialog cancelled. Cases that return early keep the dialog or popup they just showed.
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me:
			slidingMenu.showMenu();
			break;
		case R.id.reply:
			Intent intent = new Intent(this, CreateGroupActivity.class);
			startActivity(intent);
			break;
		case R.id.message:
			Intent intent1 = new Intent(this, ChatingActivity.class);
			intent1.putExtra("target", v.getTag() + "");
			startActivity(intent1);
			break;
		case R.id.phone:
			// The tag is "name,number". With both parts, a confirmation dialog shows the name and
			// stores the number on its delete button, whose click reaches the R.id.delete case
			// below.
			String[] x = v.getTag().toString().split(",");
			if (x.length > 1) {

				View v0 = View.inflate(this, R.layout.friend_dialog, null);
				Button bt = (Button) v0.findViewById(R.id.delete);
				TextView tv = (TextView) v0.findViewById(R.id.tito);
				tv.setText("友情提示");
				TextView tv0 = (TextView) v0.findViewById(R.id.content);
				tv0.setText("您确定要拨打" + x[0] + "的电话？");

				bt.setText("确定");
				bt.setTag(x[1]);
				dialog = new Dialog(this, R.style.root_menu_activity);
				dialog.setContentView(v0, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				return;

			} else {
				Toast.makeText(this, "当前用户没有手机号", Toast.LENGTH_SHORT).show();
				// Without a phone number the chat is opened instead
				intent = new Intent(this, ChatingActivity.class);
				// With no comma, the whole tag is used as the chat target.
				intent.putExtra("target", v.getTag() + "");
				startActivity(intent);
			}
			break;
		case R.id.delete:
			// Cleared before handing off to the dialer; the camera and picker cases below do the
			// same. onResume then sets it from isTailor.
			isNoBackground = false;
			call(v.getTag() + "");
			break;
		case R.id.group:
			intent = new Intent(this, TongShiActivity.class);
			intent.putExtra("isTeacher", "t");
			startActivity(intent);

			break;
		case R.id.tongshi:
			intent = new Intent(this, TongShiActivity.class);
			intent.putExtra("isTeacher", "s");
			startActivity(intent);
			break;
		case R.id.quzu:
			intent = new Intent(this, GroupActivity.class);
			startActivity(intent);
			break;
		case R.id.img:
			View view = View.inflate(this, R.layout.image_change, null);
			dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
			dialog.setContentView(view, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			Window window = dialog.getWindow();
			window.setWindowAnimations(R.style.img_change);
			WindowManager.LayoutParams wl = window.getAttributes();

			// Setting y to the display height pushes the sheet to the bottom edge of the screen.
			wl.y = getWindowManager().getDefaultDisplay().getHeight();
			wl.width = LayoutParams.MATCH_PARENT;
			wl.height = LayoutParams.WRAP_CONTENT;
			dialog.onWindowAttributesChanged(wl);
			dialog.setCanceledOnTouchOutside(true);

			dialog.show();
			return;
		case R.id.photograph:
			isNoBackground = false;
			try {
				PictureUtil.openCamera(this, 2);
			} catch (Exception e) {
				Toast.makeText(this, "在权限管理中请允许本程序调用摄像头", Toast.LENGTH_SHORT).show();
				e.printStackTrace();

			}
			break;
		case R.id.map:
			isNoBackground = false;
			PictureUtil.openFileManager(this, 1);
			break;
		case R.id.theme:
			config.edit().putBoolean("isFirstShowTheme", false).commit();
			startActivity(new Intent(this, ThemeChangeActivity.class));
			break;
		case R.id.right:

			// Acts as a toggle. The first click shows the menu and returns before cleanup. A click
			// while it is showing breaks, and the cleanup below dismisses it and nulls popup.
			if (popup == null) {

				View popupMenuView = View.inflate(this, R.layout.root_menu_dialog, null);

				popup = new PopupWindow(popupMenuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				popup.showAsDropDown(right, 0, -(int) getResources().getDimension(R.dimen.text_size_sixty_dip));
				return;
			}
			break;

		case R.id.btn_background:
			Beginning((LinkedTreeMap<String, Object>) v.getTag());
			break;

		case R.id.seek:

			startActivity(new Intent(this, GaltaDorActivity.class));

			break;
		case R.id.scan:
			try {
				// Opening and releasing the camera checks access first. A denied permission throws
				// and shows the toast instead of starting the scanner.
				Camera.open().release();
				startActivity(new Intent(RootMenuActivity.this, CActivity.class));
			} catch (Exception E) {
				Toast.makeText(this, "在权限管理中请允许本程序调用摄像头", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.twocode:
			try {
				// Payload is "usercode,name,sex,BLIM", encoded as UTF-8.
				String LZString = Global.userInfo.getUsercode() + "," + Global.userInfo.getName() + ","
						+ Global.userInfo.getSex() + ",BLIM";

				int QR_WIDTH = (int) getResources().getDimension(R.dimen.text_size_two_hundred_five_dip);
				int QR_HEIGHT = (int) getResources().getDimension(R.dimen.text_size_two_hundred_five_dip);
				Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
				hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
				BitMatrix matrix = new QRCodeWriter().encode(LZString, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT,
						hints);
				int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

				// Pixels are row-major, so with a width of 4, module (x 1, y 2) lands at index 2 ×
				// 4 + 1 = 9. Set modules become opaque black and the rest opaque white.
				for (int y = 0; y < QR_HEIGHT; y++) {
					for (int x1 = 0; x1 < QR_WIDTH; x1++) {
						if (matrix.get(x1, y)) {
							pixels[y * QR_WIDTH + x1] = 0xff000000;
						} else {
							pixels[y * QR_WIDTH + x1] = 0xffffffff;
						}
					}
				}
				Bitmap bitmap = Bitmap.createBitmap(pixels, QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
				View view1 = View.inflate(this, R.layout.erma_image, null);
				ImageView tow_code = (ImageView) view1.findViewById(R.id.tow_code);
				tow_code.setImageBitmap(bitmap);
				// A local dialog, so the cleanup at the end of onClick does not cancel it.
				Dialog dialog1 = new Dialog(this, R.style.root_menu_activity);
				dialog1.setContentView(view1, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
				dialog1.setCanceledOnTouchOutside(true);
				dialog1.show();
			} catch (Exception E) {

			}
			break;
		case R.id.Gesture:
			Intent intent2 = new Intent(this, GestureActivity.class);
			startActivity(intent2);

			break;
		case R.id.two_code:
			intent = new Intent(this, X5Browser.class);
			intent.putExtra("NativeHead", "1");
			intent.putExtra("medi", "应用推广");
			intent.putExtra("weburl", Global.mapUrl.get("QRCode"));
			startActivity(intent);

			break;

		case R.id.versions:
			intent = new Intent(this, X5Browser.class);
			intent.putExtra("NativeHead", "1");
			intent.putExtra("medi", "版本");
			intent.putExtra("weburl", Global.mapUrl.get("cpdt.do"));
			startActivity(intent);

			break;

		case R.id.rl_clean_cache:
			TextView tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
			View v1 = View.inflate(this, R.layout.friend_dialog, null);
			TextView tvTitle = (TextView) v1.findViewById(R.id.tito);
			tvTitle.setText("友情提示");
			TextView tvContent = (TextView) v1.findViewById(R.id.content);
			tvContent.setText("当前缓存大小" + tv_cache_size.getText().toString());
			// Local as well; each button finds it again through its tag, so the trailing cleanup
			// does not close it.
			final Dialog dialog0 = new Dialog(this, R.style.root_menu_activity);
			dialog0.setContentView(v1, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			dialog0.setCanceledOnTouchOutside(true);
			Button bt1 = (Button) v1.findViewById(R.id.cancel);
			Button bt0 = (Button) v1.findViewById(R.id.delete);
			bt1.setTag(dialog0);
			bt1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Dialog dialog = (Dialog) v.getTag();
					dialog.dismiss();

				}
			});
			bt0.setTag(dialog0);
			bt0.setText("清除");
			bt0.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						// A failed clean is only printed. The toast and the size refresh still
						// run.
						DataCleanManager.cleanAppDataCache(RootMenuActivity.this);

					} catch (Exception e) {
						e.printStackTrace();
					}

					Dialog dialog = (Dialog) v.getTag();
					dialog.dismiss();
					Toast.makeText(RootMenuActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
					refreshCacheSize();
				}
			});
			dialog0.show();
			break;

		case R.id.btn_logout:
			String iD = config.getString("ID", null);
			if (iD != null) {
				// Removes everything between the first and the last comma, keeping the commas:
				// "a,b,c,d" becomes "a,,d". A value with only one comma is left unchanged.
				iD = iD.replaceAll("(?<=,).+(?=,)", "");
				config.edit().putString("ID", iD).commit();
			}

			try {
				// Sends a status 302 message with a millisecond timestamp over the chat connection
				// before it is closed. A send failure does not stop the logout.
				Global.cc.send("{\"status\":302,\"from\":\"" + Global.userInfo.getUsercode()
						+ "\",\"time\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date())
						+ "\",\"target\":\"0\",\"msg\":\"1\"}");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Order matters: the push alias is removed while Global.userInfo is still readable,
			// then the chat connection is closed before Login opens and this activity finishes.
			PushManager.INSTANSE.unsetAliasAndTags(Global.userInfo.getUsercode());

			app.exitCC();

			Intent intents = new Intent(this, Login.class);
			intents.putExtra("flag", "cleanPassword");
			startActivity(intents);
			finish();

			break;
		}
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}

	// Launches the system crop for a 1:1 picture, output 100 dp square in pixels, returned as data
	// with request code 3. isTailor stays false until the result arrives.
	public void startPhotoZoom(Uri uri) {
		isTailor = false;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);


		intent.putExtra("outputX", app.dip2px(100));
		intent.putExtra("outputY", app.dip2px(100));
		intent.putExtra("noFaceDetection", false);

		intent.putExtra("return-data", true);

		startActivityForResult(intent, 3);
	}

	// Crops through the given activity, so the result goes to that activity's onActivityResult. On
	// Android N and later the file path is turned into a MediaStore content URI with read
	// permission granted, because file URIs cannot be passed there. A null URI does nothing.
	public void startActionCrop(Uri imgUri, Activity activity) {
		if (imgUri != null) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			Uri uri;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				String path = imgUri.getPath();
				File file = new File(path);
				uri = getImageContentUri(file);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				uri = imgUri;
			}

			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", app.dip2px(100));
			intent.putExtra("outputY", app.dip2px(100));
			intent.putExtra("scale", true);
			intent.putExtra("noFaceDetection", false);
			intent.putExtra("return-data", true);
			activity.startActivityForResult(intent, 3);
		}
	}

	// Finds the image's MediaStore row by file path and builds its content URI from the _ID. An
	// unindexed but existing file gets a new row; a missing file gives null.
	private Uri getImageContentUri(File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);

		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			Uri baseUri = Uri.parse("content://media/external/images/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		} else {
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}

	protected void onResume() {

		super.onResume();
		// Restores the inherited isNoBackground flag from isTailor, which the picker and crop
		// paths set back to true once their result is handled.
		isNoBackground = isTailor;
		// Refreshes the app page on every resume; onRestart also calls it, so it runs twice when
		// returning from the background.
		AppView.appview.getBegNomber(null);
	}

	protected void onRestart() {
		super.onRestart();
		AppView.appview.getBegNomber(null);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode != RESULT_OK) { // the camera, crop or picker was left without a picture
			return;
		}
		// Request codes match the launchers: 2 camera, 3 crop, 1 file picker. Each shows the
		// picture at once, then saves and uploads it on a worker thread so file work stays off the
		// UI thread. The upload reply comes to handler case 21.
		switch (requestCode) {
		case 2:
			final String imgPath = PictureUtil.TAKE_PHOTO_PATH;
			isTailor = true;

			Bitmap mapc = PictureUtil.getBitmap(this, imgPath);

			iv.setImageBitmap(mapc);

			new Thread() {

				public void run() {

					try {

						sendData(saveCroppedImage(BitmapFactory.decodeStream(new FileInputStream(imgPath))));
					} catch (Exception e) {
					}
				};
			}.start();
			break;
		case 3:

			isTailor = true;

			Bitmap mapc0 = PictureUtil.getBitmap(this, PictureUtil.CROP_PATH);
			// The crop result is made circular before it is shown and uploaded.
			final Bitmap bitmap = app.getcircleBitmap(mapc0);

			RootMenuActivity.iv.setImageBitmap(bitmap);

			new Thread() {

				public void run() {

					try {

						sendData(saveCroppedImage(bitmap));
					} catch (Exception e) {
					}
				};
			}.start();

			break;
		case 1:
			if (data != null) {

				// The picker's URI is resolved to a file path through Tran before decoding.
				Uri uri = data.getData();

				final String imgPath0 = Tran.imgUriToAbsolutePath(this, uri);


				isTailor = true;

				Bitmap mapc2 = PictureUtil.getBitmap(this, imgPath0);

				iv.setImageBitmap(mapc2);
				new Thread() {

					public void run() {

						try {

							sendData(saveCroppedImage(BitmapFactory.decodeStream(new FileInputStream(imgPath0))));
						} catch (Exception e) {
						}
					};
				}.start();

			}
			break;
		default:
			break;
		}

	}

	// Takes the bitmap from the "data" extra, which a crop started with return-data supplies. Any
	// missing part returns early without touching the avatar.
	private void setPicToView(Intent picdata) {
		if (picdata == null) {
			return;
		}
		Bundle extras = picdata.getExtras();
		if (extras == null) {
			return;
		}
		final Parcelable p = extras.getParcelable("data");
		if (p == null) {
			return;
		}

		iv.setImageBitmap((Bitmap) p);
		new Thread() {

			public void run() {

				try {

					sendData(saveCroppedImage((Bitmap) p));
				} catch (Exception e) {
				}
			};
		}.start();
	}

	private File saveCroppedImage(Bitmap bmp) {
		// Uses one fixed file name, so each save overwrites the last one. PNG is lossless, so the
		// quality value of 80 has no effect.
		File file = new File(getExternalFilesDir("accessory"), "LZC.jpg");
		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// null tells sendData to skip the upload.
			return null;
		}
		return file;
	}

	public void sendData(final File file) {
		if (file == null)
			return;
		// Uploads the file with the user code as desc, using code 21 so the result reaches handler
		// case 21.
		app.NetRequest2(Global.mapUrl.get("uploadHeadimg.do"), 21, handler, new HashMap<String, Object>() {
			{
				put("file", file);
				put("desc", Global.userInfo.getUsercode());
			}
		});
	}

	public void onBackPressed() {
		// Back is handed to app.isExit instead of the default finish.
		app.isExit();
	}

	// Replaces the update prompt with a progress dialog and starts the download with code 0, so
	// handler case 0 drives the bar. Any file from an earlier run, named like the resources after
	// the hash of its url, is deleted first.
	public void Beginning(LinkedTreeMap<String, Object> data) {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
		View view = View.inflate(this, R.layout.layout_loadapk, null);
		final Dialog dl = new Dialog(this, R.style.root_menu_activity);
		dl.setContentView(view, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dl.setCanceledOnTouchOutside(true);
		dl.show();
		progressBar = (ProgressBar) dl.findViewById(R.id.content_view_progress);
		percentText = (TextView) dl.findViewById(R.id.percent);
		Button bt = (Button) dl.findViewById(R.id.btn_background);
		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dl.cancel();

			}
		});

		dl.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// The views are about to go away, so they are nulled before handler case 0 touches
				// them again. Below 100 percent the download is handed to VersionService.
				progressBar = null;
				percentText = null;
				if (loading_process < 100) {
					Intent intent = new Intent(RootMenuActivity.this, VersionService.class);
					intent.putExtra("value", "start");
					startService(intent);
				}
			}
		});
		File file = new File(getExternalFilesDir("accessory"), data.get("versionurl").hashCode() + "");
		file.delete();

		app.NetRequest2(data.get("versionurl") + "", 0, handler, "File");
	}

	// A failed size lookup leaves the label empty. The same text is returned.
	private String refreshCacheSize() {
		String sizeText = "";
		try {
			sizeText = DataCleanManager.getAppDataCacheSize(this);
		} catch (Exception e) {
		}
		TextView tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
		tv_cache_size.setText(sizeText);
		return sizeText;
	}

	// Only when Wi-Fi is connected does it show a toast and open the APK URL under Global.IP with
	// ACTION_VIEW. It returns whether that happened.
	public static boolean isWifiConnected(Context context) {
		boolean z = true;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo.isConnected()) {
			Toast.makeText(context, "开始下载应用", Toast.LENGTH_LONG).show();
			Uri uri = Uri.parse(Global.IP + "/pages/im/QR/app-android.apk");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);

		} else {
			z = false;
		}

		return z;

	}

	// Fetches birthday info twice: once into handler case 2, and once into the inline handler
	// below. When the inline parse leaves stute as "0", it sends updMsgReaded for 12001 and opens
	// CustomerDialog. If parsing fails, the check still uses the previous stute, which starts as
	// "0".
	public void birth() {

		app.getString(String.format(Global.mapUrl.get("getSfsr.do"), Global.userInfo.getCode()), handler, 2);


		app.NetRequest2(String.format(Global.mapUrl.get("getSfsr.do"), Global.userInfo.getCode()), 0, new Handler() {
			public void handleMessage(Message msg) {

				try {
					BirthInfo wui = new Gson().fromJson(msg.obj + "", BirthInfo.class);
					if ("200".equals(wui.getCode() + "")) {
						img = wui.getData().getImg();
						String username = Global.userInfo.getUsercode();
						stute = wui.getData().getSfsr();
						Log.e("zaza", stute);
					} else {
						Log.e("Z", "信息失败");
					}
				} catch (Exception e) {
					Log.e("Z", "信息异常");
				}

				if (stute.equals("0")) {
					Intent intent0 = new Intent();
					app.NetRequest2(String.format(Global.mapUrl.get("updMsgReaded.do"), 12001, false), 0, null,
							"String");
					intent0.setClass(RootMenuActivity.this, CustomerDialog.class);
					startActivity(intent0);
				}
			}
		}, "String");
	}


}
