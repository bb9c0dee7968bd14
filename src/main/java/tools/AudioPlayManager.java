package tools;

import android.content.Context;
import android.media.MediaPlayer;

import com.fn.FNApplication;

import java.io.File;

/**
 * Voice messages: CACHE_VOICE_FILE_PATH is the directory received and recorded voice clips are kept
 * in; play(path) plays one clip through MediaPlayer, stopping the one before.
 */
public class AudioPlayManager {
    public static String CACHE_VOICE_FILE_PATH = voiceDir(FNApplication.getContext());

    private static AudioPlayManager instance;
    private MediaPlayer player;
    private String playing;

    private AudioPlayManager() {
    }

    public static synchronized AudioPlayManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayManager();
        }
        return instance;
    }

    /** Plays the clip; false if it cannot be played. */
    public boolean play(String path) {
        stopPlay();
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlay();
                }
            });
            player.prepare();
            player.start();
            playing = path;
            return true;
        } catch (Exception e) {
            stopPlay();
            return false;
        }
    }

    /** The clip being played, or null. */
    public String getPlaying() {
        return playing;
    }

    public void stopPlay() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player = null;
        }
        playing = null;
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
