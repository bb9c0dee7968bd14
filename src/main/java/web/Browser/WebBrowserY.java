/*
 * Hosts a WebView page and gives it a JavaScript bridge named "APP". Through the bridge the page
 * can close the screen, go back, view images, ask for a location fix, pick or take a photo to
 * upload, and download and open files. Each page call goes to cmd, which acts only when the launch
 * url's host matches pageHost (updated in onPageStarted), and results reach the page by loading
 * "javascript:cb(arg)" into the WebView. An upload spans several calls: cmd stores uploadUrl and
 * method, onClick starts a picker or the camera, onActivityResult resolves a file, and sendData
 * posts it. A worker thread animates the optional header progress bar, and progressGen ends older
 * threads.
 */
package web.Browser;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.in.LocationService;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.IRequestCallback;
import com.fn.YDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.yr.R;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.util.EntityUtils;

import tools.StringUtil;

import zoom_img.ViewPagerActivity;

@SuppressLint("JavascriptInterface")
public class WebBrowserY extends BarterActivity {
	/**
	 * method holds the page callback name for upload results, and url holds the launch address
	 * read from the "weburl" extra.
	 */
	String method, url;
	/**
	 * Target of the multipart post in sendData; only the "upload" bridge command sets it, so that
	 * command has to run before a picked photo is sent.
	 */
	String uploadUrl;
	private WebView webView;
	private ProgressBar playback;
	int progress;
	/**
	 * Milliseconds between progress steps: 200 while loading and 8 after onPageFinished. For
	 * example, 100 steps take 20 s at 200 ms but under a second at 8 ms.
	 */
	int speed = 200;
	/**
	 * Bottom sheet built by the "upload" command; onClick cancels it after any click.
	 */
	private Dialog dialog;
	/**
	 * Host of the page currently loading, checked by cmd; volatile because bridge calls arrive off
	 * the UI thread.
	 */
	private volatile String pageHost;
	/**
	 * Generation counter: each playbackProgress call increments it, and a loop holding an older
	 * value exits, so only the newest thread drives the bar.
	 */
	private volatile int progressGen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.uri);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String NativeHead = intent.getStringExtra("NativeHead");
		// Only a "NativeHead" extra of exactly "1" keeps the native header with its progress bar
		// and title. Any other value, including a missing extra, hides the header and shows the
		// app progress dialog, which onPageFinished cancels.
		if (!"1".equals(NativeHead)) {
			findViewById(R.id.head3).setVisibility(View.GONE);
			app.showProgress(this, null, true);
		} else {
			// playback stays null when the header is hidden; shouldOverrideUrlLoading checks for
			// that before restarting the bar.
			playback = (ProgressBar) findViewById(R.id.playback);
			playbackProgress();
			String medi = intent.getStringExtra("medi");
			if (medi != null)
				((TextView) findViewById(R.id.medi)).setText(medi);

			Button left = (Button) findViewById(R.id.left);
			Drawable img = getResources().getDrawable(R.drawable.selector_back);
			// setCompoundDrawables needs explicit bounds, so the icon is sized to 48x20 dp,
			// converted to pixels by app.dip2px.
			img.setBounds(0, 0, app.dip2px(48.0F), app.dip2px(20.0F));
			left.setCompoundDrawables(img, null, null, null);
		}
		url = intent.getStringExtra("weburl");
		// url has to be set before init, which uses it for cookies, pageHost and the first load.
		init();
	}

	/** 加载条 **/
	void playbackProgress() {
		// A later call changes progressGen, which fails this thread's loop condition and stops it.
		final int gen = ++progressGen;
		new Thread() {
			public void run() {
				// Trace: setProgress(99) leaves progress at 100, so after the sleep the bar is
				// hidden on the UI thread. The next pass sets 100, leaves progress at 101 and ends
				// the loop.
				while (progress < 101 && gen == progressGen) {
					try {
						playback.setProgress(progress++);
						Thread.sleep(speed);

						if (progress == 100) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									playback.setVisibility(View.INVISIBLE);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	@SuppressLint("NewApi")
	private void init() {
		webView = (WebView) findViewById(R.id.webview);
		// Only cmd carries @JavascriptInterface, so it is the single method page scripts can call
		// on APP. It returns data unchanged on every path.
		webView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public String cmd(String key, final String data) {
				// Commands run only while the loading page shares the launch url's host. If the
				// user navigates from host a to host b, pageHost becomes b and each call just
				// echoes data.
				if (!TextUtils.equals(hostOf(WebBrowserY.this.url), pageHost))
					return data;
				switch (key) {
				case "close"://关闭当前页面
					WebBrowserY.this.finish();
					break;
				case "dialogClose":// android 原生返回键
					// Reuses the back-key handler, which posts to the UI thread: the page steps
					// back in history, or the screen closes at the start.
					WebBrowserY.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
					break;
				case "viewImg": {
					try {
						// data is a JSON object whose srcs and index are passed to the image
						// pager; malformed JSON is only logged and nothing opens.
						BrowserViewIngBean bean = new Gson().fromJson(data, BrowserViewIngBean.class);
						Intent i = new Intent(WebBrowserY.this, ViewPagerActivity.class);
						i.putExtra("picPath", bean.getSrcs());
						i.putExtra("index", bean.getIndex());
						WebBrowserY.this.startActivity(i);
					} catch (JsonSyntaxException e) {
						Log.e("Z", "异常值：" + data);
					}
					break;
				}
				case "location":
					LocationService locationService = new LocationService(WebBrowserY.this);
					LocationClientOption mOption = locationService.getDefaultLocationClientOption();
					// The default options are changed to battery-saving mode and "bd09ll"
					// coordinates before the service starts.
					mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
					mOption.setCoorType("bd09ll");
					locationService.setLocationOption(mOption);
					locationService.registerListener(new BDLocationListener() {

						@Override
						public void onReceiveLocation(BDLocation location) {
							// A null fix or location type 167 sends nothing to the page. The
							// service is stopped in every case, so each "location" call gives at
							// most one callback.
							if (location != null && location.getLocType() != 167) {
								Gson gson = new Gson();
								Map<String, Double> map = new HashMap<String, Double>();
								map.put("lng", location.getLongitude());
								map.put("lat", location.getLatitude());
								// Produces {"lng":..,"lat":..}, which becomes the argument of the
								// page function named by the cb field of data.
								final String loc = gson.toJson(map);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											// data is parsed again inside the UI runnable, and any
											// parse or load error is only logged.
											Upload uplad = new Gson().fromJson(data, Upload.class);
											webView.loadUrl("javascript:" + uplad.cb + "(" + loc + ")");
										} catch (Exception e) {
											Log.e("Z", "Exception:" + e);
										}
									}
								});
							}
							locationService.stop();
						}
					});
					locationService.start();
					break;
				case "upload":// 上传
					// Stores the post target and the callback name that sendData uses later, once
					// the user has picked or taken a photo.
					Upload uplad = new Gson().fromJson(data, Upload.class);
					uploadUrl = uplad.url;
					method = uplad.cb;
					try {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// cmd runs off the UI thread, so the sheet is built in a posted
								// runnable; clicks on its photograph and map buttons reach
								// onClick.
								View view = View.inflate(WebBrowserY.this, R.layout.image_change, null);
								dialog = new Dialog(WebBrowserY.this, R.style.transparentFrameWindowStyle);
								dialog.setContentView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
								Window window = dialog.getWindow();
								// 设置窗口弹出动画
								window.setWindowAnimations(R.style.img_change); // 添加动画
								WindowManager.LayoutParams wl = window.getAttributes();
								// 根据x，y坐标设置窗口需要显示的位置
								wl.y = getWindowManager().getDefaultDisplay().getHeight(); // 设置显示在dialog最下方
								wl.width = ActionBar.LayoutParams.FILL_PARENT;
								wl.height = ActionBar.LayoutParams.WRAP_CONTENT;
								dialog.onWindowAttributesChanged(wl);

								dialog.setCanceledOnTouchOutside(true);
								dialog.show();

							}
						});
					} catch (Exception e) {
						Log.e("Z", "upload" + e);
					}
					break;
				case "get":

					break;
				case "openPdf":
				case "downloadApp":
				case "openFile":
					// For these three commands, data carries a url, and the default file name is
					// the text after the url's last slash.
					UrlBean x = new Gson().fromJson(data, UrlBean.class);
					final YDialog dialog = new YDialog(WebBrowserY.this);
					dialog.show();
					String filename = x.url.substring(x.url.lastIndexOf("/") + 1);
					java.net.URLConnection con = null;
					try {
						URL url = new URL(x.url);
						con = url.openConnection();
						// A connection is opened just to read this header. Spaces and quotes are
						// stripped, the header is split on ';', and a filename part, URL-decoded,
						// replaces the default. For example, attachment; filename="a%20b.pdf"
						// gives "a b.pdf". If the header is missing, the exception is logged and
						// the path name is kept.
						String[] rsp = con.getHeaderField("Content-Disposition").replace(" ", "").replace("\"", "").split(";");
						for (String r : rsp) {
							if (r.startsWith("filename")) {
								filename = URLDecoder.decode(r.substring(r.indexOf("=") + 1));
								break;
							}
						}
					} catch (Exception e1) {
						Log.e("Z", "" + e1);
					} finally {
						if (con instanceof java.net.HttpURLConnection)
							((java.net.HttpURLConnection) con).disconnect();
					}
					// baseName drops any directory parts so the file lands directly in the cache
					// dir. The external cache is used when external storage exists, otherwise the
					// internal one.
					final File fl = new File(Environment.getExternalStorageDirectory().exists() ? getExternalCacheDir() : getCacheDir(), baseName(filename));
					new Dd().doulod(dialog, WebBrowserY.this, fl, x.url, new IRequestCallback() {

						@Override
						public void success(Object result, int type) {
							if (dialog != null && dialog.isShowing()) {
								dialog.cancel();
							}

							// Types 77 and 404 post toasts to the UI thread. Type 200 runs chmod
							// 644 on the file, clears isNoBackground (onResume sets it back to
							// true) and opens the file.
							switch (type) {
							case 77:
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(WebBrowserY.this, "文件正在下载中", Toast.LENGTH_SHORT).show();
									}
								});
								break;
							case 200:
								if (app.runCommand("chmod 644 " + fl.getAbsolutePath())) {
									isNoBackground = false;
									if (app.mDialog != null && app.mDialog.isShowing())
										app.mDialog.cancel();
									StringUtil.OpenFile(fl, WebBrowserY.this);
								}
								break;
							case 404:
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(WebBrowserY.this, "文件下载失败", Toast.LENGTH_SHORT).show();
									}
								});
								break;
							default:
								break;
							}
						}
					});
					break;

				}
				return data;
			}

		}, "APP");
		webView.setWebChromeClient(new WebChromeClient());
		WebSettings webSettings = webView.getSettings();
		// 开启javaScript脚本
		webSettings.setJavaScriptEnabled(true);

		webSettings.setBuiltInZoomControls(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setBlockNetworkLoads(false);
		webSettings.setDomStorageEnabled(true);
		// 设置缓存模式
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		try {
			// Copies each cookie from the shared HTTP client into the WebView cookie store under
			// the launch url, e.g. "sid=v; Path=/; Domain=h; HttpOnly". Any failure is printed and
			// loading goes on.
			CookieManager cookieManager = CookieManager.getInstance();
			@SuppressWarnings("deprecation")
			List<Cookie> ck = ((AbstractHttpClient) FNApplication.httpClient).getCookieStore().getCookies();
			for (int i = 0; i < ck.size(); i++) {
				String s = String.format("%s=%s; Path=%s; Domain=%s; HttpOnly", ck.get(i).getName(), ck.get(i).getValue(), ck.get(i).getPath(), ck.get(i).getDomain());
				cookieManager.setCookie(url, s);
			}
			// Flushes the copied cookies before the first loadUrl.
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 加载页面
		pageHost = hostOf(url);
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			// On each in-page navigation, the bar is reset to 0 at 200 ms per step, and the new
			// playbackProgress generation stops the previous thread.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (playback != null) {
					playback.setProgress(0);
					progress = 0;
					speed = 200;
					playback.setVisibility(View.VISIBLE);
					playbackProgress();
				}
				view.loadUrl(url);
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Every page start, including redirects and history moves, updates pageHost, so
				// cmd checks against the current page.
				pageHost = hostOf(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Drops the step delay to 8 ms so the remaining steps finish quickly.
				speed = 8;
				if (app.mDialog != null && app.mDialog.isShowing())
					app.mDialog.cancel();
			}

		});

		// 处理网页中的文件下载
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Same steps as the bridge's file commands, but the name comes only from the url
				// path; the contentDisposition argument is not read.
				final YDialog dialog = new YDialog(WebBrowserY.this);
				dialog.show();
				String filename = url.substring(url.lastIndexOf("/") + 1);
				final File fl = new File(Environment.getExternalStorageDirectory().exists() ? getExternalCacheDir() : getCacheDir(), baseName(filename));
				new Dd().doulod(dialog, WebBrowserY.this, fl, url, new IRequestCallback() {

					@Override
					public void success(Object result, int type) {

						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}

						switch (type) {
						case 77:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(WebBrowserY.this, "文件正在下载中", Toast.LENGTH_SHORT).show();
								}
							});
							break;
						case 200:
							// Here the 200 branch uses the File passed as result instead of fl.
							if (app.runCommand("chmod 644 " + ((File) result).getAbsolutePath())) {
								isNoBackground = false;
								if (app.mDialog != null && app.mDialog.isShowing())
									app.mDialog.cancel();
								StringUtil.OpenFile((File) result, WebBrowserY.this);
							}
							break;
						case 404:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(WebBrowserY.this, "文件下载失败", Toast.LENGTH_SHORT).show();
								}
							});
							break;
						default:
							break;
						}
					}
				});
			}
		});
	}

	/**
	 * Returns null for null input; Uri.getHost can also give null for a url without a host.
	 */
	private static String hostOf(String u) {
		return u == null ? null : Uri.parse(u).getHost();
	}

	/**
	 * Keeps only the last path element, e.g. "../x.pdf" gives "x.pdf", and prefixes "." or ".."
	 * with "_" so neither names a directory.
	 */
	private static String baseName(String name) {
		String n = new File(name).getName();
		return (".".equals(n) || "..".equals(n)) ? "_" + n : n;
	}

	/**
	 * Gson target for the data of "upload" and "location"; url and cb are the JSON keys read.
	 */
	class Upload {
		String url, cb;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set on every resume; the camera, gallery and file-open paths clear it before leaving for
		// another activity.
		isNoBackground = true;

	}

	/**
	 * Handles the header back button and the upload sheet's photograph and map buttons, then
	 * cancels the sheet if it is showing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.photograph:
			try {
				isNoBackground = false;
				// Opening and releasing the camera first means a refused camera makes this throw,
				// so the permission toast is shown instead of the capture screen.
				Camera c = Camera.open();
				c.release();
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// The photo is written to a fixed file on external storage, and request code 2 in
				// onActivityResult reads the same path.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "LZC.jpg")));
				startActivityForResult(intent, 2);
			} catch (Exception e) {
				Toast.makeText(this, "在权限管理中请允许本程序调用摄像头", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			break;
		case R.id.map:

			isNoBackground = false;
			// Request code 1 is the gallery pick and 2 the camera; onActivityResult branches on
			// these.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, 1);

			break;
		default:
			break;
		}
		if (dialog != null && dialog.isShowing())
			dialog.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 相册
				Uri uri = data.getData();
				String path;
				// A uri with an authority is resolved through the DATA column, and one without is
				// read as a plain file path. A null cursor, an empty result or a missing column
				// shows the not-found toast and uploads nothing.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					if (null == cursor) {
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					try {
						int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						if (!cursor.moveToFirst() || idx < 0) {
							Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
							return;
						}
						path = cursor.getString(idx);
					} finally {
						// Runs on the early return as well, so the cursor is always closed once
						// queried.
						cursor.close();
					}
				} else {
					path = uri.getPath();
				}
				sendData(new File(path));
				break;
			case 2:// 拍照
				sendData(new File(Environment.getExternalStorageDirectory() + "/LZC.jpg"));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Posts the file as multipart part "file" to uploadUrl on a worker thread using the shared
	 * client. On status 200 with a non-empty body, it calls the page function named by method with
	 * that body. Other statuses are only logged, and the progress dialog is cancelled in finally
	 * on every outcome.
	 */
	public void sendData(final File file) {
		app.showProgress(this, "上传图片中..", false);
		new Thread() {
			@Override
			public void run() {
				try {
					final HttpPost post = new HttpPost(uploadUrl);
					final MultipartEntity entity = new MultipartEntity();
					entity.addPart("file", new FileBody(file));
					post.setEntity(entity);
					HttpResponse response = FNApplication.httpClient.execute(post);
					if (200 == response.getStatusLine().getStatusCode()) {
						HttpEntity entitys = response.getEntity();
						final String s = EntityUtils.toString(entitys);
						if (!StringUtil.isNull(s))
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										// The body is inserted unquoted, so it has to be a valid
										// JavaScript expression such as JSON.
										webView.loadUrl("javascript:" + method + "(" + s + ")");
									} catch (Exception e) {
										Log.e("Z", "Exception:" + e);
									}
								}
							});
					} else {

						HttpEntity entitys = response.getEntity();
						final String s = EntityUtils.toString(entitys);
						Log.e("Z", response.getStatusLine().getStatusCode() + ":javascript:" + method + "('" + s + "')");
					}
				} catch (Exception e) {
					Log.e("Z", "uploadE:" + e);
				} finally {
					if (app.mDialog != null && app.mDialog.isShowing()) {
						app.mDialog.cancel();
					}
				}
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Posted to the UI thread because the "dialogClose" command calls onKeyDown from the
			// bridge thread with a null event. At the start of history, webView is cleared and the
			// activity finishes.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (webView != null && webView.canGoBack()) {
						webView.goBack();
					} else {
						webView = null;
						finish();
					}
				}
			});

			break;
		// Menu moves forward when possible. Back and menu both return true, and every other key
		// goes to super.
		case KeyEvent.KEYCODE_MENU:
			if (webView.canGoForward()) {
				webView.goForward();
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Gson target for the file commands; only the url key is read.
	 */
	class UrlBean {
		String url;
	}
}
