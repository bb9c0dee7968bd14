/*
 * A serializable holder for one mail row. Every field has a getter and setter except MessageId,
 * which can be set but has no getter here. AdjunctName starts as an empty string. The other
 * strings start null and Icon starts at 0 until they are set.
 */
package app.mail.bean;

import java.io.Serializable;

/**
 * 邮件列表的一行：所属邮箱配置、主题、时间、图标（已读/未读/已发）、发件人、收件人、抄送、
 * 正文和附件名（逗号分隔）。相等按对象本身（列表按对象删除）。
 */
public class MmailBean implements Serializable {
    private String MailbosID;
    private String Message1;
    private String Time;
    private int Icon;
    private String Item;
    private String To;
    private String Copy;
    private String MessageContent;
    /**
     * Defaults to "" rather than null, so a mail that never had attachment names set still returns
     * a non-null string.
     */
    private String AdjunctName = "";
    private String MessageId;

    public String getMailbosID() {
        return MailbosID;
    }

    public void setMailbosID(String mailbosID) {
        MailbosID = mailbosID;
    }

    public String getMessage1() {
        return Message1;
    }

    public void setMessage1(String message1) {
        Message1 = message1;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public int getIcon() {
        return Icon;
    }

    public void setIcon(int icon) {
        Icon = icon;
    }

    public String getItem() {
        return Item;
    }

    public void setItem(String item) {
        Item = item;
    }

    public String getTo() {
        return To;
    }

    public void setTo(String to) {
        To = to;
    }

    public String getCopy() {
        return Copy;
    }

    public void setCopy(String copy) {
        Copy = copy;
    }

    public String getMessageContent() {
        return MessageContent;
    }

    public void setMessageContent(String messageContent) {
        MessageContent = messageContent;
    }

    public String getAdjunctName() {
        return AdjunctName;
    }

    public void setAdjunctName(String adjunctName) {
        AdjunctName = adjunctName;
    }

    /**
     * The only accessor for MessageId. The value is kept, and serialized, but cannot be read back
     * through this class.
     */
    public void setMessageId(String messageId) {
        MessageId = messageId;
    }
}
