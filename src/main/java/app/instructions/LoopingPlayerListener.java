/*
 * Starts a VideoView once its media is prepared, with the player set to loop so the video repeats.
 */
package app.instructions;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.airbnb.lottie.LottieListener;

public class LoopingPlayerListener implements MediaPlayer.OnPreparedListener {

    public final VideoView videoView;

    public LoopingPlayerListener(LottieListener failureListener, VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Looping is set on the prepared player before start, so playback restarts at the end.
        mp.setLooping(true);
        videoView.start();
    }
}
