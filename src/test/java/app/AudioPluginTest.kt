/*
 * Exercises the audio channel end to end under Robolectric. Each test launches MainActivity, whose
 * engine registers the plugins, and sends calls through the call helper from Dart.kt. It then
 * checks the Reply together with the shadow vibrator and the shadow media players. A play reply
 * that needs playback comes only once the main looper runs, so those tests idle it before
 * asserting.
 */
package app

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Build
import android.os.Looper
import android.os.Vibrator
import app.audio.AudioPlugin
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State.END
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AudioPluginTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity, engine and
     * plugins.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val pattern = longArrayOf(0, 200, 100, 300)
    /**
     * A getter, so each read takes the shadow of the current vibrator; its pattern is the last one
     * vibrated.
     */
    private val vibrator get() = shadowOf(activity.getSystemService(Vibrator::class.java))
    /**
     * Registered before any test body runs, so every MediaPlayer created in a test is recorded;
     * single() below also asserts that exactly one was made.
     */
    private val players = ArrayList<ShadowMediaPlayer>().also { ShadowMediaPlayer.setCreateListener { _, shadow -> it.add(shadow) } }
    /**
     * Advances the looper clock by one second; with MediaInfo(500, 0), 500 ms of sound and no
     * preparation delay, that covers the whole playback and its completion callback.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun getPlatformVersion() {
        assertEquals("Android 15", activity.call("audio", "getPlatformVersion").value)
    }

    @Test
    fun playRepliesWhenPlaybackCompletesAfterVibrating() {
        addSoundInfo(activity)
        val reply = activity.call("audio", "play", "asset" to SOUND, "vibrationPattern" to pattern, "level" to "alarm")
        // Not yet answered: the reply waits for playback to complete.
        assertFalse(reply.done)
        idle()

        assertEquals("Finished, Vibrated and played", reply.value)
        assertArrayEquals(pattern, vibrator.pattern)
        assertEquals(AudioAttributes.USAGE_ALARM, players.single().audioAttributes.usage)
        // END is the shadow player's state after release, so the player is freed once playback is
        // done.
        assertEquals(END, players.single().state)
    }

    @Test
    fun playBelowApi24PlaysTheAsset() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 23)
        // The provider answers for any data source, so no addSoundInfo is needed here; the
        // expected text is the same as on API 24 and up.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        val reply = activity.call("audio", "play", "asset" to SOUND)
        idle()
        assertEquals("Finished, Vibrated and played", reply.value)
    }

    @Test
    fun playRepliesAnErrorWhenThePlayerFails() {
        // The error fires 100 ms into the 500 ms sound, so the reply is the error code, and the
        // player still ends released.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0).apply { scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0) } }
        val reply = activity.call("audio", "play", "asset" to SOUND)
        idle()
        assertEquals("MediaPlayer", reply.error)
        assertEquals(END, players.single().state)
    }

    @Test
    fun playWithoutAssetOnlyVibrates() {
        // No idle: without an asset the reply comes at once.
        assertEquals("Finished, Vibrated only", activity.call("audio", "play", "vibrationPattern" to pattern).value)
        assertArrayEquals(pattern, vibrator.pattern)
    }

    @Test
    fun playOfMissingAssetRepliesIOException() {
        assertEquals("IOException", activity.call("audio", "play", "asset" to "sounds/none.wav").error)
        assertEquals(END, players.single().state)
    }

    @Test
    fun audioAttributesPickNotificationElseMedia() {
        assertEquals(AudioAttributes.USAGE_NOTIFICATION, AudioPlugin.audioAttributesFor("notification").usage)
        assertEquals(AudioAttributes.USAGE_MEDIA, AudioPlugin.audioAttributesFor(null).usage)
    }

    @Test
    fun vibrateVibratesAndReplies() {
        assertTrue(activity.call("audio", "vibrate", "vibrationPattern" to pattern).done)
        assertArrayEquals(pattern, vibrator.pattern)
    }

    @Test
    fun getActiveNotificationsRepliesTheirIds() {
        addChannels(activity, "general")
        postNotification(activity, 3, "general")
        postNotification(activity, 7, "general")
        assertEquals(setOf(3, 7), (activity.call("audio", "getActiveNotifications").value as List<*>).toSet())
    }

    @Test
    fun listAssetsHoldsTheBundledSound() {
        assertTrue("flutter_assets/$SOUND" in activity.call("audio", "listAssets").value as List<*>)
    }

    @Test
    fun cleanOldNotificationChannelsDeletesNonHexIds() {
        addChannels(activity, "ff01", "1a2B", "general")
        assertEquals(setOf("ff01", "1a2B", "general"), (activity.call("audio", "listNotificationChannels").value as List<*>).toSet())
        // Of the three ids only general has non-hex letters, so only it is deleted and returned;
        // mixed-case 1a2B still counts as hex.
        assertEquals(listOf("general"), activity.call("audio", "cleanOldNotificationChannels").value)
        assertEquals(setOf("ff01", "1a2B"), (activity.call("audio", "listNotificationChannels").value as List<*>).toSet())
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        assertTrue(activity.call("audio", "stop").notImplemented)
    }
}
