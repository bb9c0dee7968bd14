package tools;

import android.content.Context;

import com.fn.FNApplication;

import java.io.File;

/**
 * Voice messages: CACHE_VOICE_FILE_PATH is the directory received voice clips are saved in.
 */
public class AudioPlayManager {
    public static String CACHE_VOICE_FILE_PATH = voiceDir(FNApplication.getContext());

    private static AudioPlayManager instance;

    private AudioPlayManager() {
    }

    public static synchronized AudioPlayManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayManager();
        }
        return instance;
    }

    /**
     * Nothing in the app starts playback through this manager yet, so there is nothing to stop.
     */
    public void stopPlay() {
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.stopPlay();
            instance = null;
        }
    }

    private static String voiceDir(Context ctx) {
        if (ctx == null) {
            return null;
        }
        File dir = ctx.getExternalFilesDir("voice");
        return (dir != null ? dir : new File(ctx.getFilesDir(), "voice")).getAbsolutePath();
    }
}
