/*
 * Reads parts of a JavaMail MimeMessage: sender and recipient strings, body text, attachment
 * names, and saving one named attachment to the app's cache directory. getMailContent,
 * getAdjunctName and saveAttachMent each recurse through multipart and message/rfc822 parts, so
 * attached messages are searched too. saveAttachMent returns at the first part whose decoded file
 * name equals the requested name and passes that part's stream to saveFile, which writes it under
 * the external cache directory when storage is mounted and under the internal cache directory
 * otherwise. The class has no fields.
 */
package app.mail.bean;

import android.os.Environment;
import android.util.Log;

import com.fn.FNApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

public class ReciveOneMail {

    public String getMailAddress(String type, MimeMessage msg) throws Exception {
        String mailaddr = "";
        Address[] address = null;
        // Any type other than "TO", "CC" or "BCC" reads the From addresses instead.
        switch (type) {
            case "TO":
                address = msg.getRecipients(Message.RecipientType.TO);
                break;
            case "CC":
                address = msg.getRecipients(Message.RecipientType.CC);
                break;
            case "BCC":
                address = msg.getRecipients(Message.RecipientType.BCC);
                break;
            default:
                address = msg.getFrom();
                break;
        }
        // Returning early for no addresses also keeps the substring(1) below from running on an
        // empty string.
        if (address == null || address.length == 0)
            return "";
        // Each address is appended as ",personal<address>", with personal empty when absent, and
        // substring(1) then removes the leading comma, so two senders give "A<a@x>,<b@y>". The
        // whole array is cast, so its runtime type must be InternetAddress[].
        for (InternetAddress addr : (InternetAddress[]) address) {
            mailaddr += "," + MimeUtility.decodeText(addr.getPersonal() == null ? "" : addr.getPersonal()) + "<" + MimeUtility.decodeText("" + addr.getAddress()) + ">";
        }
        mailaddr = mailaddr.substring(1);
        return mailaddr;
    }

    public String getMailContent(Part part) throws Exception {
        String bodytext = "";
        // A content type that mentions "name" marks the part as a file, so text attachments are
        // left out of the body.
        boolean isatt = part.getContentType().contains("name");
        if (part.isMimeType("text/plain") && !isatt) {
            bodytext = part.getContent().toString();
        } else if (part.isMimeType("text/html") && !isatt) {
            bodytext = part.getContent().toString();
        } else if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                bodytext += getMailContent(multipart.getBodyPart(i));
            }
        } else if (part.isMimeType("message/rfc822")) {
            bodytext += getMailContent((Part) part.getContent());
        }
        return bodytext;
    }

    public boolean isNew(MimeMessage msg) throws MessagingException {
        boolean isnew = false;
        Flags flags = msg.getFlags();
        Flags.Flag[] flag = flags.getSystemFlags();
        // Returns true as soon as SEEN is among the message's system flags, and false when it is
        // absent.
        for (Flags.Flag f : flag) {
            if (f == Flags.Flag.SEEN) {
                isnew = true;
                break;
            }
        }
        return isnew;
    }

    public String getAdjunctName(Part part) throws Exception {//遍历出所有的附件 （包括所有文件）
        String AdjunctName = "";
        // Each file name found is followed by a comma, as in "a.pdf,b.png,". A part that is
        // neither multipart nor message/rfc822 gives an empty string.
        if (part.isMimeType("multipart/*")) {
            Multipart mp = (Multipart) part.getContent();
            for (int i = 0; i < mp.getCount(); i++) {
                BodyPart mpart = mp.getBodyPart(i);
                String disposition = mpart.getDisposition();
                // Parts with a disposition and parts without one are both checked for a file name,
                // so a named inline image is listed too. Only multiparts that have no disposition
                // are searched recursively.
                if ((disposition != null)
                        && (Part.ATTACHMENT.equals(disposition) || Part.INLINE
                        .equals(disposition))) {
                    String fileName = mpart.getFileName();

                    if (fileName != null) {
                        fileName = MimeUtility.decodeText(fileName);// 如果有附件的话就获取附件的名称,并用逗号拼接起来。
                        AdjunctName = AdjunctName + fileName + ",";
                    }
                } else if (mpart.isMimeType("multipart/*")) {
                    AdjunctName = AdjunctName + getAdjunctName(mpart);
                } else {
                    String fileName = mpart.getFileName();
                    if (fileName != null) {
                        fileName = MimeUtility.decodeText(fileName);
                        AdjunctName = AdjunctName + fileName + ",";
                    }
                }
            }
        } else if (part.isMimeType("message/rfc822")) {
            AdjunctName = AdjunctName + getAdjunctName((Part) part.getContent());
        }
        return AdjunctName;
    }

    /**
     * Returns the saved path, or null when no part in this subtree has a decoded name equal to
     * Fname.
     */
    public String saveAttachMent(Part part, String Fname) throws Exception { // 保存附件
        String fileName;
        if (part.isMimeType("multipart/*")) {
            Multipart mp = (Multipart) part.getContent();
            for (int i = 0; i < mp.getCount(); i++) {
                BodyPart mpart = mp.getBodyPart(i);
                String disposition = mpart.getDisposition();
                if ((disposition != null)
                        && (Part.ATTACHMENT.equals(disposition) || Part.INLINE
                        .equals(disposition))) {
                    fileName = mpart.getFileName();
                    if (fileName != null) {
                        fileName = MimeUtility.decodeText(fileName);
                        if (Fname.equals(fileName)) {
                            return saveFile(fileName, mpart.getInputStream());
                        }
                    }
                } else if (mpart.isMimeType("multipart/*")) {
                    // A null from a nested multipart lets the loop continue with the remaining
                    // sibling parts instead of stopping.
                    String filename = saveAttachMent(mpart, Fname);
                    if (filename != null) {
                        return filename;
                    }
                } else {
                    fileName = mpart.getFileName();
                    if (fileName != null) {
                        fileName = MimeUtility.decodeText(fileName);
                        if (Fname.equals(fileName)) {
                            return saveFile(fileName, mpart.getInputStream());
                        }
                    }
                }
            }
        } else if (part.isMimeType("message/rfc822")) {
            return saveAttachMent((Part) part.getContent(), Fname);
        }
        return null;
    }

    private String saveFile(String fileName, InputStream in) throws Exception {
        File storefile = null;
        File storeDir;
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            storeDir = FNApplication.getContext().getExternalCacheDir();
            storefile = new File(storeDir, fileName);

        } else {
            storeDir = FNApplication.getContext().getCacheDir();
            storefile = new File(storeDir, fileName);
        }
        // The file name comes from the message, so a name such as "../x" that resolves outside the
        // cache directory is refused before anything is written.
        if (!isInsideDir(storeDir, storefile)) {
            throw new IOException("Invalid attachment file name: " + fileName);
        }

        // A non-empty file with this name is returned without reading the stream. An empty one is
        // written over.
        if (storefile.exists()) {
            if (storefile.length() > 0) {
                return storefile.getAbsolutePath();// 已经下载过了
            }
        }
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(storefile));
            bis = new BufferedInputStream(in);
            int c;
            byte[] buffer = new byte[2048];// 缓冲区
            while ((c = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, c);
            }
            bos.flush();
        } catch (Exception e) {
            Log.e("Z", "" + e);
            storefile.delete();
            throw e;
        } finally {
            if (bos != null)
                bos.close();
            if (bis != null)
                bis.close();
        }
        return storefile.getAbsolutePath();
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Both paths are made canonical, which resolves ".." and symbolic links. The trailing
        // separator stops a sibling such as "cache2" from passing a prefix check against "cache".
        // A null dir falls back to the current working directory.
        String base = (dir != null ? dir : new File("")).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

}
