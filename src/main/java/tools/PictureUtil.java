package tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;

import com.fn.FNApplication;

import java.io.File;

/**
 * Picture helpers for the avatar: camera and gallery intents, screen-sized decoding. The files
 * live in the app's external files dir "accessory", shared through the "com.yr.fileprovider".
 */
public class PictureUtil {
    public static String TAKE_PHOTO_PATH = accessory(FNApplication.getContext(), "take_photo.jpg");
    public static String CROP_PATH = accessory(FNApplication.getContext(), "crop_photo.jpg");

    /**
     * The camera writes the full picture to TAKE_PHOTO_PATH; throws when no camera app is there
     * or the file cannot be shared.
     */
    public static void openCamera(Activity activity, int requestCode) throws Exception {
        TAKE_PHOTO_PATH = accessory(activity, "take_photo.jpg");
        File file = new File(TAKE_PHOTO_PATH);
        file.getParentFile().mkdirs();
        file.delete();
        Uri uri = FileProvider.getUriForFile(activity, "com.yr.fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Lets the user pick an image; the result's data is its uri.
     */
    public static void openFileManager(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Decodes the file scaled down by a power of two to about the screen size; null if unreadable.
     */
    public static Bitmap getBitmap(Context context, String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= dm.widthPixels || opts.outHeight / (sample * 2) >= dm.heightPixels) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    private static String accessory(Context ctx, String name) {
        if (ctx == null) {
            return null;
        }
        File dir = ctx.getExternalFilesDir("accessory");
        return new File(dir != null ? dir : new File(ctx.getFilesDir(), "accessory"), name).getAbsolutePath();
    }
}
