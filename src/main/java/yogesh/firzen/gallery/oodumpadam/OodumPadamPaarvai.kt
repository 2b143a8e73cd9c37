/*
 * Plays one video full screen from the file path in the "oodumPadamEdam" extra. The orientation is
 * locked to landscape or portrait from the video's stored width and height. isStarted and isPaused
 * record the player's state across onResume and onPause. Playback starts on the first resume,
 * resumes after each pause and stops on destroy.
 */
package yogesh.firzen.gallery.oodumpadam

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import android.widget.MediaController
import android.widget.VideoView

import yogesh.firzen.gallery.R
import yogesh.firzen.mukkiasevaigal.M

class OodumPadamPaarvai : AppCompatActivity() {
    var videoView: VideoView? = null
    var isStarted = false
    var isPaused = false
    /**
     * Filled from metadata in onCreate; they stay 0 when there is no path, and 0 > 0 is false, so
     * portrait is chosen.
     */
    var videoWidth = 0
    var videoHeight = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_oodum_padam_paarvai)

        videoView = findViewById<VideoView>(R.id.oodumPadam)
        videoView?.setMediaController(MediaController(this,true))
        // With no extra, no path is set, so start in onResume has nothing to play.
        if (intent.getStringExtra("oodumPadamEdam") != null) {
            val path = intent.getStringExtra("oodumPadamEdam")
            val mdr = MediaMetadataRetriever()
            mdr.setDataSource(path)
            // A file without size metadata counts as 0x0, so it plays in portrait.
            videoWidth = Integer.parseInt(mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) ?: "0")
            videoHeight = Integer.parseInt(mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) ?: "0")
            mdr.release()
            M.L("From OodumPadamPaarvai", videoWidth > videoHeight, videoWidth, videoHeight)
            // A 1920x1080 video locks to sensor landscape; a square or taller video locks to
            // sensor portrait.
            if (videoWidth > videoHeight)
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            else
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

            videoView?.setVideoPath(path)

        }

    }

    /**
     * The same lock is applied again after each configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (videoWidth > videoHeight)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        else
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    }

    override fun onResume() {
        super.onResume()
        // Only the first resume calls start; later resumes call resume, which reopens the video,
        // and start again, because onPause has set isPaused.
        if (!isStarted) {
            videoView?.start()
            isStarted = true
        }
        if (isPaused) {
            videoView?.resume()
            videoView?.start()
        }
        isPaused = false
    }

    override fun onPause() {
        super.onPause()
        // The player is paused once, and isPaused tells the next onResume to resume it.
        if (!isPaused) {
            videoView?.pause()
        }
        isPaused = true
    }

    override fun onDestroy() {
        super.onDestroy()
        videoView?.stopPlayback()
    }

}
