/*
 * Installs a process-wide uncaught exception handler that appends the crash trace to a log file,
 * builds a text of app and device information, and tries to mail both over SMTP with JavaMail.
 * After that it passes the crash to the handler that was installed before. setMailContent must run
 * before send, because send reads the recipients, subject, body and attachments that it stores.
 * When no network is active or sending fails, the device information is saved in shared
 * preferences under a flag key so it can be sent again later.
 */
package com.fn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.yr.R;
import constant.Global;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/* 全局异常收集类 */
public class ExceptionCollectionUtil {
    Context context;

    /**
     * Building an instance installs the handler at once; each further instance wraps the
     * previously installed handler again.
     */
    ExceptionCollectionUtil(Context context) {
        this.context = context;
        initInstantiate();
    }

    // 线程的默认异常捕捉处理器
    public void initInstantiate() {
        // Captured before being replaced so the crash can still be handed on to it.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(final Thread thread, final Throwable ex) {
                try {
                    ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                    // Mail is attempted only with an active network. Otherwise the report is kept
                    // for Inform to send when the network returns, and the crash goes to the
                    // previous handler.
                    if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                        // Network access runs on a new thread because the crash may be on the main
                        // thread, where Android forbids network calls.
                        new Thread() {
                            public void run() {
                                try {
                                    setMailContent(context.getResources().getString(R.string.app_name),
                                            mobileInformation(), new File[] { exceptionFile(thread, ex) },
                                            new Address[] { new InternetAddress("crash-reports@mail.example", "Crash Reporter") }, null, null);
                                    if (!send(Global.SMTP, Global.SMTPPORT, "syslog@mail.example", "YOUR_SMTP_PASSWORD")) {
                                        keepForLater();
                                    }
                                } catch (Exception e) {
                                    // An exception thrown before send returns skips keepForLater,
                                    // so nothing is saved for resending.
                                    Log.e("Z", "发送邮件异常：", e);
                                }
                                // Reached whether mailing worked or threw, so the previous handler
                                // only sees the crash after the mail attempt ends.
                                defaultHandler.uncaughtException(thread, ex);
                            }
                        }.start();
                    } else {
                        // The trace is still appended to the log file without a network; the
                        // returned file is not needed here.
                        exceptionFile(thread, ex);
                        keepForLater();
                        defaultHandler.uncaughtException(thread, ex);
                    }
                } catch (Exception e) {
                    Log.e("Z", "收集报告异常：", e);
                    // Any failure while collecting still forwards the crash, so it is never
                    // swallowed.
                    defaultHandler.uncaughtException(thread, ex);
                }
            }
        });
    }

    /** 没发出去的报告留给 Inform 在网络恢复时补发 */
    private void keepForLater() {
        // Stores the device information text, not the trace; commit writes synchronously, which
        // matters because the process is about to end.
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("ThereAreAbnormalNotSend", mobileInformation()).commit();
    }

    /**
     * Recipients for TO, CC and BCC; send skips any array that is null.
     */
    Address[] to, cs, ms;
    private String subject, content;
    private File[] Adjunct;

    /**
     * Only stores the given references for the next send.
     */
    public void setMailContent(String subject, String content, File[] Adjunct, Address[] to, Address[] cs, Address[] ms) {
        this.to = to;
        this.cs = cs;
        this.ms = ms;
        this.subject = subject;
        this.content = content;
        this.Adjunct = Adjunct;
    }

    /**
     * Returns true only when connect and sendMessage both complete; any exception, including a
     * failed login, is logged and yields false.
     */
    public boolean send(String host, String port, final String user, final String pwd) {
        try {
            // 创建协议
            Properties props = new Properties();
            // 设置邮件服务器
            props.put("mail.smtp.host", host);
            // 设置端口号
            props.put("mail.smtp.port", port);
            // 是否验证
            props.put("mail.smtp.auth", "true");
            // With mail.smtp.auth set, the credentials are given to transport.connect below rather
            // than through an Authenticator.
            Session session = Session.getInstance(props);
            // 调试输出会包含登录凭据，因此关闭
            session.setDebug(false);
            // 创建邮件类型
            MimeMessage message = new MimeMessage(session);
            // 发件人
            message.setFrom(new InternetAddress(user, "Crash Reporter"));
            if (to != null)
                // 收件人
                message.addRecipients(Message.RecipientType.TO, to);
            if (cs != null)
                // 抄送人
                message.addRecipients(Message.RecipientType.CC, cs);
            if (ms != null)
                // 密送
                message.addRecipients(Message.RecipientType.BCC, ms);
            // 设置主题
            message.setSubject(subject);

            // 创建内容
            Multipart multipart = new MimeMultipart();
            // 添加文本内容
            BodyPart contentPart = new MimeBodyPart();
            contentPart.setText(content);
            multipart.addBodyPart(contentPart);
            // 设置附件
            if (Adjunct != null) {
                for (File ad : Adjunct) {
                    // Null or missing files are skipped, so the mail still goes out with only its
                    // text.
                    if (ad != null && ad.exists()) {
                        BodyPart messageBodyPart = new MimeBodyPart();
                        // 增加附件
                        messageBodyPart.setDataHandler(new DataHandler(new FileDataSource(ad)));
                        // 中文乱码的问题
                        messageBodyPart.setFileName(MimeUtility.encodeText(ad.getName()));
                        multipart.addBodyPart(messageBodyPart);
                    }
                }
            }
            message.setContent(multipart);
            // Updates headers such as the content type from the multipart before sending.
            message.saveChanges();

            // 发送邮件
            Transport transport = session.getTransport("smtp");
            Log.e("Z", "异常收集：登录邮箱");
            try {
                transport.connect(host, user, pwd);
                Log.e("Z", "异常收集：开始发送邮件");
                // getAllRecipients joins the TO, CC and BCC lists into one delivery list.
                transport.sendMessage(message, message.getAllRecipients());
            } finally {
                // Closed in finally so the connection is released even when login or sending
                // fails.
                transport.close();
            }
            Log.e("Z", "异常收集：邮件发送成功");
            return true;
        } catch (Exception e) {
            Log.e("Z", "异常收集异常：", e);
            return false;
        }
    }

    // 整合手机信息
    public String mobileInformation() {
        // On any exception this returns an empty string rather than partial text, because info is
        // only set after every append succeeds.
        String info = "";
        try {
            // 应用信息
            StringBuilder infoBuilder = new StringBuilder();
            infoBuilder.append("应用信息\n");
            infoBuilder.append("应用名字: ").append(context.getResources().getString(R.string.app_name)).append('\n');
            infoBuilder.append("版本号: ")
                    .append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode).append('\n');
            infoBuilder.append("版本名: ")
                    .append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName).append('\n');

            infoBuilder.append("硬件信息\n");
            infoBuilder.append("主板: ").append(Build.BOARD).append('\n');
            infoBuilder.append("根引导程序: ").append(Build.BOOTLOADER).append('\n');
            infoBuilder.append("品牌: ").append(Build.BRAND).append('\n');
            infoBuilder.append("CPU_ABI: ").append(Build.CPU_ABI).append('\n');
            infoBuilder.append("CPU_ABI2: ").append(Build.CPU_ABI2).append('\n');
            infoBuilder.append("设备: ").append(Build.DEVICE).append('\n');
            infoBuilder.append("晶示器: ").append(Build.DISPLAY).append('\n');
            infoBuilder.append("指纹: ").append(Build.FINGERPRINT).append('\n');
            infoBuilder.append("硬件: ").append(Build.HARDWARE).append('\n');
            infoBuilder.append("主机: ").append(Build.HOST).append('\n');
            infoBuilder.append("ID: ").append(Build.ID).append('\n');
            infoBuilder.append("厂商: ").append(Build.MANUFACTURER).append('\n');
            infoBuilder.append("产品: ").append(Build.PRODUCT).append('\n');
            infoBuilder.append("标签: ").append(Build.TAGS).append('\n');
            infoBuilder.append("类型: ").append(Build.TYPE).append('\n');
            infoBuilder.append("用户: ").append(Build.USER).append('\n');
            info = infoBuilder.toString();
        } catch (Exception e) {
            Log.e("Z", "写报告异常：", e);
        }
        return info;
    }

    public File exceptionFile(Thread thread, Throwable ex) {
        // Lives in the app's external files directory under "accessory"; each crash is appended to
        // the same file.
        File file = new File(context.getExternalFilesDir("accessory"), "异常日志.txt");
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // true opens in append mode, so earlier traces are kept.
            FileWriter fw = new FileWriter(file, true);
            try {
                fw.write("线程属性：" + thread.getName()
                        + new SimpleDateFormat(" 发生时间：yyyy-MM-dd HH:mm\n").format(new Date()));
                ex.printStackTrace(new PrintWriter(fw));
                // The trace goes straight into fw; flush then close in finally pushes it to disk
                // even if writing throws.
                fw.flush();
            } finally {
                fw.close();
            }
        } catch (Exception e) {
            Log.e("Z", "写异常文件异常：", e);
        }
        // The file is returned even when writing failed; send skips it if it does not exist.
        return file;
    }
}
