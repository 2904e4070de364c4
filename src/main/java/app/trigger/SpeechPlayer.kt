/*
 * Speaks text with a TextToSpeech engine and plays audio files with a lazily built MediaPlayer.
 * speak creates an engine when none exists and blocks its caller while polling ttsState, which
 * onInit sets to 1 on success or -1 on failure, and which shutdownEngine resets to 0. An engine
 * that is not speaking is shut down on each call, so only a busy engine is reused, with the new
 * text queued behind it.
 */
package app.trigger

import android.media.MediaPlayer
import android.speech.tts.TextToSpeech
import app.core.AppConfig
import app.log.LogKt
import dc.xyn.auto.main.DroidApplication
import java.io.File
import java.io.FileInputStream

object SpeechPlayer : TextToSpeech.OnInitListener {
    private var ttsEngine: TextToSpeech? = null
    /**
     * Volatile so that the polling loop in speak sees the value onInit writes.
     */
    @Volatile private var ttsState: Int = 0
    private val mediaPlayer: MediaPlayer by lazy(AlarmPlayerFactory)

    fun speak(text: String, engineName: String?) {
        try {
            if (ttsEngine != null && !ttsEngine!!.isSpeaking) {
                this.shutdownEngine()
            }
            if (this.ttsEngine == null) {
                ttsState = 0
                this.ttsEngine = TextToSpeech(DroidApplication.instance, this, engineName)
                ttsEngine!!.setPitch(2.0f)
                ttsEngine!!.setSpeechRate(0.5f)
                // Wait until onInit reports whether the engine is usable
                while (ttsState == 0) {
                    Thread.sleep(300)
                    if (ttsState == -1) {
                        return
                    }
                }
            }
            if (AppConfig.isLogRuntime) {
                LogKt.appendLog("语音朗读: $text")
            }
            ttsEngine?.speak(text, TextToSpeech.QUEUE_ADD, null)
        } catch (th: Exception) {
            LogKt.logThrowable(th)
        }
    }

    override fun onInit(status: Int) {
        if (status != TextToSpeech.SUCCESS) {
            AppConfig.INSTANCE.toast("语音引擎初始化失败!")
            LogKt.appendLog("语音引擎初始化失败")
            this.shutdownEngine()
            // This is set after shutdownEngine, which resets the state to 0; the reverse order
            // would leave speak polling forever.
            ttsState = -1
            return
        }
        ttsState = 1
        LogKt.appendLog("语音引擎初始化成功")
    }

    fun shutdownEngine() {
        try {
            ttsEngine?.shutdown()
            this.ttsEngine = null
            ttsState = 0
        } catch (ignore: Exception) {
        }
    }

    fun playFile(filePath: String) {
        if (AppConfig.isLogRuntime) {
            LogKt.appendLog("播放铃声: $filePath")
        }
        try {
            // The reset lets the player take a new data source on each call, and the stream is
            // closed right after setDataSource.
            mediaPlayer.reset()
            FileInputStream(File(filePath)).use { mediaPlayer.setDataSource(it.fd) }
            mediaPlayer.prepare()
            mediaPlayer.start()
        } catch (th: Exception) {
            LogKt.logThrowable(th)
        }
    }
}
