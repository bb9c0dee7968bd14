/*
 * Composes a mail from the sender account passed as a MailInfo extra, and finishes at once if none
 * is given. Fields are prefilled from reply or forward extras. The adjunct list holds attachment
 * file paths: those passed in plus files picked through the chooser, which are copied into a fresh
 * cache subfolder. send splits the address fields, then runs SendMail on a new thread, using SSL
 * when the account's smtpSSL flag is "Y". Back on the UI thread it dismisses the progress dialog,
 * shows the result and closes only on success.
 */
package app.mail;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fn.BarterActivity;
import com.ralvevan.im.bean.MailInfo;
import com.yr.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 写邮件："mailBoxName" 为发件邮箱（MailInfo），"Recipients" 预填收件人；回复/转发时还带
 * "subject"、"Mcontent"（原邮件 HTML）和 "adjunct"（附件路径）。收件人、抄送（逗号或分号分隔）、
 * 主题、正文，“添加附件”选文件（复制到缓存目录）。在工作线程用 SendMail 经 SMTP 发送。
 */
public class WriteMail extends BarterActivity {
    private MailInfo mailInfo;
    /**
     * Request code that onActivityResult checks to recognise a result from the attachment chooser.
     */
    private static final int PICK_ADJUNCT = 2;
    private EditText to, cc, subject, content;
    /**
     * Absolute file paths of attachments. The same list object is handed to SendMail when sending.
     */
    private ArrayList<String> adjunct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.write_mail);
        super.onCreate(savedInstanceState);
        mailInfo = (MailInfo) getIntent().getSerializableExtra("mailBoxName");
        // Without a sender account nothing can be sent, so the screen closes. The return skips the
        // rest of the setup.
        if (mailInfo == null) {
            Toast.makeText(this, "您还没添加任何邮箱", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        to = (EditText) findViewById(R.id.mail_to);
        cc = (EditText) findViewById(R.id.mail_cc);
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
            // The original HTML is turned into plain text by Html.fromHtml, so tags do not show.
            // It is placed below two blank lines, leaving room at the top for the reply.
            content.setText("\n\n------ 原邮件 ------\n" + Html.fromHtml(old).toString());
        }
        adjunct = getIntent().getStringArrayListExtra("adjunct");
        // Guarantees a non-null list so that showAdjunct and onActivityResult can iterate over it
        // and add to it.
        if (adjunct == null) {
            adjunct = new ArrayList<String>();
        }
        showAdjunct();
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
        findViewById(R.id.mail_add_adjunct).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("*/*");
                pick.addCategory(Intent.CATEGORY_OPENABLE);
                // isNoBackground is cleared before the chooser opens and set back to true in
                // onResume once this screen is shown again.
                isNoBackground = false;
                startActivityForResult(Intent.createChooser(pick, "选择附件"), PICK_ADJUNCT);
            }
        });
    }

    /**
     * Shows each attachment's file name, the text after the last '/', separated by two spaces, and
     * hides the label when there are none. For example, "/cache/adjunct/123/a.pdf" shows as
     * "a.pdf". A path with no slash gives lastIndexOf -1, so the whole string is shown. Null
     * entries are skipped.
     */
    private void showAdjunct() {
        TextView tv = (TextView) findViewById(R.id.mail_adjunct);
        StringBuilder names = new StringBuilder();
        for (String a : adjunct) {
            if (a != null) {
                names.append(a.substring(a.lastIndexOf('/') + 1)).append("  ");
            }
        }
        tv.setText("附件：" + names);
        tv.setVisibility(names.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isNoBackground = true;
    }

    /** 选中的文件复制到缓存目录（保留文件名），路径加入附件 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled chooser and a result that carries no URI.
        if (requestCode != PICK_ADJUNCT || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        String name = null;
        // Asks the provider for the display name. The cursor is closed by try-with-resources, and
        // any query error falls back to the URI's last path segment below.
        try (Cursor c = getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                name = c.getString(0);
            }
        } catch (Exception e) {
            name = null;
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        // Each pick gets its own folder named by System.nanoTime(), so two files with the same
        // name do not overwrite each other and the original name is kept for display and for the
        // mail.
        File dir = new File(new File(getCacheDir(), "adjunct"), String.valueOf(System.nanoTime()));
        // new File(name).getName() drops any directory part of the provider's name, so the copy
        // lands directly inside dir.
        File file = new File(dir, new File(name).getName());
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // The folder is only created after the input stream has opened.
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                }
            }
            // The path is added only after the copy has finished. On any failure a toast is shown
            // and the list is left unchanged.
            adjunct.add(file.getAbsolutePath());
            showAdjunct();
        } catch (Exception e) {
            Toast.makeText(this, "附件读取失败", Toast.LENGTH_SHORT).show();
        }
    }

    private static List<String> addresses(String text) {
        List<String> out = new ArrayList<String>();
        for (String a : text.split("[,;，；]+")) {
            if (a.trim().length() > 0) {
                out.add(a.trim());
            }
        }
        return out;
    }

    private void send() {
        final List<String> toList = addresses(to.getText().toString());
        final List<String> ccList = addresses(cc.getText().toString());
        // Only the To field is required. Cc may be left empty.
        if (toList.isEmpty()) {
            Toast.makeText(this, "请填写收件人", Toast.LENGTH_SHORT).show();
            return;
        }
        // Subject and body are read here on the UI thread, so the worker thread never touches the
        // views.
        final String sub = subject.getText().toString();
        final String body = content.getText().toString();
        app.showProgress(this, "发送中..", false);
        new Thread() {
            @Override
            public void run() {
                SendMail sm = new SendMail();
                sm.setAddress(toList, ccList, null);
                sm.setMailContent(sub, body, adjunct);
                // SSL is used only when getSmtpSSL is exactly "Y". A null or any other value sends
                // without SSL. Both calls return whether sending worked.
                final boolean ok = "Y".equals(mailInfo.getSmtpSSL())
                        ? sm.sendMailSSL(mailInfo.getMailsmtp(), mailInfo.getSmtpPort(), mailInfo.getMailaddress(), mailInfo.getMailpassword())
                        : sm.send(mailInfo.getMailsmtp(), mailInfo.getSmtpPort(), mailInfo.getMailaddress(), mailInfo.getMailpassword());
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (app.mDialog != null && app.mDialog.isShowing()) {
                            app.mDialog.cancel();
                        }
                        Toast.makeText(WriteMail.this, ok ? "发送成功" : "发送失败", Toast.LENGTH_SHORT).show();
                        // On failure the screen stays open with its contents, so the user can try
                        // again.
                        if (ok) {
                            finish();
                        }
                    }
                });
            }
        }.start();
    }
}
