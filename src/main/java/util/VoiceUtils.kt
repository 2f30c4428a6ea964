package util

import android.content.Context
import android.speech.SpeechRecognizer

object VoiceUtils {
    /** Whether the device has a speech recognition service for voice search. */
    fun isVoiceAvailable(context: Context): Boolean = SpeechRecognizer.isRecognitionAvailable(context)
}
