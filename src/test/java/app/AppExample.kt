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
        // 'ff01' and '1a2B' are hex ids and 'general' is not, so cleanOldNotificationChannels has
        // exactly one channel to delete.
        addChannels(activity, "ff01", "1a2B", "general")
        postNotification(activity, 1, "ff01")
        postNotification(activity, 2, "general")
        fun send(channel: String, method: String, vararg arguments: Pair<String, Any?>) {
            val reply = activity.call(channel, method, *arguments)
            // Replies to play arrive later on the main looper. A second of idling covers the 500
            // ms sound before the reply is printed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            println("$channel.$method -> $reply")
        }
        val pattern = longArrayOf(0, 200, 100, 300)
        send("audio", "getPlatformVersion")
        send("audio", "play", "asset" to SOUND, "vibrationPattern" to pattern, "level" to "alarm")
        send("audio", "vibrate", "vibrationPattern" to pattern)
        send("audio", "getActiveNotifications")
        send("audio", "listAssets")
        send("audio", "listNotificationChannels")
        send("audio", "cleanOldNotificationChannels")
        send("device_info", "realDpi")
        send("device_info", "isFromStore")
        // Destroying detaches the plugins from the engine, which ends both channels.
        controller.destroy()
    }
}
