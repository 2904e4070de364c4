/*
 * Builds a fresh MediaPlayer that plays once, tagged as a notification sonification sound, so it
 * follows the notification stream and volume rather than media.
 */
package app.trigger

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer

object AlarmPlayerFactory : () -> MediaPlayer {
    override fun invoke(): MediaPlayer {
        return MediaPlayer().apply {
            isLooping = false
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
            )
        }
    }
}
