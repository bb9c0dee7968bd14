/*
 * Adds a mailbox on the fixed corporate domain from an account name and password. onClick checks
 * the input and rejects addresses already in the shared FNApplication.MailInfo list. It then tries
 * an IMAP login on a worker thread. On success, Uploading posts the account to the save.do
 * endpoint, and the callback adds it to the shared list. Every outcome goes through UpData, which
 * runs UpDataFactory on the UI thread to dismiss the progress dialog and show the result. onClick
 * sets ID, PW, imap and smtp before the worker thread and callbacks read them.
 */
package app.mail;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvevan.comm.adapter.BAdapterPassword;
import com.ralvevan.im.bean.MailInfo;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.IRequestCallback;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.Store;

public class Addmailboxlogin extends BarterActivity{
	/**
	 * Holds the IMAP store only long enough to connect and close it, which proves the credentials.
	 */
	Store store = null;
	EditText et,pw;
	/**
	 * ID holds the full address once the domain suffix is appended, not the raw text typed by the
	 * user.
	 */
	String ID,PW,imap,smtp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.addmailboxlogin);
		super.onCreate(savedInstanceState);
		TextView tnmail = (TextView)this.findViewById(R.id.fnmail); 
		tnmail.setVisibility(View.VISIBLE);
		tnmail.setText("@corp.example");
		Button left = (Button) this.findViewById(R.id.left);
		Drawable leftD = getResources().getDrawable(R.drawable.selector_back);
		leftD.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
		left.setCompoundDrawables(leftD, null, null, null);
		et = (EditText)this.findViewById(R.id.id);
		pw = (EditText)this.findViewById(R.id.pw);
		((TextView)this.findViewById(R.id.medi)).setText("示例企业邮箱");
		et.setHint("example");
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			this.finish();
			break;
		case R.id.login:
			ID = et.getText().toString();
			PW = pw.getText().toString();
			if(TextUtils.isEmpty(ID)||TextUtils.isEmpty(PW)){
				Toast.makeText(this,"请填写账号和密码",Toast.LENGTH_SHORT).show();
			}else{
				ID += "@corp.example";
				if(FNApplication.MailInfo!=null){
					for(MailInfo mif:FNApplication.MailInfo){
						if(ID.equals(mif.getMailaddress())){
							Toast.makeText(this,"当前邮箱已添加",Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
				imap = Global.MAILHOST;
				smtp = Global.MAILSMTP;
				app.showProgress(this, "密码验证中..", true);
				// The IMAP connect is network I/O, which Android does not allow on the main
				// thread, so it runs on a new thread.
				new Thread(){public void run(){
					try {
						Properties props=new Properties(); 
						props.setProperty("mail.store.protocol", "imap"); 
						props.setProperty("mail.imap.host", imap); 
						props.setProperty("mail.imap.port", Global.MAILPORT);
						Session ss=Session.getInstance(props); 
						store =ss.getStore(); 
						// Throws on wrong credentials or an unreachable host, which skips the
						// upload and reports code 3.
						store.connect(ID, PW);
						// A failed close is ignored because the login has already succeeded.
						try { store.close(); } catch (Exception ce) {}
						Uploading();
					} catch (Exception e) {
						UpData(3);
					}
				}}.start();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Called both from the worker thread and from the request callback, so it posts to the UI
	 * thread unless it is already there.
	 */
	void UpData(int i){
		if(Looper.myLooper()==Looper.getMainLooper()){
			UpDataFactory(i);
		}else{
			runOnUiThread(new Runnable(){public void run(){UpDataFactory(i);}});
		}
	}
	/**
	 * Result codes are 0 for saved, 1 for login verified but server save failed, and 3 for login
	 * failed; the progress dialog is cancelled first in each case.
	 */
	void UpDataFactory(int i){
		if(app.mDialog!=null)if(app.mDialog.isShowing())app.mDialog.cancel();
		switch (i) {
		case 3:
			Toast.makeText(this,"验证失败",Toast.LENGTH_SHORT).show();
			// On a failed login, the entered values go to MailSetActivity as a prefilled MailInfo
			// so the user can correct the host, ports or SSL settings there; this screen then
			// closes.
			MailInfo mi = new MailInfo();
			mi.setMailaddress(ID);
			mi.setMailpassword(PW);
			mi.setMailpop(imap);
			mi.setMailsmtp(smtp);
			mi.setUsercode(Global.userInfo.getUsercode());
			mi.setIsmainmail("N");
			Intent intent = new Intent(Addmailboxlogin.this, MailSetActivity.class);
			intent.putExtra("MailInfo", mi);
			startActivity(intent);
			this.finish();
			break;
		case 1:
			Toast.makeText(this,"密码验证通过但上传服务端失败",Toast.LENGTH_SHORT).show();
			break;
		case 0:
			Toast.makeText(this,"添加成功",Toast.LENGTH_SHORT).show();
			this.finish();
			break;
		}
	}
	void Uploading(){
		try {
			// The arguments fill the save.do template's placeholders in order. The address is
			// URL-encoded twice, so "@" becomes "%40" and then "%2540". The password goes through
			// desEncode, and both SSL flags are "N".
			app.NetRequest(String.format(Global.mapUrl.get("save.do"), "N", URLEncoder.encode(URLEncoder.encode(ID, "UTF-8"),"UTF-8") , BAdapterPassword.desEncode(PW), imap,smtp,Global.userInfo.getUsercode(),Global.MAILPORT, "N",Global.SMTPPORT,"N",""), 0, new IRequestCallback() {
				@Override
				public void success(Object str, int type) {
					try {
						mailBean x = new Gson().fromJson((String)str, mailBean.class);
						// Only code 200 counts as saved; data carries the server's config id,
						// which is stored as usermailconfigid.
						if(x.code==200){
							MailInfo mi = new MailInfo();
							mi.setMailaddress(ID);
							mi.setMailpassword(PW);
							mi.setMailpop(imap);
							mi.setMailsmtp(smtp);
							mi.setUsercode(Global.userInfo.getUsercode());
							mi.setUsermailconfigid(x.data);
							mi.setPopPort(Global.MAILPORT);
							mi.setSmtpPort(Global.SMTPPORT);
							mi.setPopSSL("N");
							mi.setSmtpSSL("N");
							FNApplication.MailInfo.add(mi);
							// mailboxes on the partner host come first
							Collections.sort(FNApplication.MailInfo, new Comparator<MailInfo>() {
								@Override
								public int compare(MailInfo lhs, MailInfo rhs) {
									// Partner-host entries score 2 and all others 1, and the
									// result is rhs minus lhs. For lhs on the partner host and rhs
									// elsewhere it gives 1 − 2 = −1, so lhs sorts first.
									return (rhs.getMailpop().equals("mail.partner.example") ? 2 : 1) - (lhs.getMailpop().equals("mail.partner.example") ? 2 : 1);
								}
							});
							UpData(0);
						}else UpData(1);
					} catch (Exception e) {
						UpData(1);
					}
					
				}
			});
		} catch (Exception e) {}
	}
	/**
	 * Gson target for the save.do response; MailSetActivity parses with it too.
	 */
	class mailBean{
		String data;
		int code,status;
		String msg;
	}
}
