package app

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The example: stands in for the Dart side. Launches MainActivity, sends one call of each method
 * on both channels through the engine's messenger and prints each reply, then closes the app.
 * Run with: mvn -q test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner::class)
class AppExample {
    @Test
    fun run() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // What a device would provide: the sound's media info, notification channels, notifications.
        addSoundInfo(activity)
        addChannels(activity, "ff01", "1a2B", "general")
        postNotification(activity, 1, "ff01")
        postNotification(activity, 2, "general")
        val pattern = longArrayOf(0, 200, 100, 300)
        val calls = listOf(
            "audio" to ("getPlatformVersion" to mapOf()),
            "audio" to ("play" to mapOf("asset" to SOUND, "vibrationPattern" to pattern, "level" to "alarm")),
            "audio" to ("vibrate" to mapOf("vibrationPattern" to pattern)),
            "audio" to ("getActiveNotifications" to mapOf()),
            "audio" to ("listAssets" to mapOf()),
            "audio" to ("listNotificationChannels" to mapOf()),
            "audio" to ("cleanOldNotificationChannels" to mapOf()),
            "device_info" to ("realDpi" to mapOf()),
            "device_info" to ("isFromStore" to mapOf<String, Any?>()))
        for ((channel, call) in calls) {
            val reply = activity.call(channel, call.first, *call.second.toList().toTypedArray())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            println("$channel.${call.first} -> $reply")
        }
        controller.destroy()
    }
}
