package app.mail;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fn.BarterActivity;
import com.ralvevan.im.bean.MailInfo;
import com.yr.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 写邮件："mailBoxName" 为发件邮箱（MailInfo），"Recipients" 预填收件人；回复/转发时还带
 * "subject"、"Mcontent"（原邮件 HTML）和 "adjunct"（附件路径）。在工作线程用 SendMail 经 SMTP 发送。
 */
public class WriteMail extends BarterActivity {
    private MailInfo mailInfo;
    private EditText to, subject, content;
    private ArrayList<String> adjunct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.write_mail);
        super.onCreate(savedInstanceState);
        mailInfo = (MailInfo) getIntent().getSerializableExtra("mailBoxName");
        if (mailInfo == null) {
            Toast.makeText(this, "您还没添加任何邮箱", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        to = (EditText) findViewById(R.id.mail_to);
        subject = (EditText) findViewById(R.id.mail_subject);
        content = (EditText) findViewById(R.id.mail_content);
        String recipients = getIntent().getStringExtra("Recipients");
        if (recipients != null) {
            to.setText(recipients);
        }
        String s = getIntent().getStringExtra("subject");
        if (s != null) {
            subject.setText(s);
        }
        String old = getIntent().getStringExtra("Mcontent");
        if (old != null) {
            content.setText("\n\n------ 原邮件 ------\n" + Html.fromHtml(old).toString());
        }
        adjunct = getIntent().getStringArrayListExtra("adjunct");
        if (adjunct != null && !adjunct.isEmpty()) {
            StringBuilder names = new StringBuilder("附件：");
            for (String a : adjunct) {
                if (a != null) {
                    names.append(a.substring(a.lastIndexOf('/') + 1)).append("  ");
                }
            }
            TextView tv = (TextView) findViewById(R.id.mail_adjunct);
            tv.setText(names);
            tv.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.mail_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.mail_send).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        final List<String> toList = new ArrayList<String>();
        for (String a : to.getText().toString().split("[,;，；\\s]+")) {
            if (a.length() > 0) {
                toList.add(a);
            }
        }
        if (toList.isEmpty()) {
            Toast.makeText(this, "请填写收件人", Toast.LENGTH_SHORT).show();
            return;
        }
        final String sub = subject.getText().toString();
        final String body = content.getText().toString();
        app.showProgress(this, "发送中..", false);
        new Thread() {
            @Override
            public void run() {
                SendMail sm = new SendMail();
                sm.setAddress(toList, null, null);
                sm.setMailContent(sub, body, adjunct);
                final boolean ok = "Y".equals(mailInfo.getSmtpSSL())
                        ? sm.sendMailSSL(mailInfo.getMailsmtp(), mailInfo.getSmtpPort(), mailInfo.getMailaddress(), mailInfo.getMailpassword())
                        : sm.send(mailInfo.getMailsmtp(), mailInfo.getSmtpPort(), mailInfo.getMailaddress(), mailInfo.getMailpassword());
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (app.mDialog != null && app.mDialog.isShowing()) {
                            app.mDialog.cancel();
                        }
                        Toast.makeText(WriteMail.this, ok ? "发送成功" : "发送失败", Toast.LENGTH_SHORT).show();
                        if (ok) {
                            finish();
                        }
                    }
                });
            }
        }.start();
    }
}
