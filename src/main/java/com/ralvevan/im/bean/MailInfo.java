/*
 * Holds one user's mail account settings, defaulting to an IMAP inbox on port 143 and SMTP on port
 * 25, both with SSL off, and to keeping a server copy. The address and password are stored in
 * encoded form; decode must be called once, after both are set, to URL-decode the address and turn
 * the password back into plain text through BAdapterPassword. Ports and flags are Strings such as
 * "Y" or "N" and are not checked here.
 */
package com.ralvevan.im.bean;

import com.ralvevan.comm.adapter.BAdapterPassword;

import java.io.Serializable;
import java.net.URLDecoder;

public class MailInfo implements Serializable {
    private String ismainmail;

    private String keepCopy = "Y";//是否在服务器保留备份邮件

    private String mailaddress;

    private String mailpassword;

    private String mailpop;

    private String mailsmtp;

    private String mailtype = "imap";//邮箱收件协议
    
    /**
     * The name says pop, but the default 143 is the IMAP port that matches mailtype; changing
     * mailtype does not change this port.
     */
    private String popPort ="143";//收件端口

    private String popSSL = "N";//是否加密

    private String signature ="0";//邮件签名

    private String smtpPort = "25";//发件端口

    
    private String smtpSSL = "N";//是否加密

    private String usercode;

    /**
     * Starts as an empty string, while the other fields without defaults start null.
     */
    private String usermailconfigid = "";

    @Override
    public String toString() {
        return "MailInfo [ismainmail=" + ismainmail + ", keepCopy=" + keepCopy + ", mailaddress=" + mailaddress + ", mailpassword=" + mailpassword + ", mailpop=" + mailpop + ", mailsmtp=" + mailsmtp + ", mailtype=" + mailtype + ", popPort=" + popPort + ", popSSL=" + popSSL + ", signature=" + signature + ", smtpPort=" + smtpPort + ", smtpSSL=" + smtpSSL + ", usercode=" + usercode + ", usermailconfigid=" + usermailconfigid + "]";
    }

    /**
     * Runs URL decoding first, so %2B becomes + and a bare + becomes a space. It is not
     * idempotent: a second call sends the already decoded values through both steps again.
     * mailaddress must be non-null, because URLDecoder.decode throws on null and the password step
     * is then skipped.
     */
    public void decode(){
    	
    	// Both steps share one try, so if the address step fails, mailpassword keeps its encoded
    	// value. Errors are only printed, and callers cannot tell a failed decode from a good one.
    	try {
    		//邮箱用户名解码
			mailaddress=URLDecoder.decode(mailaddress, "UTF-8");
			//邮箱密码解码
			mailpassword=BAdapterPassword.desDecode(mailpassword);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
    public String getIsmainmail() {
        return ismainmail;
    }

    public void setIsmainmail(String ismainmail) {
        this.ismainmail = ismainmail;
    }

    public String getKeepCopy() {
        return keepCopy;
    }

    public void setKeepCopy(String keepCopy) {
        this.keepCopy = keepCopy;
    }

    public String getMailaddress() {
        return mailaddress;
    }

    public void setMailaddress(String mailaddress) {
        this.mailaddress = mailaddress;
    }

    public String getMailpassword() {
        return mailpassword;
    }

    public void setMailpassword(String mailpassword) {
        this.mailpassword = mailpassword;
    }

    public String getMailpop() {
        return mailpop;
    }

    public void setMailpop(String mailpop) {
        this.mailpop = mailpop;
    }

    public String getMailsmtp() {
        return mailsmtp;
    }

    public void setMailsmtp(String mailsmtp) {
        this.mailsmtp = mailsmtp;
    }

    public String getMailtype() {
        return mailtype;
    }

    public void setMailtype(String mailtype) {
        this.mailtype = mailtype;
    }

    public String getPopPort() {
        return popPort;
    }

    public void setPopPort(String popPort) {
        this.popPort = popPort;
    }

    public String getPopSSL() {
        return popSSL;
    }

    public void setPopSSL(String popSSL) {
        this.popSSL = popSSL;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSmtpPort() {
        return smtpPort;
    }

    public void setSmtpPort(String smtpPort) {
        this.smtpPort = smtpPort;
    }

    public String getSmtpSSL() {
        return smtpSSL;
    }

    public void setSmtpSSL(String smtpSSL) {
        this.smtpSSL = smtpSSL;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getUsermailconfigid() {
        return usermailconfigid;
    }

    public void setUsermailconfigid(String usermailconfigid) {
        this.usermailconfigid = usermailconfigid;
    }


}
