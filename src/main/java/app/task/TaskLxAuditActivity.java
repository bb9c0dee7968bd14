/*
 * Shows one task's project-approval record and lets the user pass it or send it back. onCreate
 * requests the details, and mHandler case 1 fills the text views and the attachment list from the
 * JSON reply. Pass runs two POSTs in order on a worker thread: a status update, then a reply
 * carrying the feedback text. Back opens a choice dialog and asks the server to return the task;
 * mHandler case 2 then saves the typed reason as a reply. mId and managers come only from the
 * loaded details, so posting before the load succeeds sends 0 and null.
 */
package app.task;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.task.bean.FujianBean;
import app.task.bean.QianDepJsonBean;

import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.IRequestCallback;
import com.fn.YDialog;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import tools.StringUtil;

import web.Browser.Dd;

import widget.DaibanDialog3;

/**
 * 任务-立项审核
 */
public class TaskLxAuditActivity extends BarterActivity implements View.OnClickListener {
    /**
     * Sent unchanged as the isLastUser field of the status update; nothing here changes it.
     */
    private int isLastUser=1;
	private TextView TvManegerName;
	private TextView TvMemo;
	private TextView TvMemoFor;
	private TextView TvPar;
	private TextView TvSuper;
	private TextView TvTagname;
	private TextView TvRepottime;
	private TextView TvEndtime;
	private TextView TvStarttime;
	private TextView TvSubjece;
	private TextView TvLevel;
	private TextView TvCode;
	/**
	 * Record id from the loaded details. It is sent as both id and feedbackId in every POST and
	 * stays 0 until case 1 succeeds.
	 */
	private int mId;
	private int member;
	private int formId;
	/**
	 * Id of the item this screen was opened for, taken from the "Id" intent extra; getBack and the
	 * status update send it as the affair id.
	 */
	private int Id;
	private int mCreateUser;
	private String mCode;
	private String managers;
	private String tok;
	private String[] name;
	private String[] url;
	YDialog dialog;
	String title="";
	private EditText Edt_feedback;
	private TextView TvAtt;
	/**
	 * Built on the thread that creates the activity, so its messages run on the UI thread. what 1
	 * carries the detail JSON, and what 2 carries the getBack reply.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message first closes the shared application dialog, whichever request produced
			// it.
			if (app.mDialog != null && app.mDialog.isShowing()) {
				app.mDialog.cancel();
			}
			switch (msg.what) {
			case 1:
				if (app.mDialog != null && app.mDialog.isShowing()) {
					app.mDialog.cancel();
				}
				try{
					Gson gson = new Gson();
					QianDepJsonBean bean = gson.fromJson((String)msg.obj, QianDepJsonBean.class);
					// Comparing the text form works whether getCode() returns a number or a
					// string: a code of 0 yields "0".
					if("0".equals(bean.getCode()+"")){
						try {
							managers = bean.getData().getManagers();
							mId = bean.getData().getId();
							mCreateUser = bean.getData().getCreateUser();
							TvLevel.setText(bean.getData().getImportantLevel());
							TvSubjece.setText(bean.getData().getSubject());
							TvCode.setText(bean.getData().getCode());
							TvManegerName.setText(bean.getData().getManagersName());
							// Keeps the first 11 characters of each planned date. A shorter string
							// throws, which the inner catch turns into the load-failure toast.
							TvStarttime.setText(bean.getData().getPlannedStartTime().substring(0,11));
							TvEndtime.setText(" - " + bean.getData().getPlannedEndTime().substring(0,11));
							// Cycle "2" is read as monthly, and any other value as weekly. For
							// example, cycle data 15 and time 18:00 produce "每月15   18:00  前更新".
							if(bean.getData().getUpdateCycle().equals("2")){
								TvRepottime.setText("每月"+bean.getData().getUpdateCycleData()+"   "+bean.getData().getUpdateCycleTime()+"  前更新");
							}else{
								TvRepottime.setText("每周"+bean.getData().getUpdateCycleData()+"   "+bean.getData().getUpdateCycleTime()+"  前更新");
							}
							TvTagname.setText(bean.getData().getTagsName());
							TvSuper.setText(bean.getData().getSuperviceName());
							TvMemo.setText(bean.getData().getTagRearmk()+"");
							TvMemoFor.setText(bean.getData().getMemo()+"");
							TvPar.setText(bean.getData().getParticipatorsName());
							name = bean.getData().getAttachmentsName().split(",");
							url = bean.getData().getAttachments().split(",");
							// StringTokenizer skips empty tokens, so "a,,b" gives 2 names. These
							// arrays, not the split results, feed the list.
							StringTokenizer tokener=new StringTokenizer(bean.getData().getAttachmentsName(), ",");
							String[] result=new String[tokener.countTokens()];
							int i=0;
							while(tokener.hasMoreElements()){
								result[i++]=tokener.nextToken();
							}
							StringTokenizer tokener2=new StringTokenizer(bean.getData().getAttachments(), ",");
							result2=new String[tokener2.countTokens()];
							int ii=0;
							while(tokener2.hasMoreElements()){
								result2[ii++]=tokener2.nextToken();
							}
							List<FujianBean> fujianItem = new ArrayList<>();
							// Names and URLs pair by position, so both strings need the same token
							// count. A missing URL throws and lands in the catch before the
							// adapter is filled.
							for (int j = 0; j < result.length; j++) {
								FujianBean fujianItemBean = new FujianBean();
								fujianItemBean.setUrl(result2[j] + "");
								fujianItemBean.setName(result[j] + "");
								fujianItem.add(fujianItemBean);
							}
							mFuJianAdapter.addAll(fujianItem);
						} catch (Exception e) {
							Log.e("Z","加载异常："+msg.obj);
							Toast.makeText(TaskLxAuditActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(TaskLxAuditActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();

					}
				}catch(Exception e){
					Log.e("Z","加载异常："+msg.obj);
					Toast.makeText(TaskLxAuditActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				if (TaskJaAuditActivity.backRefused(TaskLxAuditActivity.this, msg.obj)) { // a refused return saves no reply
					dismissProgress();
					break;
				}
				// The fields are copied into finals now, so the worker thread posts the values
				// seen at this moment.
				final int id = mId;
				final String auditUser = managers;
				final int affairId = Id;
				final int userId = member;
				final String content = title+"";
				new Thread(new Runnable() {
					public void run() {
						// Only set here, on the send-back path.
						mFalg = 1;
						LoginByPost3(id,content,auditUser, affairId, userId);
					}
				}).start();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Attachment URLs in list order. An item's position in the adapter is its index here, which is
	 * what the click handler relies on.
	 */
	String[] result2;
	RecyclerView fujianRe;
	private int mFalg = 0;
	/**
	 * Volatile because LoginByPost writes it on the worker thread, and the same thread then reads
	 * it to decide whether the reply is saved.
	 */
	private volatile boolean mStatusOk;
	private CommonRecyclerAdapter<FujianBean> mFuJianAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_lx_audit_details);
		((TextView) findViewById(R.id.medi)).setText("立项审核");
		// The send-back dialog's choices come from this fixed JSON. Each item's id becomes the
		// first getBack URL argument and its text is the label shown.
		String data = "{\"status\":1,\"msg\":\"\",\"data\":[" +
				"{\"id\":\"backToSend\",\"text\":\"退回发起人\"}," +
				"{\"id\":\"backToSend\",\"text\":\"回退上个节点\"}]," +
				"\"code\":200}";
		TaskJaAuditActivity.TaskSysType taskSysType = new Gson().fromJson(data, TaskJaAuditActivity.TaskSysType.class);
		mShowSpinnerData = taskSysType.data;
		// Missing extras fall back to Id 0, formId 1 and memberId 2. formId selects which record
		// getYrtaskInfo loads.
		Id = getIntent().getIntExtra("Id", 0);
		formId = getIntent().getIntExtra("formId", 1);
		member=getIntent().getIntExtra("memberId", 2);
		tok=getIntent().getStringExtra("token");
		mCode=getIntent().getStringExtra("code");
		TvLevel= (TextView) findViewById(R.id.tv_level);
		TvSubjece=(TextView) findViewById(R.id.audit_subject);
		TvCode=(TextView) findViewById(R.id.audit_code);
		TvManegerName=(TextView) findViewById(R.id.audit_managers);
		TvStarttime=(TextView) findViewById(R.id.start_time);
		TvEndtime=(TextView) findViewById(R.id.end_time);
		TvRepottime=(TextView) findViewById(R.id.reportTime);
		TvTagname=(TextView) findViewById(R.id.tagsName);
		TvSuper=(TextView) findViewById(R.id.supervice);
		TvMemo=(TextView) findViewById(R.id.memo);
		TvMemoFor=(TextView) findViewById(R.id.memoFor);
		TvPar=(TextView) findViewById(R.id.participators);
		Edt_feedback=(EditText) findViewById(R.id.persion_feedback_edt);
		Button Btn_left=(Button) findViewById(R.id.left);
		Button Btn_pass=(Button) findViewById(R.id.pass);
		Button Button_back = (Button) findViewById(R.id.back);
		Btn_pass.setOnClickListener(this);
		Button_back.setOnClickListener(this);
		Drawable drawable = getResources().getDrawable(R.drawable.selector_back);
		// The back icon is sized in dp (48×20), converted to pixels by app.dip2px, so it scales
		// with screen density.
		drawable.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
		Btn_left.setCompoundDrawables(drawable, null, null, null);
		fujianRe = (RecyclerView) findViewById(R.id.list_fujian);
		fujianRe.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
				false));
		mFuJianAdapter = new CommonRecyclerAdapter<FujianBean>(TaskLxAuditActivity.this,
				R.layout.fujian_item) {
			@Override
			public void onUpdate(BaseAdapterHelper helper, FujianBean item,
			                     int position) {
				helper.setText(R.id.tv_fujian,item.getName());
			}
		};
		mFuJianAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView.ViewHolder viewHolder, View v,
			                        int position) {
				try {
					// Passes the raw URL of the tapped attachment to pdf, which downloads the file
					// and opens it.
					pdf(result2[position]);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		fujianRe.setAdapter(mFuJianAdapter);
		// Starts the detail load. The reply arrives in mHandler as what 1, filled into a URL
		// template with formId and the token.
		app.getString(String.format(Global.mapUrl.get("getYrtaskInfo"), formId,tok), mHandler, 1);
	}
	public void showToas(final String text){
		// Lets code running on worker threads show a toast by posting it to the shared application
		// handler.
		FNApplication.handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(TaskLxAuditActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left://关闭
			this.finish();
			break;
		case R.id.pass:

			// The progress dialog can't be cancelled by the user. Each path below closes it
			// through dismissProgress.
			showProgress("数据加载中..",false);
			final int id = mId;
			final int status = 8;
			final String auditUser = managers;
			final int affairId = Id;
			final int userId = member;
			final String code = mCode;
			final String content = Edt_feedback.getText()+"";
			// Both POSTs run one after another on the same thread, so the reply is sent only after
			// the status request has finished.
			new Thread(new Runnable() {
				public void run() {
					LoginByPost(id,status,auditUser, affairId, userId);
					// 状态更新成功后保存审核意见
					if (mStatusOk) {
						LoginByPost2(id,content,auditUser, affairId, userId);
					} else {
						dismissProgress();
					}
				}
			}).start();
			break;
		case R.id.back:
			showDialog();
			break;
		}		
	}
	String taskSysType;
	/**
	 * Each call replaces the dialog field, so dismissProgress only closes the most recent dialog.
	 */
	public void showProgress(String hint, boolean isCloce) {
		dialog = new YDialog(this);
		dialog.setHint(hint);
		dialog.setCancel(isCloce, null);
		dialog.show();
	}
	private void showDialog() {
		DaibanDialog3.newInstance(this, mShowSpinnerData).setLeftOnClick((select, keyword) ->
		{
			showProgress("数据加载中..",false);
			taskSysType = select.getId();
			title = keyword;
			// The chosen item's id, the affair Id, the member and the token fill the getBack
			// template. The answer comes back as message 2 with the typed text kept in title.
			app.getString(String.format(Global.mapUrl.get("getBack"), taskSysType, Id, member, tok), mHandler, 2);
		}).show();
    }
	/**
	 * Saves the send-back reason as a reply under form YR_TASK_INFO. A 200 answer toasts success
	 * and closes the screen. Another code toasts that code, and exceptions are only printed.
	 */
	public void LoginByPost3(final int id,String content, String auditUser,
                             final int affairId, final int userId) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			String path = Global.RWIP3 + "/api/yrtaskreply/save?";
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// Only content is URL-encoded. The body is ASCII after encoding unless the token holds
			// other characters, so its char count matches the Content-Length header.
			String data = "id=" + id + "&content=" + URLEncoder.encode(content, "UTF-8")
					+ "&createUser=" + userId + "&feedbackId=" + id
					+ "&formApp=YR_TASK_INFO&flag=0&createTime=&token=" + tok;
			conn.setRequestProperty("Content-Length", "" + data.length());
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			try {
				os.write(data.getBytes());
			} finally {
				os.close();
			}
			// Any status other than 200 skips reading the body. The finally block still closes the
			// stream and connection and dismisses progress.
			int code = conn.getResponseCode();
			if (code == 200) {
				is = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = is.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				String result = new String(bos.toByteArray());
				showToas("审批成功");
				is.close();
				if (app.mDialog != null && app.mDialog.isShowing()) {
					app.mDialog.cancel();
				}
				// finish() is called from the worker thread. The activity closes once the main
				// thread handles it.
				finish();
			} else {
				showToas("请求失败，失败原因: " + code);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeConnection(is, conn);
			dismissProgress();
		}
	}
	public void LoginByPost(final int id, final int status, String auditUser,
                            final int affairId, final int userId) {
		// Reset first, so success from an earlier tap can't carry over when this request fails or
		// throws.
		mStatusOk = false;
		if (app.mDialog != null && app.mDialog.isShowing()) {
			app.mDialog.cancel();
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			String path = Global.RWIP3 + "/api/yrtaskinfo/updateBiangeng?";
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// Fields here are concatenated without URL encoding. The fixed status 8 from onClick
			// is sent as given.
			String data = "id=" + id + "&status=" + status + "&auditUser="
					+ auditUser + "&affairId=" + affairId + "&userId="
					+ userId + "&code="+ mCode + "&isLastUser=" + isLastUser + "&token=" + tok;
			conn.setRequestProperty("Content-Length", "" + data.length());
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			try {
				os.write(data.getBytes());
			} finally {
				os.close();
			}
			int code = conn.getResponseCode();
			if (code == 200) {
				is = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = is.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				String result = new String(bos.toByteArray());
				is.close();
				// Set only after a 200 answer and a full body read. Any exception leaves it false,
				// so no reply is saved.
				mStatusOk = true;
			} else {
				showToas("请求失败，失败原因: " + code);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeConnection(is, conn);
		}
	}
	/**
	 * Saves the feedback text after a successful status update. The request and result handling
	 * match LoginByPost3, apart from the missing Content-Length header.
	 */
	public void LoginByPost2(final int id, String content, String auditUser,
			final int affairId, final int userId) {
		if (app.mDialog != null && app.mDialog.isShowing()) {
			app.mDialog.cancel();
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			String path = Global.RWIP3 + "/api/yrtaskreply/save?";
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			String data = "id=" + id + "&content=" + URLEncoder.encode(content, "UTF-8")
					+ "&createUser=" + userId + "&feedbackId=" + id
					+ "&formApp=YR_TASK_INFO&flag=0&createTime=&token=" + tok;
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			try {
				os.write(data.getBytes());
			} finally {
				os.close();
			}
			int code = conn.getResponseCode();
			if (code == 200) {
				is = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = is.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				String result = new String(bos.toByteArray());
				showToas("审批成功");
				is.close();
				if (app.mDialog != null && app.mDialog.isShowing()) {
					app.mDialog.cancel();
				}
				finish();
			} else {
				showToas("请求失败，失败原因: " + code);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeConnection(is, conn);
			dismissProgress();
		}
	}
	/**
	 * Downloads one attachment into app storage under its decoded file name and opens it. A modal
	 * YDialog stays up until the download callback or the path check closes it.
	 */
	private void pdf(String murl) throws UnsupportedEncodingException {
		YDialog dialog = new YDialog(TaskLxAuditActivity.this);
		dialog.setCancel(false, null);
		dialog.show();
		// The name is everything after the last '/'. Percent escapes are then decoded, so
		// ".../a%20b.pdf" becomes "a b.pdf".
		String filename = murl.substring(murl.lastIndexOf("/") + 1);
		String filename1 = URLDecoder.decode(
				new String(filename.getBytes(), "UTF-8"), "UTF-8");
		File fl = null;
		File baseDir;
		// Uses internal files when external storage isn't mounted, and the app's external files
		// directory otherwise.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				baseDir = getFilesDir();
				fl = new File(baseDir, filename1);
		} else {
			baseDir = getExternalFilesDir(null);
			fl = new File(baseDir, filename1);
		}
		// A decoded name such as "%2E%2E%2Fx" turns into "../x" and would resolve outside baseDir.
		// Such a name is refused with the failure toast before anything is downloaded.
		if (!isInsideDir(baseDir, fl)) {
			if (dialog.isShowing()) {
				dialog.cancel();
			}
			Toast.makeText(TaskLxAuditActivity.this,
					"文件下载失败", Toast.LENGTH_SHORT).show();
			return;
		}
			 // Dd reports through success with a code: 200 carries the saved File, and 77 and 404
			 // only trigger toasts.
			 new Dd().doulod(dialog, TaskLxAuditActivity.this, fl, murl,
					 new IRequestCallback() {
				@Override
				public void success(Object obj, int i) {
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}
					switch (i) {
					case 200:
						File file = (File) obj;
						// The file opens only if the chmod command reports success. Otherwise the
						// dialog is closed and nothing is shown.
						if (app.runCommand("chmod 644 "
								+ file.getAbsolutePath())) {
							isNoBackground = false;
							if (app.mDialog != null
									&& app.mDialog.isShowing()) {
								app.mDialog.cancel();
							}
							StringUtil.OpenFile((File) obj, TaskLxAuditActivity.this);
						}
						break;
					// The callback may run off the UI thread, so both toast branches post through
					// runOnUiThread.
					case 77:
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(TaskLxAuditActivity.this,
										"文件正在下载中", Toast.LENGTH_SHORT).show();
							}
						});
						break;
					case 404:
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(TaskLxAuditActivity.this,
										"文件下载失败", Toast.LENGTH_SHORT).show();
							}
						});
						break;
					}
			 }});
	}
	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
	 * test.
	 */
	private boolean isInsideDir(File baseDir, File file) {
		try {
			// A null base falls back to the canonical form of the empty path, which is the process
			// working directory.
			File dir = baseDir != null ? baseDir : new File("");
			String basePath = dir.getCanonicalPath();
			// The trailing separator stops "/x/files" from matching a sibling such as
			// "/x/files2/a".
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			// An IOException from canonicalising either path makes the answer false, so the
			// download is refused.
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Safe to call from worker threads because the check and cancel are posted to the UI thread.
	 */
	private void dismissProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
			}
		});
	}
	/**
	 * Accepts null for either argument, so failures before the connection or stream exist can
	 * still call it from finally.
	 */
	private void closeConnection(InputStream is, HttpURLConnection conn) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (conn != null) {
			conn.disconnect();
		}
	}
	/**
	 * Filled in onCreate from the fixed JSON and passed to DaibanDialog3 as the send-back choices.
	 */
	private List<TaskJaAuditActivity.TaskSysType.Item> mShowSpinnerData = new ArrayList<>();
}
