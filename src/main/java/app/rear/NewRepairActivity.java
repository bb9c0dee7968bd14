/*
 * Builds a repair order. Applicant details come from intent extras, and companies are requested at
 * startup. Choosing a company resets the location and repairer and requests both lists for that
 * company. Choosing a repair type reloads the repairers. Photos are copied to the cache, shown as
 * small thumbnails and uploaded, and their URLs are kept in fujianList. Every network reply
 * arrives in mHandler keyed by its message what. Location and repairer requests get a fresh what
 * each time, so replies to earlier choices are dropped. Submitting checks the required picks and
 * posts the form from a worker thread.
 */
package app.rear;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.rear.bean.CompanyJsonBean;
import app.rear.bean.ImageJsonBean;
import app.rear.bean.LocalJsonBean;
import app.rear.bean.RepairJsonBean;
import app.rear.bean.UserListJsonBean;
import app.task.bean.FujianBean;

import com.bigkoo.pickerview.OptionsPickerView;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yr.R;

import constant.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zoom_img.ViewPagerActivity;

/**
 * 新建维修单：申请人信息来自维护办理页，选公司、维修地点、维修类型和维修人员，填写问题描述并上传照片后提交，
 * 维修单进入维修人员的待办和申请人的已发。
 */
public class NewRepairActivity extends BarterActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult checks to recognise a result from the image picker.
     */
    private static final int PICK_PHOTO = 10001;

    private String mToken, mUserId, mUserCode, mdept, mPhone, mName;
    /**
     * Sent unchanged with the repairer-list query and in the submitted form.
     */
    private String processCode = "20001";
    /**
     * An empty string means not chosen yet, and the submit check relies on that. The type starts
     * at id "1", which matches the first type built in onCreate.
     */
    private String comId = "", companyName = "", localName = "", repairId = "1", repairname = "日常维修";
    private String aduId = "", aduname = "";

    private TextView tv_company, tv_local, tv_type, tv_member;
    private EditText edt_phone, edt_content;
    private LinearLayout linear_photo;

    /**
     * Each list is replaced as a whole when a successful reply arrives. Pickers index into these
     * lists, so picker position i maps to entry i.
     */
    private List<CompanyJsonBean.DataBean> datasBeanList = new ArrayList<>();
    private List<LocalJsonBean.DataBean> localList = new ArrayList<>();
    private List<RepairJsonBean.DataBean> datasBeanList2 = new ArrayList<>();
    private List<UserListJsonBean.DataBean.ListBean> userList = new ArrayList<>();
    /**
     * Uploaded attachments in upload order. A thumbnail's position in this list is the index it
     * opens in the image viewer.
     */
    private List<FujianBean> fujianList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_repair_activity);
        ((TextView) findViewById(R.id.medi)).setText("新建维修单");
        Button left = (Button) findViewById(R.id.left);
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        // Gives the back icon explicit bounds, because setCompoundDrawables draws with the
        // drawable's bounds.
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);

        mToken = getIntent().getStringExtra("token");
        mUserId = getIntent().getStringExtra("userId");
        mUserCode = getIntent().getStringExtra("mUserCode");
        mdept = getIntent().getStringExtra("mdept");
        mPhone = getIntent().getStringExtra("mPhone");
        mName = getIntent().getStringExtra("mName");

        ((TextView) findViewById(R.id.tv_name)).setText(mName);
        ((TextView) findViewById(R.id.tv_code)).setText(mUserCode);
        ((TextView) findViewById(R.id.tv_dept)).setText(mdept);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_phone.setText(mPhone);
        edt_content = (EditText) findViewById(R.id.edt_content);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_local = (TextView) findViewById(R.id.tv_local);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_member = (TextView) findViewById(R.id.tv_member);
        linear_photo = (LinearLayout) findViewById(R.id.linear_photo);
        tv_type.setText(repairname);

        findViewById(R.id.linear_company).setOnClickListener(this);
        findViewById(R.id.linear_local).setOnClickListener(this);
        findViewById(R.id.linear_type).setOnClickListener(this);
        findViewById(R.id.linear_member).setOnClickListener(this);
        findViewById(R.id.btn_photo).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);

        // Repair types are built locally, with ids taken from their position: the first type gets
        // "1", the second "2" and the third "3".
        String[] types = {"日常维修", "工程类维修", "空调维修"};
        for (int i = 0; i < types.length; i++) {
            RepairJsonBean.DataBean bean = new RepairJsonBean.DataBean();
            bean.setREPAIRNAME(types[i]);
            bean.setREPAIRID("" + (i + 1));
            datasBeanList2.add(bean);
        }
        // Uses what = 1. That is below 2000, so this reply is never treated as stale.
        app.getString(String.format(Global.mapUrl.get("getAdminCompany"), mToken), mHandler, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.linear_company:
                List<String> companies = new ArrayList<>();
                for (CompanyJsonBean.DataBean bean : datasBeanList) {
                    companies.add(bean.getName());
                }
                // The location and repairer both depend on the company, so both are cleared and
                // requested again.
                showPicker("公司", companies, options1 -> {
                    comId = datasBeanList.get(options1).getId();
                    companyName = datasBeanList.get(options1).getName();
                    tv_company.setText(companyName);
                    localName = "";
                    tv_local.setText("");
                    localList.clear();
                    // seq is shared by both request kinds. For example, a first company pick gives
                    // localWhat 2001 and then, inside loadUsers, usersWhat 3002. A second pick
                    // gives 2003 and 3004, so late replies to 2001 or 3002 are ignored.
                    localWhat = 2000 + (++seq);
                    app.getString(String.format(Global.mapUrl.get("getLocal"), comId, mToken), mHandler, localWhat);
                    loadUsers();
                });
                break;
            case R.id.linear_local:
                // The location list only exists for a chosen company.
                if (comId.isEmpty()) {
                    Toast.makeText(this, "请先选择公司", Toast.LENGTH_SHORT).show();
                    break;
                }
                List<String> locals = new ArrayList<>();
                for (LocalJsonBean.DataBean bean : localList) {
                    locals.add(bean.getName());
                }
                showPicker("维修地点", locals, options1 -> {
                    localName = localList.get(options1).getName();
                    tv_local.setText(localName);
                });
                break;
            case R.id.linear_type:
                List<String> types = new ArrayList<>();
                for (RepairJsonBean.DataBean bean : datasBeanList2) {
                    types.add(bean.getREPAIRNAME());
                }
                showPicker("维修类型", types, options1 -> {
                    repairId = datasBeanList2.get(options1).getREPAIRID();
                    repairname = datasBeanList2.get(options1).getREPAIRNAME();
                    tv_type.setText(repairname);
                    // The repairer query includes repairId, so a new type needs a new list and
                    // clears any repairer already picked.
                    loadUsers();
                });
                break;
            case R.id.linear_member:
                if (userList.isEmpty()) {
                    // An empty list either means no company has been chosen, or the company's
                    // repairers are still loading or none came back.
                    Toast.makeText(this, comId.isEmpty() ? "请先选择公司" : "没有可选的维修人员", Toast.LENGTH_SHORT).show();
                    break;
                }
                List<String> users = new ArrayList<>();
                for (UserListJsonBean.DataBean.ListBean bean : userList) {
                    users.add(bean.getREALNAME());
                }
                showPicker("维修人员", users, options1 -> {
                    // The numeric ID is turned into a string, because an empty aduId is what marks
                    // "not chosen".
                    aduId = "" + userList.get(options1).getID();
                    aduname = userList.get(options1).getREALNAME();
                    tv_member.setText(aduname);
                });
                break;
            case R.id.btn_photo:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO);
                break;
            case R.id.ok:
                // The company does not need its own check, because a location can only be picked
                // after a company. The phone number and photos are optional.
                if (localName.isEmpty() || aduId.isEmpty() || edt_content.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, "请选择公司、维修地点、维修人员并填写问题描述", Toast.LENGTH_SHORT).show();
                    break;
                }
                app.showProgress(this, "提交中..", false);
                // The HTTP post runs off the UI thread. LoginByPost reports every outcome through
                // showToas, which also closes this progress dialog.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LoginByPost();
                    }
                }).start();
                break;
        }
    }

    /**
     * Receives the index of the chosen row in the first picker column.
     */
    interface Picked {
        void picked(int options1);
    }

    /**
     * Shows a one-column picker over content. An empty list only shows a toast, so callbacks never
     * index into an empty list. The other columns of the selection are ignored.
     */
    private void showPicker(String title, List<String> content, final Picked picked) {
        if (content.isEmpty()) {
            Toast.makeText(this, "暂无可选的" + title, Toast.LENGTH_SHORT).show();
            return;
        }
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, (options1, option2, options3, v) -> picked.picked(options1))
                .setCancelText("取消")
                .setSubmitText("确定")
                .setTitleText(title)
                .setSubmitColor(getResources().getColor(R.color.rgpress))
                .setCancelColor(getResources().getColor(R.color.rgnomal))
                .build();
        pvOptions.setPicker(content);
        pvOptions.show();
    }

    /** 公司或维修类型变了：维修人员重新选择。 */
    private void loadUsers() {
        // The old repairer belongs to the old company or type, so it is cleared before any new
        // list arrives. Without a company no request is sent.
        aduId = "";
        aduname = "";
        tv_member.setText("");
        userList.clear();
        if (!comId.isEmpty()) {
            usersWhat = 3000 + (++seq);
            // The template is filled with the process code, the user id, an empty value, the
            // repair type, the company and the token, in that order.
            app.getString(String.format(Global.mapUrl.get("getXZUserList"), processCode, mUserId, "", repairId, comId, mToken), mHandler, usersWhat);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            Uri uri = data.getData();
            // Falls back to "photo.jpg" when the URI has no last segment. The timestamp prefix
            // keeps copies of files with the same name apart.
            String name = uri.getLastPathSegment() == null ? "photo.jpg" : uri.getLastPathSegment();
            File file = new File(getCacheDir(), System.currentTimeMillis() + "_" + new File(name).getName());
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until read returns -1.
            for (int len; (len = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            ImageView photo = new ImageView(this);
            photo.setLayoutParams(new LinearLayout.LayoutParams(app.dip2px(64), app.dip2px(64)));
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A bounds-only decode reads the image size without allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), opts);
            opts.inSampleSize = 1;
            // Doubles the sample size while one more halving would still leave both sides at least
            // 64 dp in pixels. For example, with a 4000×3000 image and 64 dp as 128 px, the steps
            // are 2, 4, 8 and 16, then 4000/32 = 125 is below 128, so it stops at 16 and decodes
            // about 250×187.
            while (opts.outWidth / (opts.inSampleSize * 2) >= app.dip2px(64)
                    && opts.outHeight / (opts.inSampleSize * 2) >= app.dip2px(64)) {
                opts.inSampleSize *= 2;
            }
            opts.inJustDecodeBounds = false;
            photo.setImageBitmap(BitmapFactory.decodeFile(file.getPath(), opts));
            // Upload form: the copied file, the server folder "maintain" and the token.
            HashMap<String, Object> params = new HashMap<>();
            params.put("file", file);
            params.put("middlePath", "maintain");
            params.put("token", mToken);
            app.showProgress(this, "上传中..", false);
            // The thumbnail waits here and is only added to the row when the type-4 upload reply
            // succeeds.
            pendingPhoto = photo;
            // Type 4 makes the reply arrive with what 4, which the handler treats as the upload
            // result.
            app.NetRequest2(Global.mapUrl.get("UploadFileImage"), 4, mHandler, params);
        } catch (Exception e) {
            Toast.makeText(this, "读取照片失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Thumbnail of the upload in progress, or null when no upload is waiting.
     */
    private ImageView pendingPhoto;
    /** 地点、维修人员请求的 what（类别 ×1000 + 序号）：只用最近一次请求的应答。 */
    private int seq, localWhat, usersWhat;

    /** 已上传照片的地址，点开看大图。 */
    private void addPhoto(ImageView photo, FujianBean fujian) {
        // index is fixed when the photo is added. The URL array is rebuilt on each click, so
        // photos uploaded later also appear in the viewer.
        fujianList.add(fujian);
        final int index = fujianList.size() - 1;
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] picPath = new String[fujianList.size()];
                for (int i = 0; i < picPath.length; i++) {
                    picPath[i] = fujianList.get(i).getUrl();
                }
                Intent intent = new Intent(NewRepairActivity.this, ViewPagerActivity.class);
                intent.putExtra("picPath", picPath);
                intent.putExtra("index", index);
                startActivity(intent);
            }
        });
        linear_photo.addView(photo);
    }

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is cancelled for every message, including stale ones that are then
            // dropped.
            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
            // Replies from 2000 upward are location or repairer lists. Only the latest request of
            // each kind is used, so a slow reply to an earlier company or type cannot overwrite
            // newer lists.
            if (msg.what >= 2000 && msg.what != localWhat && msg.what != usersWhat) {
                return;
            }
            try {
                Gson gson = new Gson();
                // Maps what to its category: 1 and 4 pass through unchanged, 2xxx becomes 2 and
                // 3xxx becomes 3. For example, 3004 / 1000 = 3.
                switch (msg.what >= 1000 ? msg.what / 1000 : msg.what) {
                    case 1:
                        CompanyJsonBean company = gson.fromJson((String) msg.obj, CompanyJsonBean.class);
                        // Appending "" turns whatever getCode returns into text before it is
                        // compared with "0". On any other code the previous list is kept.
                        if ("0".equals(company.getCode() + "")) {
                            datasBeanList = company.getData();
                        }
                        break;
                    case 2:
                        LocalJsonBean local = gson.fromJson((String) msg.obj, LocalJsonBean.class);
                        if ("0".equals(local.getCode() + "")) {
                            localList = local.getData();
                        }
                        break;
                    case 3:
                        UserListJsonBean users = gson.fromJson((String) msg.obj, UserListJsonBean.class);
                        if ("0".equals(users.getCode() + "")) {
                            userList = users.getData().getList();
                        }
                        break;
                    case 4:
                        ImageJsonBean image = gson.fromJson((String) msg.obj, ImageJsonBean.class);
                        if ("0".equals(image.getCode() + "") && pendingPhoto != null) {
                            FujianBean fujian = new FujianBean();
                            fujian.setUrl(image.getData().getPath());
                            fujian.setName(image.getData().getFilename());
                            addPhoto(pendingPhoto, fujian);
                        } else {
                            Toast.makeText(NewRepairActivity.this, "照片上传失败", Toast.LENGTH_SHORT).show();
                        }
                        // Cleared after success or failure, so a later reply cannot attach this
                        // thumbnail.
                        pendingPhoto = null;
                        break;
                }
            } catch (Exception e) {
                // A parse error for a list reply is silently ignored. For an upload reply it
                // clears the pending thumbnail and reports failure.
                if (msg.what == 4) {
                    pendingPhoto = null;
                    Toast.makeText(NewRepairActivity.this, "照片上传失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Runs on a worker thread. It posts the form, and on a JSON code of 0 it shows success and
     * closes the screen. Another code shows the server's message, a status other than 200 shows
     * that status, and any exception, including a timeout or a missing "code", shows a network
     * message.
     */
    public void LoginByPost() {
        try {
            String path = Global.RWIP2 + "/api/maintaininfo/save?";
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            StringBuilder attachments = new StringBuilder();
            for (FujianBean fujian : fujianList) {
                // Joins the uploaded URLs with commas, for example "u1,u2". The result is encoded
                // with the other text values.
                attachments.append(attachments.length() == 0 ? "" : ",").append(fujian.getUrl());
            }
            // Free text and names go through enc. The user id, type, member id, process code and
            // token are appended as they are. The parameter name "localtion" is the name the
            // request sends.
            String data = "createUser=" + mUserId + "&userCode=" + enc(mUserCode) + "&userName=" + enc(mName)
                    + "&department=" + enc(mdept) + "&mobile=" + enc(edt_phone.getText()) + "&company=" + enc(companyName)
                    + "&companyId=" + enc(comId) + "&localtion=" + enc(localName) + "&type=" + repairId
                    + "&content=" + enc(edt_content.getText()) + "&attachments=" + enc(attachments)
                    + "&memberId=" + aduId + "&memberName=" + enc(aduname) + "&processCode=" + processCode + "&token=" + mToken;
            // Both connecting and reading give up after 5 seconds, and that ends in the catch
            // below.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.getOutputStream().write(data.getBytes("UTF-8"));
            int code = conn.getResponseCode();
            if (code == 200) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    byte[] buffer = new byte[1024];
                    for (int len; (len = is.read(buffer)) != -1; ) {
                        bos.write(buffer, 0, len);
                    }
                } finally {
                    is.close();
                }
                // The body is read fully as UTF-8 and parsed as a JSON object. Only a numeric
                // "code" of 0 counts as saved.
                JsonObject result = new JsonParser().parse(new String(bos.toByteArray(), "UTF-8")).getAsJsonObject();
                if (result.get("code").getAsInt() == 0) {
                    showToas("提交成功");
                    finish();
                } else {
                    showToas("提交失败：" + result.get("message").getAsString());
                }
            } else {
                showToas("请求失败，失败原因: " + code);
            }
        } catch (Exception e) {
            showToas("提交失败，请检查网络");
        }
    }

    private static String enc(CharSequence text) throws java.io.UnsupportedEncodingException {
        // Form-encodes the text as UTF-8, so a space becomes "+". Null becomes an empty value
        // instead of the text "null".
        return URLEncoder.encode(text == null ? "" : text.toString(), "UTF-8");
    }

    public void showToas(final String text) {
        // Posted through FNApplication.handler because this is called from the worker thread. Each
        // outcome also cancels the submit progress dialog here.
        FNApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                if (app.mDialog != null && app.mDialog.isShowing()) {
                    app.mDialog.cancel();
                }
                Toast.makeText(NewRepairActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
