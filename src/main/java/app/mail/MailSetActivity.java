/*
 * Manual mailbox settings form, prefilled from the MailInfo extra. The user can edit the address,
 * password, IMAP host and port, SMTP host and port, and two SSL switches. Save runs an IMAP login
 * on a worker thread, over SSL if the IMAP switch asks for it. It then posts the field values to
 * save.do and adds the new entry to the shared FNApplication.MailInfo list. chackUPdata stops a
 * second save while a check is running. Results reach the UI thread through UpData, where only
 * code 0 closes the screen.
 */
package app.mail;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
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

import root_menu.view.CheckSwitchButton;

public class MailSetActivity extends BarterActivity{
	/**
	 * Set to false when a save starts and back to true in the worker's finally block; while false,
	 * save taps only show a wait toast.
	 */
	boolean chackUPdata = true;
	/**
	 * Parallel to set: index 0 is the address, 1 the password, 2 the IMAP host, 3 the IMAP port, 4
	 * the SMTP host and 5 the SMTP port; the code below uses these indexes directly.
	 */
	EditText[] et = new EditText[6];
	int[] set = new int[]{
			R.id.mailaddress,R.id.mailpassword,R.id.mailpop,R.id.popPort,R.id.mailsmtp,R.id.smtpPort
	};
	MailInfo mi;
	private CheckSwitchButton popSSL,smtpSSL;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mail_set);
		super.onCreate(savedInstanceState);
		((TextView)this.findViewById(R.id.medi)).setText("邮箱设置");
		Button left = (Button) this.findViewById(R.id.left);
		Drawable leftD = getResources().getDrawable(R.drawable.selector_back);
		leftD.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
		left.setCompoundDrawables(leftD, null, null, null);
		popSSL = (CheckSwitchButton) this.findViewById(R.id.popSSL);
		smtpSSL = (CheckSwitchButton) this.findViewById(R.id.smtpSSL); 
		// Each switch is flipped once from its layout state. Because an unchecked switch means SSL
		// on, this flip sets the starting SSL choice.
		popSSL.toggle();
		smtpSSL.toggle();
		// The extra must be present, as Addmailboxlogin supplies it; each field is then filled
		// from the getter matching its index.
		mi = (MailInfo) this.getIntent().getSerializableExtra("MailInfo");
		for(int i=0;i<set.length;i++){ 
			String s = "" ;
	        switch (i) { 
		        case 0: s = mi.getMailaddress(); break; 
		        case 1:s = mi.getMailpassword();break; 
		        case 2: s = mi.getMailpop(); break; 
		        case 3: s = mi.getPopPort(); break; 
		        case 4: s = mi.getMailsmtp(); break; 
		        case 5: s = mi.getSmtpPort(); break; 
	        } 
	        et[i] = (EditText) this.findViewById(set[i]); 
	        et[i].setText(s); 
		}
	}
	@SuppressLint("ShowToast") 
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.left:
			this.finish();
			break;
		case R.id.save:
			if(chackUPdata){
				chackUPdata = false;
				app.showProgress(MailSetActivity.this, "邮箱密码验证中..", true);
				new Thread(){public void run(){
					try {
						Properties props=new Properties(); 
						// an unchecked switch means SSL is on
						if("Y".equals(popSSL.isChecked()?"N":"Y")){
							// SSL branch: an SSL socket factory with no fallback to plain sockets,
							// plus SSL and STARTTLS enabled, all on the host and port typed in
							// fields 2 and 3.
							props.setProperty("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
							props.setProperty("mail.imap.socketFactory.fallback", "false");
							props.setProperty("mail.imap.disabletop", "true");
							props.setProperty("mail.imap.ssl.enable", "true");
							props.setProperty("mail.imap.useStartTLS", "true");
							props.setProperty("mail.store.protocol", "imap");
							props.setProperty("mail.imap.host", et[2].getText()+ ""); 
							props.setProperty("mail.imap.port", et[3].getText()+ ""); 
						}else{
							props.setProperty("mail.store.protocol", "imap");
							props.setProperty("mail.imap.host", et[2].getText()+ ""); 
							props.setProperty("mail.imap.port", et[3].getText()+ ""); 
						}
						Session ss=Session.getInstance(props); 
						Store store =ss.getStore(); 
						// Signs in with fields 0 and 1. Any failure gives code 3, which here only
						// shows a toast, so the user can edit and retry.
						store.connect(et[0] .getText()+ "", et[1].getText()+ "");
						try { store.close(); } catch (Exception ignored) {}
						Uploading();
					} catch (Exception e) {
						UpData(3);
					}finally {
						// Runs on success and on failure alike, so a failed login does not block
						// later saves.
						chackUPdata =true;
					}
				}}.start();
			}else{
				Toast.makeText(MailSetActivity.this, "请稍等。。。\n邮箱密码验证中", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	void Uploading(){
		try {
			// Same argument order as in Addmailboxlogin, but with the values typed here. Each SSL
			// flag is "Y" when its switch is unchecked. The SMTP flag is only sent and stored; it
			// plays no part in the login test.
			app.NetRequest(String.format(Global.mapUrl.get("save.do"), "N", URLEncoder.encode(URLEncoder.encode(et[0] .getText()+ "", "UTF-8"),"UTF-8") , BAdapterPassword.desEncode(et[1].getText()+ ""), et[2].getText(),et[4].getText(),Global.userInfo.getUsercode(),et[3].getText(), popSSL.isChecked()?"N":"Y", et[5].getText(), smtpSSL.isChecked()?"N":"Y",""), 0, new IRequestCallback() {
			@Override
			public void success(Object str, int type) {
			try {
				Addmailboxlogin.mailBean x = new Gson().fromJson((String)str, Addmailboxlogin.mailBean.class);
				if(x.code==200){
					// This local MailInfo shadows the field, so the object passed in stays
					// untouched and only the new entry joins the shared list.
					MailInfo mi = new MailInfo();
					mi.setMailaddress(et[0] .getText()+ "");
					mi.setMailpassword(et[1].getText()+ "");
					mi.setMailpop(et[2].getText()+ "");
					mi.setMailsmtp(et[4].getText()+ "");
					mi.setUsercode(Global.userInfo.getUsercode());
					mi.setUsermailconfigid(x.data);
					mi.setPopPort(et[3].getText()+ "");
					mi.setSmtpPort(et[5].getText()+ "");
					mi.setPopSSL(popSSL.isChecked()?"N":"Y");
					mi.setSmtpSSL(smtpSSL.isChecked()?"N":"Y");
					FNApplication.MailInfo.add(mi);
					// mailboxes on the partner host come first
					Collections.sort(FNApplication.MailInfo, new Comparator<MailInfo>() {
						@Override
						public int compare(MailInfo lhs, MailInfo rhs) {
							// Same ordering as in Addmailboxlogin: partner-host entries move to
							// the front.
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
	void UpData(int i){
		if(Looper.myLooper()==Looper.getMainLooper()){
			UpDataFactory(i);
		}else{
			runOnUiThread(new Runnable(){public void run(){UpDataFactory(i);}});
		}
	}
	/**
	 * Unlike in Addmailboxlogin, code 3 leaves this screen open for correction, and only code 0
	 * closes it.
	 */
	void UpDataFactory(int i){
		if(app.mDialog!=null)if(app.mDialog.isShowing())app.mDialog.cancel();
		switch (i) {
		case 3:
			Toast.makeText(this,"验证失败",Toast.LENGTH_SHORT).show();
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
}
