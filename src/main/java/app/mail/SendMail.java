/*
 * Builds and sends a multipart SMTP message. Callers set recipients with setAddress and the
 * subject, body and attachment paths with setMailContent, since both send methods only read these
 * fields. send connects a transport explicitly with the credentials; sendMailSSL uses SSL sockets
 * with an Authenticator and the static Transport.send. Both keep only the text after the first ')'
 * of each address, put the body text in the first part and each non-null attachment file in its
 * own part, and return false instead of throwing on any exception.
 */
package app.mail;

import android.annotation.SuppressLint;

import constant.Global;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import tools.StringUtil;

public class SendMail {
	/**
	 * Address entries may carry a prefix ending in ')'; only the text after it is used as the
	 * address.
	 */
	List<String> to, ccList, bccList;
	private String subject;private String content;private ArrayList<String> Adjunct;
public	 void setAddress(List<String> to, List<String> ccList, List<String> bccList) {
		this.to = to; this.ccList = ccList; this.bccList = bccList;}
public	 void setMailContent(String subject, String content, ArrayList<String> Adjunct) {
		this.subject = subject;	this.content = content; this.Adjunct = Adjunct;}
/**
 * Sends over a plain SMTP session with auth on, and returns true only after sendMessage has
 * returned.
 */
public	  boolean send(String host, String port, String user, String pwd) {
		boolean result = false;
       try {
		Properties props = new Properties();
		 props.put("mail.smtp.host",  host);
		 props.put("mail.smtp.port",  port);
		 props.put("mail.smtp.auth",  "true");
		 Session session  =  Session.getInstance(props);
		 session.setDebug(false);
       	MimeMessage  message = new MimeMessage(session);	
       	// The display name comes from Global.userInfo; if that lookup or the address build throws,
       	// a fixed label is used as the name instead.
       	try{ message.setFrom(new InternetAddress(user,Global.userInfo.getName()));
       	}catch(Exception e){message.setFrom(new InternetAddress(user, "未登录没取到用户名"));}
       	 
       	 if(to!=null){ for ( String t:to){int index = t.indexOf(')'); String k;
            if(index<0 ) k = t;
            else  k = t.substring(index+1);
            if(!StringUtil.isNull(k))
       		 message.addRecipient(Message.RecipientType.TO, new InternetAddress(k));}}
       	   if(ccList!=null){for (String c:ccList){int index = c.indexOf(')'); String k;
           if(index<0 ) k = c;
           else  k = c.substring(index+1);     
          if(!StringUtil.isNull(k))message.addRecipient(Message.RecipientType.CC, new InternetAddress(k));}}  
             if(bccList!=null){ for ( String m:bccList){  int index = m.indexOf(')');
             if(index>=0) m = m.substring(index+1); 
             if(!StringUtil.isNull(m))message.addRecipient(Message.RecipientType.BCC ,new InternetAddress(m)); }}
			 // The body goes in as plain text in the first part; attachments follow in list order.
			 message.setSubject(subject);Multipart multipart = new MimeMultipart();
			 BodyPart contentPart = new MimeBodyPart(); contentPart.setText(content);
			 multipart.addBodyPart(contentPart);
			 if(Adjunct!=null)
			        for( String ad:Adjunct)
				        if(ad != null){  BodyPart messageBodyPart = new MimeBodyPart();
				           messageBodyPart.setDataHandler(new DataHandler( new FileDataSource(ad)));
				           // The part name is the text after the last '/', so
				           // "/sdcard/d/report.pdf" becomes "report.pdf", MIME-encoded when it has
				           // non-ASCII characters.
				           messageBodyPart.setFileName(MimeUtility.encodeText(ad.substring(ad.lastIndexOf('/')+1)));
				          multipart.addBodyPart(messageBodyPart);}
			  message.setContent(multipart);
			  message.saveChanges(); 
				 // Credentials are passed to connect directly, since this session has no
				 // Authenticator.
				 Transport  transport  = session.getTransport("smtp");	 transport.connect(host, user, pwd);
				 // The transport is closed in the finally block even if sending throws; result is
				 // set only on success.
				 try { transport.sendMessage(message, message.getAllRecipients()); } finally { transport.close(); } result = true;
			} catch (Exception e) { e.printStackTrace(); } return result;}
/**
 * Sends through an SSL socket factory with no plain fallback, using the same port for the SMTP and
 * socket settings.
 */
@SuppressLint("NewApi")
public boolean sendMailSSL(String host,String port,final String user,final String pwd){
	 boolean result = false;
	// The properties set here are written into the JVM's system properties object, not a fresh
	// copy.
	try { Properties props = System.getProperties();//设置系统的一些属性使用的默认值
		  props.setProperty("mail.smtp.host", host);//指定smtp邮件服务器地址
		  props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");//SSL安全认证
		  props.setProperty("mail.smtp.socketFactory.fallback", "false");//禁止回退到非SSL连接
		  props.setProperty("mail.smtp.port", port);//指定smtp服务器端口
		  props.setProperty("mail.smtp.socketFactory.port", port);
		  props.put("mail.smtp.auth", "true");//进行SMTP身份认证（发送者用户名密码）
		  //根据邮件会话属性和用户密码授权（用户名密码等账户信息）得到Session对象
		  Session session = Session.getInstance(props, new Authenticator() {
		  @Override
		  protected PasswordAuthentication getPasswordAuthentication() {return new PasswordAuthentication(user, pwd);}
		  });
		  MimeMessage msg = new MimeMessage(session);//创建默认的Message对象
		  // Unlike send, there is no fallback here: if the display name lookup throws, the method
		  // returns false.
		  msg.setFrom(new InternetAddress(user,Global.userInfo.getName()));//指定mail属性（from 发送者）
		  InternetAddress [] toArray ;
		  if(to!=null) { toArray = new InternetAddress[to.size()];
		  for(int i=0;i<to.size();i++){
        	int  index = to.get(i).indexOf(')');String k;
        	if(index<0 ) k = to.get(i);
        	else  k = to.get(i).substring(index+1);
        	// The first empty address cuts the array at that point: for "a@x", "", "b@x" only
        	// "a@x" is kept, so entries after an empty one are dropped.
        	if(StringUtil.isNull(k))
        	{   toArray =Arrays.copyOfRange(toArray,0, i);
        		break;} 
            toArray[i] = new InternetAddress( k )		;}		
		  msg.setRecipients(Message.RecipientType.TO, toArray);}	
		  if(ccList!=null) { toArray = new InternetAddress[ccList.size()];
		  for(int i=0;i<ccList.size();i++){ int  index = ccList.get(i).indexOf(')');String k;
        	if(index<0 ) k = ccList.get(i);
        	else  k = ccList.get(i).substring(index+1);
        	if(StringUtil.isNull(k))
        	{toArray =Arrays.copyOfRange(toArray,0, i);
        	break;} 
			toArray[i] = new InternetAddress(k);
		    } msg.setRecipients(Message.RecipientType.CC, toArray);}
		  if(bccList!=null) { toArray = new InternetAddress[bccList.size()];
		  for(int i=0;i<bccList.size();i++){
	       int  index = bccList.get(i).indexOf(')');String k;
       	if(index<0 ) k = bccList.get(i);
       	else  k = bccList.get(i).substring(index+1);
       	 if(StringUtil.isNull(k))
       	{toArray =Arrays.copyOfRange(toArray,0, i);
       	break;} 
			toArray[i] = new InternetAddress(k);
		  } msg.setRecipients(Message.RecipientType.BCC, toArray);}
		  msg.setSubject(subject);//邮件标题
		  Multipart multipart = new MimeMultipart(); 
		  BodyPart contentPart = new MimeBodyPart();
		  contentPart.setText(content);
		  multipart.addBodyPart(contentPart);
		  if(Adjunct!=null)
		  	 for( String ad:Adjunct)
			 	  if(ad != null){ BodyPart messageBodyPart = new MimeBodyPart(); DataSource source = new FileDataSource(ad);
			           messageBodyPart.setDataHandler(new DataHandler(source));
			           messageBodyPart.setFileName(MimeUtility.encodeText( ad.substring(ad.lastIndexOf('/')+1) ));
			          multipart.addBodyPart(messageBodyPart);}
		  msg.setContent(multipart);
		  msg.setSentDate(new Date());//邮件发送日期
		  // Opens the connection, sends to all recipients on the message, and closes it in one
		  // call.
		  Transport.send(msg);//发送邮件
		  result = true;
		  } catch (Exception e) { e.printStackTrace(); } return result;
	}}
