/*
 * Shows one repair order. On create it requests the order details by formId and token through
 * app.getString, and the reply arrives on mHandler with what 1. That reply fills the applicant
 * fields and the repair type, and builds a horizontal strip of attachment images. The ok button
 * sends a second request, answered with what 2; if that reply carries data, the order ids and the
 * applicant values stored by the details reply go to the next screen. The pass button posts a
 * finish flag on a background thread and reports the outcome through toasts posted to the
 * application handler.
 */
package app.rear;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.rear.bean.CompanyJsonBean;
import app.rear.bean.DetailsJsonBean;
import app.rear.bean.MaintainJsonBean;
import app.rear.bean.RepairJsonBean;
import app.task.bean.FujianBean;

import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.YDialog;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import zoom_img.ViewPagerActivity;

public class SendMaintainDetailsRepairActivity extends BarterActivity implements View.OnClickListener {

	private String isfinish="";
	private Button btn_pass, btn_back, btn_ok;
	private EditText persion_feedback_edt;
	private String mUserId, mName, mPhone, mdept, mToken, mUserCode, companyName,
	companyId;
	private int mId, formId, sendid;
	private TextView type_tv;
	private CommonRecyclerAdapter<FujianBean> mFuJianAdapter;
	RecyclerView  fujianRe;
	private TextView Tvname, TvuserCode, TvPhone, Tvdept, TvAdd;
	/**
	 * Applicant name, code and department, set only when the details reply parses with code 0, and
	 * forwarded to the flow screen and the follow-up screen; until then they are null.
	 */
	private String Sqrname, Sqrcode, Sqrdept, userId,formApp;
	private List<CompanyJsonBean.DataBean> datasBeanList;
	private List<RepairJsonBean.DataBean> datasBeanList2;
	/**
	 * Shown in the company field until the details reply replaces it.
	 */
	private String realname="示例公司";
	private TextView com_tv;
	private String comId="CORP0000000010";
	Dialog dialog2;
	private String repairname="日常维修",
	repairId="1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_ser_details_activity);
		TextView medi = (TextView) findViewById(R.id.medi);
		medi.setText("维修单详情");
		Button right2=(Button)findViewById(R.id.left);
		Intent intent = getIntent();
		mToken = intent.getStringExtra("token");
		// Missing int extras fall back to 0, so a missing formid makes the details request use 0.
		mId = intent.getIntExtra("id", 0);
		formId = intent.getIntExtra("formid", 0);
		sendid = intent.getIntExtra("sendid", 0);
		isfinish=intent.getStringExtra("isfinish");
		userId=intent.getStringExtra("userId");
		formApp=intent.getStringExtra("formApp");
		Tvname = (TextView) this.findViewById(R.id.edt_sqr);
		TvuserCode = (TextView) this.findViewById(R.id.edt_num);
		TvPhone = (TextView) this.findViewById(R.id.edt_phone);
		Tvdept = (TextView) this.findViewById(R.id.edt_dep);
		TvAdd = (TextView) this.findViewById(R.id.edt_adr);
		persion_feedback_edt=(EditText)findViewById(R.id.persion_feedback_edt);
		btn_pass = (Button) this.findViewById(R.id.pass);
		btn_back = (Button) this.findViewById(R.id.back);
		btn_ok = (Button) this.findViewById(R.id.ok);
		com_tv=(TextView)findViewById(R.id.edt_com);
		com_tv.setText(realname);
		type_tv=(TextView)findViewById(R.id.edt_type);
		// Removing focus in both touch and non-touch modes makes the feedback box read-only; it
		// only displays the content from the details reply.
		persion_feedback_edt.setFocusable(false);
		persion_feedback_edt.setFocusableInTouchMode(false);
		btn_pass.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		Tvname.setText(mName);
		TvuserCode.setText(mUserCode);
		TvPhone.setText(mPhone);
		Tvdept.setText(mdept);
		// At first only the ok button is visible; back and pass stay hidden.
		btn_ok.setVisibility(View.VISIBLE);

		btn_back.setVisibility(View.GONE);
		btn_pass.setVisibility(View.GONE);
		Drawable left = getResources().getDrawable(R.drawable.selector_back);
		// Bounds of 48 by 20 dp converted to pixels are required because setCompoundDrawables
		// draws the drawable at the bounds it already has.
		left.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
		right2.setCompoundDrawables(left, null, null, null);
		Button right=(Button)findViewById(R.id.right2);
		right.setText("流 程");
		fujianRe = (RecyclerView) findViewById(R.id.re_photo);
		LinearLayoutManager ms = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		fujianRe.setLayoutManager(ms);
		// Each attachment cell loads its image asynchronously: the loader hands a Bitmap in
		// msg.obj to a handler made for that bind, and a null obj leaves the cell as it is.
		mFuJianAdapter = new CommonRecyclerAdapter<FujianBean>(this, R.layout.repair_img_item) {
			@Override
			public void onUpdate(final BaseAdapterHelper helper, final FujianBean item, int position) {
				FNApplication.loaderimg.downloadImage(item.getUrl(), 0, new Handler(){
					public void handleMessage(Message msg) {
						if (msg.obj!=null){
							Bitmap mBitmap=(Bitmap)msg.obj;
							helper.setImageBitmap(R.id.img_item, mBitmap);
						}

					}
				});
			}
		};
		mFuJianAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
				Intent intent = new Intent(SendMaintainDetailsRepairActivity.this, ViewPagerActivity.class);
				// result2 is the path array built by the details reply, so the pager gets every
				// attachment path plus the tapped position as its starting index; cells exist only
				// after that array is filled.
				intent.putExtra("picPath", result2);
				intent.putExtra("index", position);
				startActivity(intent);
			}
		});
		fujianRe.setAdapter(mFuJianAdapter);
		// Request 1, formatted with formId then token; its reply is dispatched to mHandler with
		// what 1.
		app.getString(String.format(Global.mapUrl.get("getMaintaininfo"), formId,mToken), mHandler, 1);
	}
	@Override
	public void onClick(View v) {
		// Dispatches on view id: left closes, right2 opens the flow screen, ok asks whether the
		// repair is done, pass posts the finish flag, and the phone cases confirm and then place a
		// call.
		switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.edt_phone:
				// Prefixing an empty string turns the CharSequence into a String; the number
				// travels on the confirm button as its tag so the delete case can read it back.
				String tel = "" + TvPhone.getText();
				View view = View.inflate(this, R.layout.friend_dialog, null);
				Button bt = (Button) view.findViewById(R.id.delete);
				TextView tv = (TextView) view.findViewById(R.id.tito);
				TextView tvv = (TextView) view.findViewById(R.id.content);
				tvv.setText("您确定拨打这位好友电话？");
				tv.setText("友情提示");
				bt.setText("确定");
				bt.setTag(tel);
				dialog2 = new Dialog(this, R.style.root_menu_activity);
				dialog2.setContentView(view, new ActionBar.LayoutParams(
						ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT));
				dialog2.setCanceledOnTouchOutside(true);
				dialog2.show();
				break;
			case R.id.delete:
				Intent intent3 = new Intent();
				intent3.setAction("android.intent.action.CALL");
				// The number comes from the tag set in the phone case; ACTION_CALL dials directly
				// and needs the call phone permission.
				intent3.setData(Uri.parse("tel://"+v.getTag()));
				startActivity(intent3);
				// dialog2 is the confirm dialog created in the phone case.
				dialog2.cancel();
				break;
			case R.id.cancel:
				dialog2.cancel();
				break;
			case R.id.right2 :
				Intent intent2 = new Intent(SendMaintainDetailsRepairActivity.this, FlowkActivity.class);
				intent2.putExtra("id", mId);
				intent2.putExtra("formid", formId);
				intent2.putExtra("token", mToken);
				intent2.putExtra("name", Sqrname);
				intent2.putExtra("namecode", Sqrcode);
				intent2.putExtra("dept", Sqrdept);
				intent2.putExtra("sendid", Sqrcode);
				intent2.putExtra("userId",userId);
				startActivity(intent2);
				break;
			case R.id.ok:
				// Request 2, for the same form and token; its reply is handled with what 2.
				app.getString(String.format(Global.mapUrl.get("getMaintainvisit"), formId,mToken), mHandler, 2);
				break;
			case R.id.pass:
				// The POST runs on its own thread because network calls on the main thread throw;
				// the button changes below happen at once, before the request finishes.
				new Thread(new Runnable() {
					@Override
					public void run() {
						LoginByPost2();
					}
				}).start();
				btn_ok.setVisibility(View.VISIBLE);
				btn_back.setVisibility(View.GONE);
				btn_pass.setVisibility(View.GONE);
				break;
			default:
				break;
		}

	}
	YDialog dialog;
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes only callbacks and messages posted to the shared handler with this activity as
		// token.
		FNApplication.handler.removeCallbacksAndMessages(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Creates a new YDialog on each call and keeps the latest in dialog; isCloce goes to setCancel
	 * with a null listener.
	 */
	public void showProgress(String msg, boolean isCloce) {
		dialog = new YDialog(this);
		dialog.setHint(msg);
		dialog.setCancel(isCloce, null);
		dialog.show();
	}

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any app-level progress dialog is closed before either reply is handled.
			if (app.mDialog != null && app.mDialog.isShowing()) {
				app.mDialog.cancel();
			}
			switch (msg.what) {
				case 2:
					if (app.mDialog != null && app.mDialog.isShowing()) {
						app.mDialog.cancel();
					}
					try {
						// A null message or malformed JSON lands in the catch and shows the
						// request-failed toast.
						MaintainJsonBean maintainJsonBean = new Gson().fromJson((String)msg.obj,MaintainJsonBean.class);
						// A non-null data field is read as the repair being complete, which opens
						// the follow-up screen.
						if(maintainJsonBean.getData()!=null){
							Intent intent = new Intent(SendMaintainDetailsRepairActivity.this, SendMaintainCreateRepairActivity.class);
							intent.putExtra("id", mId);
							intent.putExtra("formid", formId);
							intent.putExtra("token", mToken);
							intent.putExtra("name", Sqrname);
							intent.putExtra("namecode", Sqrcode);
							intent.putExtra("dept", Sqrdept);
							intent.putExtra("sendid", Sqrcode);
							intent.putExtra("userId",userId);
							intent.putExtra("formApp",formApp);
							startActivity(intent);
						}else {
							Toast.makeText(SendMaintainDetailsRepairActivity.this,"维修还未完成",Toast.LENGTH_SHORT).show();
						}

					}catch (Exception e){
						Toast.makeText(SendMaintainDetailsRepairActivity.this,"请求失败",Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					if (app.mDialog != null && app.mDialog.isShowing()) {
						app.mDialog.cancel();
					}
					try {
						DetailsJsonBean detailsJsonBean = new Gson().fromJson((String)msg.obj,DetailsJsonBean.class);
						// Appending an empty string turns whatever getCode returns into text, so
						// an integer 0 becomes "0" and matches.
						if( "0".equals(detailsJsonBean.getCode()+"")){
							Sqrdept = detailsJsonBean.getData().getDepartment();
							Sqrname=detailsJsonBean.getData().getUserName();
							Sqrcode=detailsJsonBean.getData().getUserCode()+"";
							Tvname.setText(detailsJsonBean.getData().getUserName());
							TvuserCode.setText(detailsJsonBean.getData().getUserCode()+"");
							TvPhone.setText(detailsJsonBean.getData().getMobile()+"");
							Tvdept.setText(detailsJsonBean.getData().getDepartment()+"");
							TvAdd.setText(detailsJsonBean.getData().getLocaltion()+"");
							com_tv.setText(detailsJsonBean.getData().getCompany()+"");
							// Type "1" and "2" map to their labels; any other value shows the
							// air-conditioning label, and a null type throws into the silent
							// catch.
							if(detailsJsonBean.getData().getType().equals("1")){
								type_tv.setText("日常维修");
							}else if (detailsJsonBean.getData().getType().equals("2")){
								type_tv.setText("工程类维修");
							}else {
								type_tv.setText("空调维修");
							}
							persion_feedback_edt.setText(detailsJsonBean.getData().getContent()+"");
							// Attachments are comma-separated; StringTokenizer skips empty tokens,
							// so "a.jpg,,b.jpg" gives a count of 2 and two paths.
							StringTokenizer st = new StringTokenizer(detailsJsonBean.getData().getAttachments(), ",");
							result2 = new String[st.countTokens()];
							for (int i = 0; i < result2.length; i++) {
								result2[i] = st.nextToken();
							}
							List<FujianBean> fujianItem = new ArrayList<>();
							for (int i = 0; i < result2.length; i++) {
								FujianBean fujianBean = new FujianBean();
								fujianBean.setUrl(result2[i] + "");
								fujianItem.add(fujianBean);
							}
							// addAll appends to whatever the adapter already holds.
							mFuJianAdapter.addAll(fujianItem);
						}
					}catch (Exception e){

					}
					break;
				default:
					break;
			}
		}

	};
	/**
	 * Attachment paths from the latest details reply; null until that reply succeeds.
	 */
	String[] result2;
	/**
	 * Blocks on the network, so it must run off the main thread; it marks the order finished by
	 * form-posting id, isFinish set to 1, and the token.
	 */
	public void LoginByPost2() {
		HttpURLConnection conn = null;
		try {
			String path = Global.RWIP3 + "/api/maintainaffair/updateFinish?";
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// For example, mId 12 and token abc give the body id=12&isFinish=1&token=abc.
			String data = "id=" + mId + "&isFinish=" +"1"+ "&token=" + mToken;
			conn.setRequestProperty("Content-Length", data.length() + "");
			// Connect and read each time out after 5000 ms; a timeout throws into the catch below
			// and shows the failure toast.
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			conn.setDoOutput(true);
			OutputStream outStream = conn.getOutputStream();//获取一个输出流，向服务器写数据
			try {
				outStream.write(data.getBytes());
			} finally {
				outStream.close();
			}
			int code = conn.getResponseCode();
			// Only HTTP 200 counts as success; the body is read fully in 1024-byte chunks before
			// the success toast, and any other code is shown in the failure toast.
			if (code == 200) {
				InputStream inputStream = conn.getInputStream();
				try {
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, len);
					}
					String data2= new String(outputStream.toByteArray());
					showToas("请求成功");
				} finally {
					inputStream.close();
				}
				if (app.mDialog != null && app.mDialog.isShowing()) {
					app.mDialog.cancel();
				}
			} else {
				showToas("请求失败，失败原因: " + code);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToas("请求失败");
			if (app.mDialog != null && app.mDialog.isShowing()) {
				app.mDialog.cancel();
			}
		} finally {
			// The connection is released on every path, including after an exception.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Toasts must be shown on the main thread, so the text is posted to the application handler;
	 * this lets the worker thread in LoginByPost2 report results.
	 */
	public void showToas(final String content) {
		FNApplication.handler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(SendMaintainDetailsRepairActivity.this, content, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
