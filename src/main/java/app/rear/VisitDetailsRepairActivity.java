/*
 * Displays one return-visit record and routes the user to the right evaluation screen. onCreate
 * requests the record by formId, and mHandler message 1 fills the labels and caches visitId,
 * Sqrname, Sqrcode and Ismaintain for later intents. On OK, type 1 opens RemarkActivity directly.
 * Any other type first asks for the existing evaluation and, via message 2, opens
 * SendRemarkActivity only when one exists.
 */
package app.rear;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.rear.bean.MaintainJsonBean;
import app.rear.bean.VisitJsonBean;

import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.YDialog;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

/**
 * 回访单详情
 */
public class VisitDetailsRepairActivity extends BarterActivity implements View.OnClickListener {

	private TextView medi;
	private Button left;
	private Button right;
	private TextView Tvname;
	private TextView TvuserCode;
	private TextView Tvdept;
private TextView TvMaintain;
private TextView TvFeedback;
private TextView TvFeeddetails;
private TextView TvIspart;
private TextView TvPartname;
private TextView TvPartnum;
private TextView TvPay;
private TextView TvMoney;
	private Button btn_ok;
	YDialog dialog;
	private String mUserId;
	private String mToken;
	private String Sqrname;
	private String Sqrcode;
	/**
	 * Stays "是" until a successful record response overwrites it, and is forwarded as the
	 * ismaintain extra.
	 */
	private String Ismaintain="是";
	private int mId;
	private int formId;
	private int visitId;
	/**
	 * Missing extra gives 0, so only an explicit 1 takes the not-yet-evaluated branch in onClick.
	 */
	private int type;
	private TextView type_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rear_feedback_activity);

		medi = (TextView) findViewById(R.id.medi);
		medi.setText("回访单详情");
		left = (Button) findViewById(R.id.left);

		mToken = getIntent().getStringExtra("token");
		mId = getIntent().getIntExtra("id", 0);
		formId = getIntent().getIntExtra("formid", 0);
		type = getIntent().getIntExtra("type", 0);
		mUserId = getIntent().getStringExtra("mUserId");
		Tvname = (TextView) findViewById(R.id.edt_sqr);
		TvuserCode = (TextView) findViewById(R.id.tv_num);
		Tvdept = (TextView) findViewById(R.id.tv_dept);
		TvMaintain = (TextView) findViewById(R.id.tv_maintain);
		TvFeedback = (TextView) findViewById(R.id.tv_feedback);
		TvFeeddetails = (TextView) findViewById(R.id.tv_feedback_details);
		TvIspart = (TextView) findViewById(R.id.tv_ispart);
		TvPartname = (TextView) findViewById(R.id.tv_partname);
		TvPartnum = (TextView) findViewById(R.id.tv_partnum);
		TvPay = (TextView) findViewById(R.id.tv_pay);
		TvMoney = (TextView) findViewById(R.id.tv_money);
		btn_ok = (Button) findViewById(R.id.ok);
		btn_ok.setOnClickListener(this);
		Drawable img = getResources().getDrawable(R.drawable.selector_back);
		img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
		left.setCompoundDrawables(img, null, null, null);
		right = (Button) findViewById(R.id.right2);

		// The record arrives in mHandler as message 1. Until it does, Sqrname and visitId keep
		// their defaults of null and 0, and those values are what OK would forward.
		String	url = String.format(Global.mapUrl.get("getMaintainvisitId"), formId,mToken);
		app.getString(url, mHandler, 1);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.ok:
			//未评价
			if(type==1){
				// Forwards ids and the cached record fields to RemarkActivity. mUserId goes under
				// "namecode".
				Intent intent = new Intent(VisitDetailsRepairActivity.this, RemarkActivity.class);
				intent.putExtra("id", mId);
				intent.putExtra("formid", formId);
				intent.putExtra("token", mToken);
				intent.putExtra("name", Sqrname);
				intent.putExtra("namecode", mUserId);
				intent.putExtra("ismaintain", Ismaintain);
				intent.putExtra("visitId",visitId);
				startActivity(intent);
				//以评价
			}else {
				// Uses the same lookup template as SendRemarkActivity. The reply is handled as
				// message 2, which decides whether an evaluation exists.
				String url = String.format(Global.mapUrl.get("getElalvuateInfo"), formId, mToken);
				app.getString(url, mHandler, 2);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
		FNApplication.handler.removeCallbacksAndMessages(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void showProgress(String hint, boolean isCloce) {

		dialog = new YDialog(this);
		dialog.setHint(hint);
		dialog.setCancel(isCloce, null);
		dialog.show();

	}

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (app.mDialog != null && app.mDialog.isShowing()) {
				app.mDialog.cancel();
			}
			switch (msg.what) {
			case 1:
				if (app.mDialog != null && app.mDialog.isShowing()) {
					app.mDialog.cancel();
				}
				try {

					Gson gson = new Gson();

					MaintainJsonBean bean = gson.fromJson((String)msg.obj , MaintainJsonBean.class);

					// Concatenating with "" lets the comparison work whatever type getCode
					// returns. Any non-zero code leaves all labels unchanged and shows no message.
					if("0".equals(bean.getCode()+"")){
						visitId = bean.getData().getId();
						Sqrname = bean.getData().getUserName();
						Sqrcode=bean.getData().getUserCode()+"";
						Tvname.setText(bean.getData().getUserName()+"");
						TvuserCode.setText(bean.getData().getUserCode()+"");
						Tvdept.setText(bean.getData().getDepartment()+"");
						// Here, isChange and isPay all follow the same rule: 0 means "是" and any
						// other value means "否".
						if(bean.getData().getIsMaintain()==0){
							Ismaintain="是";
							TvMaintain.setText("是");
						}else {
							Ismaintain="否";
							TvMaintain.setText("否");
						}
						TvFeedback.setText(bean.getData().getReason()+"");//回访原因
						TvFeeddetails.setText(bean.getData().getVisitContent()+"");
						if(bean.getData().getIsChange()==0){
							TvIspart.setText("是");
						}else {
							TvIspart.setText("否");
						}
						TvPartname.setText(bean.getData().getChangeName()+"");
						TvPartnum.setText(bean.getData().getChangeCount()+"");
						if(bean.getData().getIsPay()==0){
							TvPay.setText("是");
						}else {
							TvPay.setText("否");
						}
						TvMoney.setText(bean.getData().getMoney()+"");
					}



				}catch (Exception e){
					// Also reached when the response is not valid JSON or data is null.
					Toast.makeText(VisitDetailsRepairActivity.this,"数据加载失败",Toast.LENGTH_SHORT).show();
				}

				break;
				case 2:
					if (app.mDialog != null && app.mDialog.isShowing()) {
						app.mDialog.cancel();
					}
					try {

						Gson gson = new Gson();

						VisitJsonBean bean = gson.fromJson((String)msg.obj , VisitJsonBean.class);

						// A non-empty list means an evaluation is already saved.
						// SendRemarkActivity reloads its details itself from formId, so only
						// identifiers and cached fields are passed along.
						if(bean.getData().getList().size()!=0){
							Intent intent = new Intent(VisitDetailsRepairActivity.this, SendRemarkActivity.class);
							intent.putExtra("id", mId);
							intent.putExtra("formid", formId);
							intent.putExtra("token", mToken);
							intent.putExtra("name", Sqrname);
							intent.putExtra("namecode", mUserId);
							intent.putExtra("ismaintain", Ismaintain);
							intent.putExtra("visitId",visitId);
							startActivity(intent);
						}else {
							Toast.makeText(VisitDetailsRepairActivity.this,"单据还未评价",Toast.LENGTH_SHORT).show();
						}
					}catch (Exception e){
						// Thrown when the body cannot be parsed or data or its list is null, so
						// neither the screen nor the not-yet-evaluated toast appears.
						Toast.makeText(VisitDetailsRepairActivity.this,"数据加载失败",Toast.LENGTH_SHORT).show();
					}

					break;
			default:
				break;
			}
		};

	};
}
