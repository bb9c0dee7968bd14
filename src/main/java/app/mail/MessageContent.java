/*
 * Shows one received mail. It takes a MmailBean from the launching intent and the MimeMessage at
 * the given position in PostActivity.msgs, fills the header views, and renders the body in a
 * WebView after a background thread extracts it. Each non-empty attachment name gets a clickable
 * download link that saves and opens the file off the UI thread. The top-right button toggles a
 * popup menu whose items route back into onClick to reply, forward with attachments, or flag the
 * message deleted. The fields msg, mailBean and mailReceiver are set in onCreate before any of
 * these paths can run.
 */
package app.mail;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.mail.bean.MmailBean;
import app.mail.bean.ReciveOneMail;

import com.ralvevan.im.bean.MailInfo;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.yr.R;

import java.io.File;
import java.util.ArrayList;

import javax.mail.Flags;
import javax.mail.internet.MimeMessage;

import tools.StringUtil;

public class MessageContent extends BarterActivity implements View.OnClickListener{
 WebView webView;  MimeMessage msg;Button  right;PopupWindow popupWindow;
 MmailBean mailBean; MailInfo mailInfo;
 /**
  * Scratch list of saved attachment paths filled by loadAdjunct; it is copied into the forward
  * intent and then cleared in a finally block, so each forward starts empty.
  */
 ArrayList<String> Adjunct = new ArrayList<String>();
 ReciveOneMail mailReceiver;
 @Override
protected void onCreate(Bundle savedInstanceState) {
   setContentView(R.layout.message_content);
   super.onCreate(savedInstanceState);
   Intent intent = getIntent(); 
   // The bean comes from the "MmailBean" serializable extra; the later calls on it assume the
   // extra is present.
   mailReceiver = new ReciveOneMail();mailBean = (MmailBean) intent.getSerializableExtra("MmailBean");
   // Keeps the last MailInfo whose config id equals the bean's mailbox id; if none match, mailInfo
   // stays null and WriteMail receives null under "mailBoxName".
   for(MailInfo info : FNApplication.MailInfo)
	   if(info.getUsermailconfigid().equals(mailBean.getMailbosID()))
		   mailInfo = info;
   // "clikID" indexes the static list PostActivity.msgs and defaults to 0 when the extra is
   // absent.
   msg = PostActivity.msgs.get(intent.getIntExtra("clikID", 0));
   webView = (WebView)findViewById(R.id.mail_content);
   // Starts the background body load, which needs msg and webView, so both are assigned just
   // above.
   SetView();
   TextView     medi = (TextView)findViewById(R.id.medi); medi.setText("邮件详情");
   Button     left          = (Button)findViewById(R.id.left);
   Drawable drawable=getResources().getDrawable(R.drawable.selector_back);
   drawable.setBounds(0,0,app.dip2px(48),app.dip2px(20));left.setCompoundDrawables(drawable,null,null,null);
   right        = (Button)findViewById(R.id.right);
   drawable=getResources().getDrawable(R.drawable.selector_mail_content_right);
   drawable.setBounds(0,0,app.dip2px(48),app.dip2px(20));right.setCompoundDrawables(drawable,null,null,null);
   final TextView    from     = (TextView)findViewById(R.id.from);
   final View     attribute       = findViewById(R.id.attribute);
   final CheckBox accept   = (CheckBox)findViewById(R.id.accept); from.setText("来自："+mailBean.getItem());
   // Checking the box swaps the one-line sender row for the full attribute block, and unchecking
   // swaps it back.
   accept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { if(isChecked){from.setVisibility(View.GONE); attribute.setVisibility(View.VISIBLE);}
		else {attribute.setVisibility(View.GONE); from.setVisibility(View.VISIBLE);}}
	});
   ((TextView)findViewById(R.id.subject)).setText(mailBean.getMessage1());
   ((TextView)findViewById(R.id.name)).setText(mailBean.getItem());
   ((TextView)findViewById(R.id.Recipients)).setText(mailBean.getTo());
   ((TextView)findViewById(R.id.copy)).setText(mailBean.getCopy()); ((TextView)findViewById(R.id.time)).setText(mailBean.getTime());
   // Attachment names arrive as one comma-separated string. The index i also counts names skipped
   // as empty, so the shown numbers can have gaps.
   LinearLayout    fj   =(LinearLayout)findViewById(R.id.Adjunct); String[] AdjunctName = mailBean.getAdjunctName().split(","); 
   for(int i=0;i<AdjunctName.length;i++){final String name = AdjunctName[i];if(StringUtil.isNull(name)) continue;
	   TextView  tv     = new TextView(this);
	   // For i=0 and name "a.pdf" the label is "附件0:a.pdf下载", 11 characters; the spans below cover
	   // positions 9 to 11, the last two characters only.
	   String fjm = "附件"+i+":"+name+"下载"; SpannableString  sp = new SpannableString(fjm);
	   sp.setSpan(new UnderlineSpan(), fjm.length()-2, fjm.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	   sp.setSpan(new ClickableSpan() {					
		@Override
		public void onClick(View widget) {	app.showProgress(MessageContent.this, "加载中..", true);
			// Saving the attachment reads from the message, so it runs on a worker thread while
			// the progress dialog is shown.
			new Thread(){public void run(){
				try {File  fl = new File(mailReceiver.saveAttachMent(msg, name));				
					// The saved file is made readable by all before StringUtil.OpenFile receives
					// it. If setReadable fails, nothing is opened and only the finally block
					// closes the dialog.
					if(fl.setReadable(true, false)){
						isNoBackground = false;if(app.mDialog!=null&&app.mDialog.isShowing())app.mDialog.cancel();
				StringUtil.OpenFile(fl,MessageContent.this);}
				} catch (Exception e) {e.printStackTrace();}finally{if(app.mDialog!=null&&app.mDialog.isShowing())app.mDialog.cancel();}}}.start();}}, fjm.length()-2, fjm.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	   tv.setMovementMethod(LinkMovementMethod.getInstance());tv.setText(sp);tv.setTextColor(0xffe25e2e);  drawable = getResources().getDrawable(R.drawable.fujian);
	   drawable.setBounds(0,0,app.dip2px(10),app.dip2px(15));tv.setCompoundDrawables(drawable, null, null, null);
	   tv.setCompoundDrawablePadding(app.dip2px(5)); fj.addView(tv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);}   
 }
/**
 * Extracts the body on a worker thread, then loads it into the WebView on the UI thread. On
 * failure, only a toast is shown.
 */
void  SetView(){new Thread(){public void run(){try {String content = mailReceiver.getMailContent(msg);
                           // Anything before the first "<html", or else the first "<div", is
                           // dropped. For "x\n<div>hi</div>" the stored content is
                           // "<div>hi</div>"; with neither tag the whole text is kept.
                           int index = content.indexOf("<html");   if(index ==-1)index = content.indexOf("<div");
                          if(index == -1) mailBean.setMessageContent(content);
                   		  else mailBean.setMessageContent(content.substring(index));
                   		Log.e("Z邮件内容","邮件内容："+mailBean.getMessageContent()); 
                		runOnUiThread(new Runnable() {public void run() {try {
			 // A null base URL and the utf-8 encoding are used; JavaScript stays disabled for mail
			 // bodies.
			 webView.getSettings().setJavaScriptEnabled(false); webView.loadDataWithBaseURL(null,mailBean.getMessageContent(), "text/html", "utf-8",null);
			 // Returning true after view.loadUrl keeps tapped links inside this WebView, which
			 // builds the history that onKeyDown walks back and forward.
			 webView.setWebViewClient(new WebViewClient() {
			   @Override
			   public boolean shouldOverrideUrlLoading(WebView view, String url) {  view.loadUrl(url); return true;  }
			 });
		      } catch (Exception e) {e.printStackTrace();}}});
	} catch (Exception e1) {  Log.e("Z", "设置邮件内容异常："+e1);
		runOnUiThread(new Runnable() {public void run() {Toast.makeText(MessageContent.this, "邮件内容加载失败", Toast.LENGTH_SHORT).show();}});}}}.start();}
 
 @Override
public void onClick(View v) {Intent Intent1	=	new Intent(this,WriteMail.class); Intent1.putExtra("mailBoxName", mailInfo);
  switch(v.getId()){
  case R.id.left:finish(); break;
  // A second tap on the right button closes the open popup and returns, so the dismiss at the end
  // of this method is not reached for this case.
  case R.id.right: if(popupWindow != null && popupWindow.isShowing()){popupWindow.dismiss();popupWindow = null;return;}
    final  View	 popupMenuView = View.inflate(this, R.layout.popup_menu, null);
    // The popup items use this activity as their listener, so their clicks come back through this
    // same switch.
    popupMenuView.findViewById(R.id.popup2).setOnClickListener(this);
    popupMenuView.findViewById(R.id.reply).setOnClickListener(this);
    popupMenuView.findViewById(R.id.intransit).setOnClickListener(this);
    popupMenuView.findViewById(R.id.delete).setOnClickListener(this);
    popupWindow=new PopupWindow(popupMenuView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
    popupWindow.showAsDropDown(right); return;
  case R.id.delete:new Thread(){public void run(){
	 // Only sets the DELETED flag on the message, then hands result code 8 to the caller and
	 // closes; any exception is ignored.
	 try {msg.setFlag(Flags.Flag.DELETED, true);setResult(8);finish();} catch (Exception e) { }}}.start();
  break;
  // The reply goes to the sender shown in the header, with the subject prefixed.
  case R.id.reply: Intent1.putExtra("subject", "回复:"+mailBean.getMessage1());Intent1.putExtra("Recipients", mailBean.getItem()); startActivity(Intent1);break;
  case R.id.intransit:app.showProgress(this , "加载附件中..", true);
    loadAdjunct(); break; default:break;}
  // Closes the popup after the delete, reply or forward item is handled.
  if(popupWindow != null && popupWindow.isShowing()){popupWindow.dismiss(); popupWindow = null;}}
 @Override
protected void onResume() {super.onResume();isNoBackground = true;}
 
/**
 * Saves every attachment of the message, then opens WriteMail as a forward, carrying the saved
 * paths, the body extracted by SetView and a prefixed subject.
 */
void loadAdjunct(){
	new Thread(){@Override  public void run() {
		try {for(String Fname:mailBean.getAdjunctName().split(","))
			   Adjunct.add(mailReceiver.saveAttachMent(msg, Fname));
			   Intent Intent1 = new Intent(MessageContent.this,WriteMail.class); Intent1.putExtra("mailBoxName", mailInfo);
			   Intent1.putStringArrayListExtra("adjunct", new ArrayList<String>(Adjunct));  Intent1.putExtra("Mcontent", mailBean.getMessageContent());
			   Intent1.putExtra("subject", "转发 :"+mailBean.getMessage1()); 	startActivity(Intent1);
		} catch (Exception e) {e.printStackTrace();}finally{Adjunct.clear();
		if(app.mDialog!=null&&app.mDialog.isShowing())app.mDialog.cancel(); }  }  }.start();
 }
 @Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
   switch (keyCode) {
   // Back first steps back through pages opened inside the WebView and closes the screen only when
   // there is no history; both keys are consumed here.
   case KeyEvent.KEYCODE_BACK:if (webView.canGoBack())webView.goBack();
   	else finish ();return true;
   case KeyEvent.KEYCODE_MENU:if (webView.canGoForward()) webView.goForward();return true;	
   }
   return  super.onKeyDown(keyCode, event); }
}
