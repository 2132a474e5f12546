// Small working replacement for awesome_notifications' VibrationEffects (not served here): builds
// the vibration from a pattern with Android's own API.
package me.carda.awesome_notifications.core.managers

import android.os.VibrationEffect

object VibrationEffects {
    /** Off and on durations in milliseconds, starting with a pause, played once. */
    fun fromPattern(pattern: LongArray): VibrationEffect = VibrationEffect.createWaveform(pattern, -1)
}
