/*
 * Stands in for the Dart side and the device. call wraps the arguments in a MethodCall, hands it
 * synchronously to the engine's dartExecutor and returns a Reply that the handler fills either at
 * once or later. The add and post helpers put sound info, notification channels and notifications
 * in place before any call is sent.
 */
package app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The Dart side's stand-in: a call's reply, once it comes. */
class Reply : MethodChannel.Result {
    var done = false
    var value: Any? = null
    /**
     * Only the error code is kept; the message and details are dropped.
     */
    var error: String? = null
    var notImplemented = false

    override fun success(result: Any?) { value = result; done = true }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { error = errorCode; done = true }
    override fun notImplemented() { notImplemented = true; done = true }
    override fun toString() = when { !done -> "(no reply)"; error != null -> "error $error"; notImplemented -> "not implemented"; else -> "$value" }
}

/** Sends a call on a channel through the engine's messenger, as the Dart side does. */
fun MainActivity.call(channel: String, method: String, vararg arguments: Pair<String, Any?>) =
    Reply().also { flutterEngine.dartExecutor.send(channel, MethodCall(method, mapOf(*arguments)), it) }

const val SOUND = "sounds/alarm.wav"

/** What a device knows of the bundled sound: Robolectric plays no audio. */
fun addSoundInfo(context: Context) = context.assets.openFd("flutter_assets/$SOUND").use {
    // The sound is 500 ms long with no preparation delay, so one second of idling covers its
    // playback.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(500, 0))
}

fun notificationManager(context: Context) = context.getSystemService(NotificationManager::class.java)!!

fun addChannels(context: Context, vararg ids: String) = ids.forEach {
    // Each channel's name is its id.
    notificationManager(context).createNotificationChannel(NotificationChannel(it, it, NotificationManager.IMPORTANCE_DEFAULT))
}

/**
 * A small icon is set because Android rejects notifications without one.
 */
fun postNotification(context: Context, id: Int, channel: String) =
    notificationManager(context).notify(id,
        Notification.Builder(context, channel).setSmallIcon(android.R.drawable.ic_dialog_info).build())
