package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer, which is JNI into libijkffmpeg/libijksdl/libijkplayer
 * and not served. It decodes and renders nothing: it keeps the player's state, a position that
 * advances with the clock while started, and a fixed duration, and calls its listeners on the
 * main thread the way the native player does, so the view and the controller run.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    /** Every source plays for this long. */
    private static final long duration = 60000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Uri uri;
    private boolean prepared;
    private boolean playing;
    private long position;
    private long startedAt;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    /**
     * Loads nothing, unlike ijkplayer, where this loads its native libraries before any player is
     * built.
     */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    /**
     * Context and headers are ignored; ijkplayer passes the headers to its native source as
     * request options.
     */
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        this.uri = uri;
    }

    /**
     * The holder is ignored, so nothing is drawn; ijkplayer renders into the holder's surface.
     */
    public void setDisplay(SurfaceHolder holder) {
    }

    /** A source without a path fails to open (error 1); any other is prepared. */
    public void prepareAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (uri == null || TextUtils.isEmpty(uri.getPath())) {
                    if (onErrorListener != null) {
                        onErrorListener.onError(IjkMediaPlayer.this, 1, 0);
                    }
                    return;
                }
                prepared = true;
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, 100);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    public void start() {
        if (prepared && !playing) {
            if (position >= duration) {
                position = 0;
            }
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            handler.postDelayed(completion, duration - position);
        }
    }

    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completion);
        }
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void release() {
        stop();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Seeks at once and calls no seek-complete listener, whereas ijkplayer seeks asynchronously.
     */
    public void seekTo(long msec) {
        boolean wasPlaying = playing;
        pause();
        position = Math.max(0, Math.min(msec, duration));
        if (wasPlaying) {
            start();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        return playing ? Math.min(duration, position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    public long getDuration() {
        return prepared ? duration : 0;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** The stand-in never buffers, so it never calls this listener. */
    public void setOnInfoListener(OnInfoListener listener) {
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }
}
