/*
 * Scans QR codes. A task on the main-thread handler runs every 500 ms and feeds one frame to a
 * zxing reader limited to QR codes. The frame comes from the camera preview, or from a grayscale
 * file when the yr.scan system property is set. The first decoded text sets done, which stops both
 * the loop and further decoding, and goes to handle. A four-field text ending in BLIM opens a
 * colleague's profile. Any other text is sent URL-encoded to loginQRCode.do, and the server's msg
 * is shown. The camera opens in surfaceCreated and is released when the surface is destroyed or
 * the activity is.
 */
package app.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import bean.Colleagues;

import com.fn.BarterActivity;
import com.fn.IRequestCallback;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ralvevan.im.bean.Friend;
import com.ralvevan.im.bean.UserInfo;
import com.ralvevan.im.bean.WrapUserInfo;
import com.yr.R;

import constant.Global;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import root_menu.im.FriendImgActivity;

/**
 * 扫一扫：从相机预览里每半秒取一帧，用 zxing 找二维码。同事的二维码（"usercode,name,sex,BLIM"，我的页面生成）
 * 打开他的资料；别的二维码交给 loginQRCode.do（扫码登录网页版），显示服务器的答复。
 * 相机是设备：设置 yr.scan 给出灰度图片文件（PGM）时，取景画面就取自这张图片（代替相机）。
 */
public class CActivity extends BarterActivity implements SurfaceHolder.Callback {
    /**
     * Main-looper handler, so the scan ticks and the decoding they trigger run on the UI thread
     * and share done without locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single reader is reused for every frame and reset after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    /**
     * Set by the first successful decode or by onDestroy; once true, the loop stops and decode
     * ignores frames.
     */
    private boolean done;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (done) {
                return;
            }
            // Read on every tick, so the file path takes priority over the camera whenever the
            // property is set.
            String picture = System.getProperty("yr.scan");
            if (picture != null) {
                decodePicture(picture);
            } else if (camera != null) {
                // A one-shot callback delivers a single frame per tick rather than every preview
                // frame.
                camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera cam) {
                        Camera.Size size = cam.getParameters().getPreviewSize();
                        // Treats the first width×height bytes of the frame as its luminance plane,
                        // which is how the default NV21 preview layout begins. The whole frame is
                        // decoded, unmirrored.
                        decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height,
                                false));
                    }
                });
            }
            // Checked again because a file decode runs synchronously above and may already have
            // set done.
            if (!done) {
                handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, as the base class allows.
        setContentView(R.layout.c_activity);
        super.onCreate(savedInstanceState);
        findViewById(R.id.scan_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Hints limit the reader to QR codes and read the text as UTF-8. TRY_HARDER spends more
        // time per frame for better detection.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        // When frames come from a file, no preview surface is made, so the camera is never opened.
        if (System.getProperty("yr.scan") == null) {
            SurfaceView preview = new SurfaceView(this);
            ((FrameLayout) findViewById(R.id.scan_preview)).addView(preview, 0);
            preview.getHolder().addCallback(this);
        }
        // The first tick runs at once. Until the surface exists, camera is null and ticks only
        // reschedule.
        handler.post(scan);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Opens the first back-facing camera. Any failure to open or start the preview shows a
            // toast and closes the screen.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here frees the camera when the surface goes away; surfaceCreated reopens it if
        // the surface returns.
        closeCamera();
    }

    @Override
    protected void onDestroy() {
        // done is set before callbacks are removed, so a preview frame still in flight is dropped
        // by decode.
        done = true;
        handler.removeCallbacks(scan);
        closeCamera();
        super.onDestroy();
    }

    /**
     * The null check lets both surfaceDestroyed and onDestroy call this without double release.
     */
    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 相机的替身：一帧取自灰度图片文件（二进制 PGM："P5"、宽、高、255，然后每像素一个字节），
     * 它正是预览帧的亮度（Y）平面。
     */
    private void decodePicture(String path) {
        try {
            // Reads the whole file into memory, sized from its length.
            byte[] all = new byte[(int) new File(path).length()];
            DataInputStream in = new DataInputStream(new FileInputStream(path));
            try {
                in.readFully(all);
            } finally {
                in.close();
            }
            int[] head = new int[3];
            // pos 2 skips the two-character magic. The loop then reads three whitespace-separated
            // decimal numbers: width, height and maximum value.
            int pos = 2, n = 0;
            while (n < 3) {
                while (Character.isWhitespace(all[pos])) {
                    pos++;
                }
                int v = 0;
                while (!Character.isWhitespace(all[pos])) {
                    // Builds the number digit by digit: the bytes 6, 4, 0 give 6, then 64, then
                    // 640.
                    v = v * 10 + all[pos++] - '0';
                }
                head[n++] = v;
            }
            int w = head[0], h = head[1];
            // Skips the single whitespace byte after the header, then takes w*h pixel bytes. For
            // example, a 4×2 image yields 8 bytes.
            byte[] y = Arrays.copyOfRange(all, pos + 1, pos + 1 + w * h);
            decode(new PlanarYUVLuminanceSource(y, w, h, 0, 0, w, h, false));
        } catch (Exception e) {
            e.printStackTrace(); // 不是可读的图片：当作这一帧没拍到东西
        }
    }

    private void decode(LuminanceSource source) {
        if (done) {
            return;
        }
        Result result;
        try {
            // Any decode exception means no QR code was found in this frame.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            return; // 这一帧里没有二维码
        } finally {
            // Runs in finally so the reader's state is cleared whether or not a code was found.
            reader.reset();
        }
        // The first successful frame wins; later frames return at the done check.
        done = true;
        handle(result.getText());
    }

    private void handle(String text) {
        // For example, U1,N,S,BLIM splits into four parts and goes to openColleague with U1, N and
        // S.
        String[] code = text.split(",");
        if (code.length == 4 && "BLIM".equals(code[3])) {
            openColleague(code[0], code[1], code[2]);
            return;
        }
        String url;
        try {
            // The mapUrl entry is a pattern with one %s. Encoding the scanned text keeps its
            // commas and other characters intact inside the query.
            url = String.format(Global.mapUrl.get("loginQRCode.do"), URLEncoder.encode(text, "UTF-8"));
        } catch (Exception e) {
            // A missing entry or an unusable pattern throws here, and the screen closes without a
            // request.
            finish();
            return;
        }
        // The reply may arrive off the UI thread, so the toast and finish are posted to it.
        app.NetRequest(url, 0, new IRequestCallback() {
            @Override
            public void success(final Object str, int type) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = "扫码登录失败";
                        try {
                            // If the body does not parse or has no msg, the default failure text
                            // is kept.
                            LinkedTreeMap<String, Object> rs = new Gson().fromJson("" + str, LinkedTreeMap.class);
                            if (rs != null && rs.get("msg") != null) {
                                msg = "" + rs.get("msg");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(CActivity.this, msg, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
    }

    /** 好友直接打开资料；别的同事先取他的信息（queryUserInfo.do） */
    private void openColleague(final String usercode, final String name, final String sex) {
        // Known friends open directly from the local list, without a request.
        if (Global.FriendsDataList != null) {
            for (Friend f : Global.FriendsDataList) {
                if (usercode.equals(f.getId())) {
                    Intent intent = new Intent(this, FriendImgActivity.class);
                    intent.putExtra("Friend", f);
                    startActivity(intent);
                    finish();
                    return;
                }
            }
        }
        // The usercode from the code is put into the queryUserInfo.do pattern.
        app.NetRequest(String.format(Global.mapUrl.get("queryUserInfo.do"), usercode), 0, new IRequestCallback() {
            @Override
            public void success(final Object str, int type) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            WrapUserInfo w = new Gson().fromJson("" + str, WrapUserInfo.class);
                            // Comparing the code as a string accepts it whether it was parsed as a
                            // number or as text.
                            if (w != null && "200".equals(w.getCode() + "")) {
                                // Only the first record is used. An empty or missing list throws,
                                // and the catch below shows the not-found toast.
                                UserInfo u = w.getData().get(0);
                                // Name and sex come from the scanned code; the other fields come
                                // from the server record.
                                Colleagues c = new Colleagues();
                                c.setUsercode(usercode);
                                c.setName(name);
                                c.setSex(sex);
                                c.setMobile(u.getMobile());
                                c.setEmail(u.getEmail());
                                c.setOrgname(u.getOrgname());
                                c.setDeptname(u.getDeptname());
                                c.setGangwei(u.getGangwei());
                                c.setZhiwu(u.getZhiwu());
                                c.setuHeadImg(u.getuHeadImg());
                                c.setLargeAvatar(u.getLargeAvatar());
                                c.setImid(u.getImid());
                                Intent intent = new Intent(CActivity.this, FriendImgActivity.class);
                                intent.putExtra("Colleagues", c);
                                startActivity(intent);
                            } else {
                                Toast.makeText(CActivity.this, "没有找到该同事", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(CActivity.this, "没有找到该同事", Toast.LENGTH_SHORT).show();
                        }
                        // The screen closes whether or not the colleague was found.
                        finish();
                    }
                });
            }
        });
    }
}
