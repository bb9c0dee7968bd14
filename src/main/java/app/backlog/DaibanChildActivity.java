package app.backlog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.IRequestCallback;
import com.fn.YDialog;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tools.StringUtil;

import web.Browser.Dd;
import web.Browser.X5Browser;

public class DaibanChildActivity extends BarterActivity implements OnClickListener {
	// 获取时间列表
	int Year;
	int month;
	int Day;
	List<String> list;
	List<String> datatime; // 提交的日期

	private ExpandableListView elv;
	private TaskBean mTaskBean;
	String  pk_taskuser;
	RadioGroup group;
	RadioButton reject;
	EditText edt_area;
	EditText edt_bzcb;
	EditText edt_cb;
	EditText edt_zj;
	EditText edt_zx;
	EditText edt_txt;
	EditText edt_txta;
	EditText edt_txtb;
	EditText edt_txtc;

	Spinner s;
	private TextView tv_date;
	private TimePickerView pvCustomTime;//自定义控件
	TextView tv_select;
	TextView tv_select_b;
	private String select;

	String zipai;
	String dx = "";
	String[] strskey;
	String title;
	boolean isBccklog;
	private String[] sel;
	String tijiaoURL0, tijiaoURL; // 提交URL
	String URL;
	private String res = "A";
	String zipaiURL = Global.mapUrl.get("getAssignPsnList.do"); // 转派URL

	private LinearLayout linearLayout;
	private ImageView arrowImageView;
	private TextView chooseText;
	private TextView mSelectTv;

	private String colname1;
	private String colname2;
	private String colname3;
	private String colname4;
	private String colname4a;
	private String colname4b;
	private String colname4c;
	private String colname4area;
	private String colname5;
	private String colname6;
	private String colname7;
	private String colnamebzcb1;

	private String xuyao;
	private String ismustbzcb = "N";
	private String ismust1 = "N";
	private String ismust2 = "N";
	private String ismust3 = "N";
	private String ismust4 = "N";
	private String ismust4a = "N";
	private String ismust4b = "N";
	private String ismust4c = "N";
	private String ismust4area = "N";
	private String ismust5 = "N";
	private String ismust6 = "N";
	private String ismust7 = "N";
	private int kong = 0;

	private ListPopupWindow listPopupWindow = null;
	private SortAadapter adapter = null;
	private List<String> strs = new ArrayList<String>();
	private HashMap<String, String> mBeanMap = new HashMap<String, String>();
	private String mSelectKey = "A";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.daiban_child_activity);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mTaskBean = (TaskBean) intent.getSerializableExtra("TaskBean");
		title = mTaskBean.getTitle();
		zipaiURL = zipaiURL.replace("[5]", mTaskBean.getPk_taskuser());
		zipaiURL = zipaiURL.replace("[6]", mTaskBean.getUserCode());

		isBccklog = !(intent.getBooleanExtra("isBccklog", false));
		Button left = (Button) findViewById(R.id.left);
		Drawable img = getResources().getDrawable(R.drawable.selector_back);
		img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
		left.setCompoundDrawables(img, null, null, null);
		Button right = (Button) findViewById(R.id.right);
		img = getResources().getDrawable(R.drawable.selector_pager_child);
		img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
		right.setCompoundDrawables(img, null, null, null);

		elv = (ExpandableListView) findViewById(R.id.elv);
		app.showProgress(this, "数据加载中..", false);
		pk_taskuser =mTaskBean.getPk_taskuser();
		// 获取时间列表
		datatime = new ArrayList<String>();
		initCustomTimePicker();//自定义控件
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.right) {
			try {
				if (null != data) {
					Intent i = new Intent(this, ApprovalActivity.class);
					i.putExtra("billInfoBean", data);
					startActivity(i);
				}
			} catch (Exception e) {
			}
		} else {
			finish();
		}
	}

	BillInfoBean data;

	public void setData(final BillInfoBean data) {
		this.data = data;

		zipaiURL = zipaiURL.replace("[1]", data.getAsCode());
		zipaiURL = zipaiURL.replace("[2]", data.getPk_task());
		zipaiURL = zipaiURL.replace("[3]", data.getPk_group());
		((TextView) findViewById(R.id.medi)).setText(data.getBillTypeName());
		if (!isBccklog) {
			if (!title.contains("知会")) {
				// 底部布局
				elv.addFooterView(View.inflate(this, R.layout.daba_foot, null));

				reject = (RadioButton) findViewById(R.id.reject);
				URL = Global.mapUrl.get("flowAction.do")
						.replace("[1]", data.getAsCode());
				URL = URL.replace("[2]", data.getPk_task());
				URL = URL.replace("[5]", data.getPk_group());
				URL = URL.replace("[7]", pk_taskuser);

				final EditText m = (EditText) findViewById(R.id.opinion);
				// 扩展字段
				final LinearLayout exts = (LinearLayout) findViewById(R.id.exts);

				LinearLayout bzcb = (LinearLayout) findViewById(R.id.bzcb);
				TextView colnamebzcb = (TextView)findViewById(R.id.colnamebzcb);
				edt_bzcb =(EditText) findViewById(R.id.edt_bzcb);

				LinearLayout cjgfcb = (LinearLayout) findViewById(R.id.cjgfcb);
				TextView colname = (TextView)findViewById(R.id.colname);
				edt_cb =(EditText) findViewById(R.id.edt_cb);

				LinearLayout pgbzzjcb = (LinearLayout) findViewById(R.id.pgbzzjcb);
				TextView colnamezj = (TextView)findViewById(R.id.colnamezj);
				edt_zj =(EditText) findViewById(R.id.edt_zj);

				LinearLayout testint = (LinearLayout) findViewById(R.id.testint);
				TextView colnamezx = (TextView)findViewById(R.id.colnamezx);
				edt_zx =(EditText) findViewById(R.id.edt_zx);

				LinearLayout testtext = (LinearLayout) findViewById(R.id.testtext);
				TextView colnametext = (TextView)findViewById(R.id.colnametext);
				edt_txt =(EditText) findViewById(R.id.edt_txt);

				LinearLayout testarea = (LinearLayout) findViewById(R.id.testarea);
				TextView colnamearea = (TextView)findViewById(R.id.colnamearea);
				edt_area =(EditText) findViewById(R.id.edt_area);

				LinearLayout testtexta = (LinearLayout) findViewById(R.id.testtexta);
				TextView colnametexta = (TextView)findViewById(R.id.colnametexta);
				edt_txta =(EditText) findViewById(R.id.edt_txta);

				LinearLayout testtextb = (LinearLayout) findViewById(R.id.testtextb);
				TextView colnametextb = (TextView)findViewById(R.id.colnametextb);
				edt_txtb =(EditText) findViewById(R.id.edt_txtb);

				LinearLayout testtextc = (LinearLayout) findViewById(R.id.testtextc);
				TextView colnametextc = (TextView)findViewById(R.id.colnametextc);
				edt_txtc =(EditText) findViewById(R.id.edt_txtc);

				LinearLayout testdate = (LinearLayout) findViewById(R.id.testdate);
				TextView colnamedate = (TextView)findViewById(R.id.colnamedate);
				tv_date = (TextView) findViewById(R.id.tv_date);

				LinearLayout testselect = (LinearLayout) findViewById(R.id.testselect);
				TextView colnameselect = (TextView)findViewById(R.id.colnameselect);

				tv_select =(TextView) findViewById(R.id.select_z);
				tv_select_b =(TextView) findViewById(R.id.select_no);

				linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
				arrowImageView = (ImageView) findViewById(R.id.arrow);
				chooseText = (TextView) findViewById(R.id.chooseText);

				int aa = data.getActionExts().size();
				String year =getOldDate(0);
				tv_date.setText(year);	//页面进入自动获取当前时间

				for(int i=0; i<aa; i++) {
					String Coltype = data.getActionExts().get(i).getColtype();
					String Colname = data.getActionExts().get(i).getColname();
					String Colcode = data.getActionExts().get(i).getColcode();
					if (Coltype.equals("double") && Colname.equals("车间改纺成本(元/kg)")){
						cjgfcb.setVisibility(View.VISIBLE);
						ismust1 = data.getActionExts().get(i).getIsmust();
						colname1 = data.getActionExts().get(i).getColname();
						colname.setText(data.getActionExts().get(i).getColname());
						if (data.getActionExts().get(i).getColdefault().length() == 0){
							edt_cb.setHint(data.getActionExts().get(i).getPlaceholder());
						}else{
							edt_cb.setText(data.getActionExts().get(i).getColdefault());
						}
					}else if (Coltype.equals("double")&& Colname.equals("品管包装增加成本(元/kg)")){
						pgbzzjcb.setVisibility(View.VISIBLE);
						ismust2 = data.getActionExts().get(i).getIsmust();
						colname2 = data.getActionExts().get(i).getColname();
						colnamezj.setText(data.getActionExts().get(i).getColname());
						if (data.getActionExts().get(i).getColdefault().length() == 0){
							edt_zj.setHint(data.getActionExts().get(i).getPlaceholder());
						}else{
							edt_zj.setText(data.getActionExts().get(i).getColdefault());
						}
					}else if (Coltype.equals("double")&& Colname.equals("标准成本(元/kg)")){
						bzcb.setVisibility(View.VISIBLE);
						ismustbzcb = data.getActionExts().get(i).getIsmust();
						colnamebzcb1 = data.getActionExts().get(i).getColname();
						colnamebzcb.setText(data.getActionExts().get(i).getColname());
						if (data.getActionExts().get(i).getColdefault().length() == 0){
							edt_bzcb.setHint(data.getActionExts().get(i).getPlaceholder());
						}else{
							edt_bzcb.setText(data.getActionExts().get(i).getColdefault());
						}
					}else if (Coltype.equals("int")) {
						ismust3 = data.getActionExts().get(i).getIsmust();
						colname3 = data.getActionExts().get(i).getColname();
						testint.setVisibility(View.VISIBLE);
						colnamezx.setText(data.getActionExts().get(i).getColname());
						if (data.getActionExts().get(i).getColdefault().length() == 0) {
							edt_zx.setHint(data.getActionExts().get(i).getPlaceholder());
						} else {
							edt_zx.setText(data.getActionExts().get(i).getColdefault());
						}
					}  else if (Coltype.equals("text")){
						if(Colcode.equals("testtext")) {
							testtext.setVisibility(View.VISIBLE);
							ismust4 = data.getActionExts().get(i).getIsmust();
							colname4 = data.getActionExts().get(i).getColname();
							if (data.getActionExts().get(i).getColdefault().length() == 0){
								edt_txt.setHint(data.getActionExts().get(i).getPlaceholder());
							}else{
								edt_txt.setText(data.getActionExts().get(i).getColdefault());
							}
							colnametext.setText(data.getActionExts().get(i).getColname());
						}
						if(Colcode.equals("testtexta")) {
							testtexta.setVisibility(View.VISIBLE);
							ismust4a = data.getActionExts().get(i).getIsmust();
							colname4a = data.getActionExts().get(i).getColname();
							if (data.getActionExts().get(i).getColdefault().length() == 0){
								edt_txta.setHint(data.getActionExts().get(i).getPlaceholder());
							}else{
								edt_txta.setText(data.getActionExts().get(i).getColdefault());
							}
							colnametexta.setText(data.getActionExts().get(i).getColname());
						}
						if(Colcode.equals("testtextb")) {
							testtextb.setVisibility(View.VISIBLE);
							ismust4b = data.getActionExts().get(i).getIsmust();
							colname4b = data.getActionExts().get(i).getColname();
							if (data.getActionExts().get(i).getColdefault().length() == 0){
								edt_txtb.setHint(data.getActionExts().get(i).getPlaceholder());
							}else{
								edt_txtb.setText(data.getActionExts().get(i).getColdefault());
							}
							colnametextb.setText(data.getActionExts().get(i).getColname());
						}
						if(Colcode.equals("testtextc")) {
							testtextc.setVisibility(View.VISIBLE);
							ismust4c = data.getActionExts().get(i).getIsmust();
							colname4c = data.getActionExts().get(i).getColname();
							if (data.getActionExts().get(i).getColdefault().length() == 0){
								edt_txtc.setHint(data.getActionExts().get(i).getPlaceholder());
							}else{
								edt_txtc.setText(data.getActionExts().get(i).getColdefault());
							}
							colnametextc.setText(data.getActionExts().get(i).getColname());
						}
					} else if (Coltype.equals("area")) {
						testarea.setVisibility(View.VISIBLE);
						ismust4area = data.getActionExts().get(i).getIsmust();
						colname4area = data.getActionExts().get(i).getColname();
						if (data.getActionExts().get(i).getColdefault().length() == 0){
							edt_area.setHint(data.getActionExts().get(i).getPlaceholder());
						}else{
							edt_area.setText(data.getActionExts().get(i).getColdefault());
						}
						colnamearea.setText(data.getActionExts().get(i).getColname());
						ismust4area = data.getActionExts().get(i).getIsmust();
						colname4area = data.getActionExts().get(i).getColname();
					} else if (Coltype.equals("date")) {
						testdate.setVisibility(View.VISIBLE);
						ismust6 = data.getActionExts().get(i).getIsmust();
						colname6 = data.getActionExts().get(i).getColname();
						colnamedate.setText(data.getActionExts().get(i).getColname());
						tv_date.setHint(data.getActionExts().get(i).getPlaceholder());
					} else if (Coltype.equals("select")) {
						testselect.setVisibility(View.VISIBLE);
						ismust7 = data.getActionExts().get(i).getIsmust();
						colname7 = data.getActionExts().get(i).getColname();
						colnameselect.setText(data.getActionExts().get(i).getColname());
						String cc = data.getActionExts().get(i).getColvalues().replace("=",",");
						Log.e("eqeqw", cc);

						String[] strsplit = cc.split(",");
						Log.e("eqeqw", strsplit[0]);
						for(int c=0;c<strsplit.length;c++){
							strs.add(strsplit[c]);
						}
						chooseText.setText(strs.get(1));
						mSelectKey = strs.get(0);
						Log.e("qwe","add" +mBeanMap.toString());

					}
				}
				linearLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							showListPopupWindow(linearLayout);
						}
					});
				tv_date.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						pvCustomTime.show();
					}
				});
				tv_select.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						select(1);
					}
				});
				tv_select_b.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						select(0);
					}
				});

				group = (RadioGroup) findViewById(R.id.radioGroup);
				if("ECM6".equalsIgnoreCase(data.getAsCode())) {
					findViewById(R.id.refuse).setVisibility(View.GONE);
				}

				for (int i = 0; i < 3; i++) {
					group.getChildAt(i).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.agree:// 同意
								tijiaoURL = URL.replace("[3]", "A");
								((TextView) group.getChildAt(3)).setText("");
								zipai = zipaiURL.replace("[4]", "A");
								dx = "";
								exts.setVisibility(View.VISIBLE);
								kong = 0;
								break;
							case R.id.refuse:// 拒绝
								tijiaoURL = URL.replace("[3]", "D");
								((TextView) group.getChildAt(3)).setText("");
								zipai = zipaiURL.replace("[4]", "D");
								dx = "";
								exts.setVisibility(View.GONE);
								kong = 1;
								break;
							case R.id.reject:// 驳回
								tijiaoURL = URL.replace("[3]", "R");

								Intent i = new Intent(DaibanChildActivity.this, RejectActivity.class);
								i.putExtra("billInfoBean", data);
								i.putExtra("pk_taskuser", pk_taskuser);
								startActivityForResult(i, 0);
								exts.setVisibility(View.GONE);
								kong = 2;
								break;
							}
						}
					});
				}



				Button commit = (Button) findViewById(R.id.commit);
				commit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (kong == 0) {
								int aa = edt_cb.getText().toString().length();
								if (ismust1.equals("Y") && aa == 0) {
									Toast.makeText(DaibanChildActivity.this, colname1 + "不能为空", Toast.LENGTH_SHORT).show();
								}else if (ismust2.equals("Y") && edt_zj.getText().toString().length()==0) {
									Toast.makeText(DaibanChildActivity.this, colname2 + "不能为空", Toast.LENGTH_SHORT).show();
								}else if (ismustbzcb.equals("Y") && edt_bzcb.getText().toString().length()==0) {
									Toast.makeText(DaibanChildActivity.this, colnamebzcb1 + "不能为空", Toast.LENGTH_SHORT).show();
								}else if (ismust3.equals("Y") && edt_zx.getText().toString().length()==0) {
									Toast.makeText(DaibanChildActivity.this, colname3 + "不能为空", Toast.LENGTH_SHORT).show();
								}else if (ismust4.equals("Y") && edt_txt.getText().toString().length()==0) {
									Toast.makeText(DaibanChildActivity.this, colname4 + "不能为空", Toast.LENGTH_SHORT).show();
								}else if (ismust4a.equals("Y") && edt_txta.getText().toString().length()==0) {
									Toast.makeText(DaibanChildActivity.this, colname4a + "不能为空", Toast.LENGTH_SHORT).show();
								}else if (ismust4b.equals("Y") && edt_txtb.getText().toString().length()==0) {
									Toast.makeText(DaibanChildActivity.this, colname4b + "不能为空", Toast.LENGTH_SHORT).show();
								}else if (ismust4c.equals("Y") && edt_txtc.getText().toString().length()==0) {
									Toast.makeText(DaibanChildActivity.this, colname4c + "不能为空", Toast.LENGTH_SHORT).show();
								}else if (ismust4area.equals("Y") && edt_area.getText().toString().length()==0) {
									Toast.makeText(DaibanChildActivity.this, colname4area + "不能为空", Toast.LENGTH_SHORT).show();
								}else {

									try {
										if (null == tijiaoURL) {
											tijiaoURL = URL.replace("[3]", "A");
										}
										tijiaoURL0 = tijiaoURL.replace("[4]", URLEncoder.encode(URLEncoder.encode("" + m.getText(), "UTF-8"), "UTF-8"));
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									if (null == zipai) {
										zipai = zipaiURL.replace("[4]", "A");
									}
									if (reject.isChecked()) {
										if (StringUtil.isNull(dx)) {
											FNApplication.handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(DaibanChildActivity.this, "请至少选择一个驳回对象", Toast.LENGTH_LONG).show();
												}
											}, 0);
										} else {
											tijiaoURL0 = tijiaoURL0.replace("&ids=[6]", "");
											tijiaoURL0 += dx;
											commit();
											dx = "";
										}
									} else {
										app.showProgress(DaibanChildActivity.this,
												null, true);
										app.NetRequest(zipai,
												0, new IRequestCallback() {

													@Override
													public void success(
															Object response,
															int type) {
														try {
															WrapZipan wz = new Gson()
																	.fromJson(
																			(String) response,
																			WrapZipan.class);
															List<zipaiBean> x = wz
																	.getData();
															if ("200".equals(wz
																	.getCode())
																	&& null != x
																	&& x.size() > 1) {
																Intent i = new Intent(
																		DaibanChildActivity.this,
																		ZipaiActivity.class);
																i.putExtra(
																		"zipaiBean",
																		(Serializable) x);
																startActivityForResult(i, 1);

															} else {
																runOnUiThread(new Runnable() {

																	@Override
																	public void run() {
																		tijiaoURL0 = tijiaoURL0.replace("&ids=[6]", "");
																		commit();
																		dx = "";
																	}
																});
															}
														} catch (Exception e) {
															e.printStackTrace();
														} finally {
															if (null != app.mDialog
																	&& app.mDialog
																	.isShowing()) {
																app.mDialog
																		.cancel();
															}
														}
													}
												});
									}
								}

						}else {//拒绝或驳回
							try {
								if (null == tijiaoURL) {
									tijiaoURL = URL.replace("[3]", "A");
								}
								tijiaoURL0 = tijiaoURL.replace("[4]", URLEncoder
										.encode(URLEncoder.encode(""
												+ m.getText(), "UTF-8"),
												"UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							if (null == zipai) {
								zipai = zipaiURL.replace("[4]", "A");
							}
							if (reject.isChecked()) {
								if (StringUtil.isNull(dx)) {
									FNApplication.handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													DaibanChildActivity.this,
													"请至少选择一个驳回对象", Toast.LENGTH_LONG)
													.show();
										}
									}, 0);
								} else {
									tijiaoURL0 = tijiaoURL0.replace(
											"&ids=[6]", "");
									tijiaoURL0 += dx;
									commit();
									dx = "";
								}
							} else {
								app.showProgress(
										DaibanChildActivity.this, null,
										true);
								app.NetRequest(zipai, 0,
										new IRequestCallback() {

											@Override
											public void success(
													Object response,
													int type) {
												try {
													WrapZipan wz = new Gson()
															.fromJson(
																	(String) response,
																	WrapZipan.class);
													List<zipaiBean> x = wz
															.getData();
													if ("200".equals(wz
															.getCode())
															&& null != x
															&& x.size() > 1) {
														Intent i = new Intent(
																DaibanChildActivity.this,
																ZipaiActivity.class);
														i.putExtra(
																"zipaiBean",
																(Serializable) x);
														startActivityForResult(
																i, 1);

													} else {
														runOnUiThread(new Runnable() {

															@Override
															public void run() {
																tijiaoURL0 = tijiaoURL0
																		.replace(
																				"&ids=[6]",
																				"");
																commit();
																dx = "";
															}
														});
													}
												} catch (Exception e) {
													e.printStackTrace();
												} finally {
													if (null != app.mDialog
															&& app.mDialog
																	.isShowing()) {
														app.mDialog
																.cancel();
													}
												}
											}
										});
							}
						}

					}
						});
			} else {
				elv.addFooterView(View.inflate(this, R.layout.daba_foot2, null));
				Button makeSure = (Button) findViewById(R.id.commit);
				makeSure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		}
		// 表头自定义部分
		List<BillHeadGroupBean> groups = data.getBillHeadGroups();

		for (BillHeadGroupBean hg : groups) {
			if (!StringUtil.isNull(hg.getGroupName())) {
				TextView v = new TextView(this);
				v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, app.dip2px(28)));
				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setText(hg.getGroupName());
				v.setTextColor(0xff000000);
				elv.addHeaderView(v,null,false);
			}
			boolean h=true;
			for (BillHeadBean bhb : hg.getBillHeads()) {
				TextView tv = new TextView(this);
				tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv.setMinHeight(app.dip2px(35));
				if(h){
					tv.setBackgroundResource(R.drawable.rectangle0);
					h=false;
				} else {
					tv.setBackgroundResource(R.drawable.up0);
				}
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setPadding(app.dip2px(20), 0, app.dip2px(20), 0);
				tv.setLineSpacing(0, (float) 1.2);
				String s = bhb.getName() + ":  " + bhb.getValue();
				int x = s.indexOf(":");
				SpannableString sp = new SpannableString(s);
				sp.setSpan(new ForegroundColorSpan(0xff999999), 0, x, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new ForegroundColorSpan(0xff000000), x + 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(sp);
				elv.addHeaderView(tv,null,false);
			}
		}
		// 详情
		final BillLinkBean link = data.getLink();
		if (null != link) {
			TextView v = new TextView(this);
			v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, app.dip2px(28)));
			v.setGravity(Gravity.CENTER_VERTICAL);
			v.setText("详情");
			v.setTextColor(0xff000000);
			elv.addHeaderView(v,null,false);
			TextView bt = new TextView(this);
			bt.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, app.dip2px(35)));
			bt.setBackgroundResource(R.drawable.selector_t);
			bt.setGravity(Gravity.CENTER_VERTICAL);
			bt.setPadding(app.dip2px(20), 0, app.dip2px(10), 0);
			bt.setText(link.getTitle());
			bt.setTextColor(0xff999999);
			bt.setClickable(true);
			bt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(DaibanChildActivity.this, X5Browser.class);

					i.putExtra("NativeHead", "1");
					i.putExtra("weburl", link.getUrl());
					startActivity(i);
				}
			});
			Drawable img = getResources().getDrawable(R.drawable.daka0);
			img.setBounds(0, 0, app.dip2px(18), app.dip2px(18));
			bt.setCompoundDrawables(null, null, img, null);
			elv.addHeaderView(bt,null,false);
		}
		// 附件
		List<BillLinkBean> attachments = data.getAttachments();
		if (null != attachments && attachments.size() > 0) {
			TextView v = new TextView(this);
			v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, app.dip2px(28)));
			v.setGravity(Gravity.CENTER_VERTICAL);
			v.setText("附件");
			v.setTextColor(0xff000000);
			elv.addHeaderView(v,null,false);
			for (final BillLinkBean blb : attachments) {
				TextView bt = new TextView(this);
				bt.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, app.dip2px(35)));
				bt.setGravity(Gravity.CENTER_VERTICAL);
				bt.setBackgroundResource(R.drawable.selector_q);
				bt.setText("    " + blb.getTitle());
				bt.setTextColor(0xff0000ff);
				bt.setClickable(true);
				bt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final YDialog dialog = new YDialog(DaibanChildActivity.this);
						dialog.setCancel(false, null);
						dialog.show();
						File fl;
						String filename = blb.getUrl().substring(blb.getUrl().lastIndexOf("/") + 1);
						fl = new File(
										(Environment.getExternalStorageDirectory()
												.exists() ? getExternalCacheDir()
												: getCacheDir()),
										filename);
						new Dd().doulod(dialog,
								DaibanChildActivity.this, fl, blb.getUrl(),
								new IRequestCallback() {

									@Override
									public void success(Object response,
											int type) {
										if (null != dialog
												&& dialog.isShowing()) {
											dialog.cancel();
										}
										switch (type) {
										case 404:
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													Toast.makeText(
															DaibanChildActivity.this,
															"文件下载失败", Toast.LENGTH_SHORT).show();
												}
											});
											break;
										case 77:
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													Toast.makeText(
															DaibanChildActivity.this,
															"文件正在下载中", Toast.LENGTH_SHORT)
															.show();
												}
											});
											break;
										case 200:
											if(app.runCommand(
															"chmod 644 "
																	+ ((File) response)
																			.getAbsolutePath())){
												isNoBackground=false;
												if (null != app.mDialog
														&& app.mDialog
																.isShowing()) {
													app.mDialog.cancel();
												}
												StringUtil
														.OpenFile(
																(File) response,
																DaibanChildActivity.this);
											}
											break;

										default:
											break;
										}
									}
								});

					}
				});
				Drawable img = getResources().getDrawable(R.drawable.jt);
				img.setBounds(0, 0, 30, 30);
				bt.setCompoundDrawables(null, null, img, null);
				elv.addHeaderView(bt,null,false);
			}
		}

		View v = new View(this);
		v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, app.dip2px(28)));
		elv.addHeaderView(v,null,false);
		final List<String> name = new ArrayList<String>();
		final List<List<BillBodyBean>> root = new ArrayList<List<BillBodyBean>>();
		List<BillBodyBean> b = data.getBillBodys();
		List<BillBodyBean> b1 = data.getBillBodys1();
		List<BillBodyBean> b2 = data.getBillBodys2();
		List<BillBodyBean> b3 = data.getBillBodys3();
		List<BillBodyBean> b4 = data.getBillBodys4();
		if (null != b && b.size() > 0) {
			root.add(b);
			name.add(data.getBodyname());
		}
		if (null != b1 && b1.size() > 0) {
			root.add(b1);
			name.add(data.getBodyname1());
		}
		if (null != b2 && b2.size() > 0) {
			root.add(b2);
			name.add(data.getBodyname2());
		}
		if (null != b3 && b3.size() > 0) {
			root.add(b3);
			name.add(data.getBodyname3());
		}
		if (null != b4 && b4.size() > 0) {
			root.add(b4);
			name.add(data.getBodyname4());
		}

		initExpandableListView(elv, root, name);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (null != intent) {
			if (requestCode == 0) {
				try {
					zipaiBean rjnb = (zipaiBean) intent.getSerializableExtra("RejectNodeBean");
					dx = "&rejNode=" + rjnb.getId();
					((TextView) group.getChildAt(3)).setText("到：" + rjnb.getName());
				} catch (Exception e) {
					dx = "&rejNode=";
				}
			} else {
				tijiaoURL0 = tijiaoURL0.replace("[6]", intent.getStringExtra("id"));
				JSONObject element = new JSONObject();
				try {
					element.put("bzcb", edt_bzcb.getText().toString().trim());
					element.put("cjgfcb", edt_cb.getText().toString().trim());
					element.put("pgbzzjcb", edt_zj.getText().toString().trim());
					element.put("testint", edt_zx.getText().toString().trim());
					element.put("testtext", edt_txt.getText().toString().trim());
					element.put("testtexta", edt_txta.getText().toString().trim());
					element.put("testtextb", edt_txtb.getText().toString().trim());
					element.put("testtextc", edt_txtc.getText().toString().trim());
					element.put("testarea", edt_area.getText().toString().trim());
					element.put("testdate", tv_date.getText().toString().trim());
					element.put("testselect", mSelectKey.trim());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				tijiaoURL0 = tijiaoURL0.replace("[8]", element.toString().trim());
				commit();
				dx = "";
			}
		}
	}

	// 提交请求
	void commit() {
		app.showProgress(this, "提交数据中..", true);

		JSONObject element = new JSONObject();
		try {
			element.put("bzcb", edt_bzcb.getText().toString().trim());
			element.put("cjgfcb", edt_cb.getText().toString().trim());
			element.put("pgbzzjcb", edt_zj.getText().toString().trim());
			element.put("testint", edt_zx.getText().toString().trim());
			element.put("testtext", edt_txt.getText().toString().trim());
			element.put("testtexta", edt_txta.getText().toString().trim());
			element.put("testtextb", edt_txtb.getText().toString().trim());
			element.put("testtextc", edt_txtc.getText().toString().trim());
			element.put("testarea", edt_area.getText().toString().trim());
			element.put("testdate", tv_date.getText().toString().trim());
			element.put("testselect", mSelectKey.trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		tijiaoURL0 = tijiaoURL0.replace("[8]", element.toString().trim());
		app.NetRequest(tijiaoURL0,
				0, new IRequestCallback() {

					@Override
					public void success(final Object response, int type) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									if (null != app.mDialog
											&& app.mDialog.isShowing()) {
										app.mDialog.cancel();
									}
									WrapResultBean wrb = new Gson().fromJson(
											(String) response,
											WrapResultBean.class);
									if (null != wrb
											&& "200".equals(""
													+ wrb.getCode())) {
										finish();
										if (null != wrb) {
											Toast.makeText(
													DaibanChildActivity.this,
													"审批提交成功" + wrb.getMsg(), Toast.LENGTH_SHORT)
													.show();
										}
									} else {
										Toast.makeText(
												DaibanChildActivity.this,
												wrb.getMsg(), Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (null != app.mDialog
											&& app.mDialog.isShowing()) {
										app.mDialog.cancel();
									}
								}
							}
						});
					}
				});
	}

	private void initExpandableListView(
            ExpandableListView elv,
            final List<List<BillBodyBean>> root,
            final List<String> name) {
		elv.setAdapter(new BaseExpandableListAdapter() {

			@Override
			public int getGroupCount() {
				return root.size();
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				return root.get(groupPosition).size();
			}

			@Override
			public Object getGroup(int groupPosition) {
				return root.get(groupPosition);
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return root.get(groupPosition).get(childPosition);
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
                                     View convertView, ViewGroup parent) {
				TextView view = (TextView) convertView;
				if (null == convertView) {
					view = new TextView(DaibanChildActivity.this);
					view.setLayoutParams(new AbsListView.LayoutParams(
							LayoutParams.MATCH_PARENT, app.dip2px(35)));
				}
					if (groupPosition == 0) {
						view.setBackgroundResource(R.drawable.selector_t);
					} else {
						view.setBackgroundResource(R.drawable.selector_q);
					}
					if (isExpanded) {
						Drawable img = getResources().getDrawable(
                                R.drawable.daka0);
						img.setBounds(0, 0, app.dip2px(18), app.dip2px(18));
						view.setCompoundDrawables(null, null, img, null);
					} else {
						Drawable img = getResources().getDrawable(
                                R.drawable.daka1);
						img.setBounds(0, 0, app.dip2px(18), app.dip2px(18));
						view.setCompoundDrawables(null, null, img, null);
					}
					view.setPadding(app.dip2px(40), 0, 0, 0);
					view.setGravity(Gravity.CENTER_VERTICAL);
					view.setPadding(app.dip2px(20), 0, app.dip2px(10), 0);
					view.setTextColor(0xff000000);
				view.setText(name.get(groupPosition));
				return view;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {
				RelativeLayout layout;
				if (null == convertView) {
					layout = (RelativeLayout) View.inflate(
							DaibanChildActivity.this, R.layout.paget_child_item,
							null);
				} else {
					layout = (RelativeLayout) convertView;
				}
				TextView tito = (TextView) layout.getChildAt(0);
				tito.setText(root.get(groupPosition).get(childPosition)
						.getBillBodyValue());
				return layout;
			}

			@Override
			public boolean isChildSelectable(int groupPosition,
                                             int childPosition) {
				return true;
			}
		});
		elv.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
				Intent i = new Intent();
				i.setClass(DaibanChildActivity.this, Details.class);
				i.putExtra("location", childPosition);
				i.putExtra("date", (Serializable) root.get(groupPosition));
				startActivity(i);
				return true;
			}
		});
		elv.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
				if (parent.isGroupExpanded(groupPosition)) {
					parent.collapseGroup(groupPosition);
					TextView view = (TextView) v;
					Drawable img = getResources().getDrawable(R.drawable.daka1);
					img.setBounds(0, 0, app.dip2px(18), app.dip2px(18));
					view.setCompoundDrawables(null, null, img, null);
				} else {
					parent.expandGroup(groupPosition);
					TextView view = (TextView) v;
					Drawable img = getResources().getDrawable(R.drawable.daka0);
					img.setBounds(0, 0, app.dip2px(18), app.dip2px(18));
					view.setCompoundDrawables(null, null, img, null);
				}
				return true;
			}
		});
	}
    //选择时间控件部分开始
	private void initCustomTimePicker() {
		//时间选择器 ，自定义布局
		pvCustomTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {//选中事件回调
				setDate(date);
			}
		})
				.setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {

					@Override
					public void customLayout(View v) {
						final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
						ImageView ivCancel = (ImageView) v.findViewById(R.id.iv_cancel);
						tvSubmit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								pvCustomTime.returnData();
								pvCustomTime.dismiss();
							}
						});
						ivCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								pvCustomTime.dismiss();
							}
						});
					}
				})
				.setType(TimePickerView.Type.YEAR_MONTH_DAY)
				.isCenterLabel(false)
				.setDividerColor(Color.RED)
				.build();
	}
	//日期转换工具
	public void setDate(Date date) {
		Year = date.getYear() + 1900;
		month = date.getMonth() + 1;
		Day = date.getDate();
		tv_date.setText(Year + "-" + month + "-" + Day);
		datatime.clear();

		int sumDay = 0;
		int kara = 0;
		int cont = 0;
		int array = 31;
		int lastMonth = 31;
		int year = Year % 400;// 按400年周期取余

		if (year > 0)
			sumDay = (year - 1) * 365 + (year - 1) / 4 - (year - 1) / 100 + 1;
		else {
			sumDay = 6;
		}

		// 计算各月天数，并生成所在月份的日期网格
		for (int i = 1; i <= month; i++) {
			if (i == month)
				lastMonth = array;
			if (i == 2) {
				if (year % 4 == 0 && year % 100 != 0 || year == 0)
					array = 29;
				else
					array = 28;
			} else if (i == 4 || i == 6 || i == 9 || i == 11)
				array = 30;
			else
				array = 31;

			if (i < month)
				sumDay += array;
			else {
				kara = sumDay % 7;
				cont = array + kara;
				int bridge = 0;
				if (cont % 7 > 0)
					cont = (cont / 7 + 1) * 7;
				for (int j = 1; j <= cont; j++) {
					bridge = j - kara;

					if (bridge > 0) {
						if (bridge > array) {
							if (month + 1 > 12) {
								datatime.add(Year+1 + "-" + 1 + "-" + (bridge - array));
							} else {
								datatime.add(Year + "-" + (month+1) + "-" + (bridge - array));
							}
						} else {
							datatime.add(Year + "-" + month + "-" + bridge);
						}

					} else {
						if ((month - 1) < 1)
							datatime.add(Year - 1 + "-" + 12 + "-" +  (lastMonth + bridge));
						else{
							  datatime.add(Year +"-" + (month-1) + "-" + (lastMonth + bridge));
						}
					}
				}
			}
		}

	}
	//是否选中按钮
	private void select(int sel) {

		if (sel == 1) {
			tv_select.setBackgroundResource(R.drawable.bt_shapes);
			tv_select_b.setBackgroundResource(R.drawable.bt_shape_gray2);
			tv_select.setTextColor(getResources().getColor(R.color.white));
			tv_select_b.setTextColor(getResources().getColor(R.color.white));
			res = "A";
		} else {
			tv_select_b.setBackgroundResource(R.drawable.bt_shapes);
			tv_select.setBackgroundResource(R.drawable.bt_shape_gray2);
			tv_select_b.setTextColor(getResources().getColor(R.color.white));
			tv_select.setTextColor(getResources().getColor(R.color.white));
			res = "B";
		}

	}
	//获取时间区间算法
	public static String getOldDate(int distanceDay) {
		SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
		Date beginDate = new Date();
		Calendar date = Calendar.getInstance();
		date.setTime(beginDate);
		date.set(Calendar.DATE, date.get(Calendar.DATE) + distanceDay);
		Date endDate = null;
		try {
			endDate = dft.parse( dft.format(date.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dft.format(endDate);
	}
	//下拉列表
	public void showListPopupWindow(View view) {
		if (listPopupWindow == null) {
			listPopupWindow = new ListPopupWindow(this);
		}

		if (adapter == null) {
			adapter = new SortAadapter(this, R.layout.foot_item);

			listPopupWindow.setAdapter(adapter);
			listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					chooseText.setText(adapter.getItem(pos));
					mSelectKey = adapter.getItemKey(pos);
					listPopupWindow.dismiss();
				}
			});
			listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					arrowImageView.animate().setDuration(500).rotation(0).start();
				}
			});
		}

		listPopupWindow.setAnchorView(view);
		listPopupWindow.setVerticalOffset(dip2px(this, 5));
		listPopupWindow.setWidth(view.getWidth());
		listPopupWindow.setModal(true);
		listPopupWindow.show();
		arrowImageView.animate().setDuration(500).rotation(180).start();
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	private class SortAadapter extends ArrayAdapter{
		private LayoutInflater inflater;
		private int res;

		public SortAadapter(Context context, int resource) {
			super(context, resource);

			inflater = LayoutInflater.from(context);
			this.res = resource;

		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(res, null);
			}

			TextView text = (TextView) convertView.findViewById(R.id.textViewForItem);
			text.setText(strs.get(position*2+1));
			return convertView;
		}
		public String getItemKey(int position) {
			return strs.get(position * 2);
		}
		@Override
		public String getItem(int position) {
			return strs.get(position * 2 + 1);
		}

		@Override
		public int getCount() {
			return strs.size()/2;
		}
	}

	/**
	 * 刷新界面方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		app.NetRequest(String.format(Global.mapUrl.get("getBillInfo.do"), mTaskBean.getAsCode(), mTaskBean.getPk_task()), 0, new IRequestCallback() {
			@Override
			public void success(final Object response, int type) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							BillInfoWrapBean bwb = new Gson().fromJson((String) response, BillInfoWrapBean.class);
							if ("200".equals("" + bwb.getCode()) && billLoadCount == 0) {
								setData(bwb.getData());
								billLoadCount++;
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(DaibanChildActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
						}
						if (null != app.mDialog && app.mDialog.isShowing()) {
							app.mDialog.cancel();
						}
					}
				});
			}
		});
	}

	private int billLoadCount = 0;

}
