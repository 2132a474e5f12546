/*
 * Answers the "audio" method channel from Flutter: it plays a bundled Flutter asset through
 * MediaPlayer with an optional vibration, vibrates alone, and reports or prunes notification
 * state. onAttachedToEngine must run first, since it sets the channel and the application context
 * that every handler reads. A play request with an asset keeps its Result open until the player
 * completes or fails, while the other requests reply at once. Vibration does nothing below Android
 * 8.0 (API 26), and the notification requests return empty lists there.
 */
package app.audio

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Build
import android.os.Vibrator
import android.service.notification.StatusBarNotification

import androidx.annotation.NonNull

import io.flutter.FlutterInjector
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.io.IOException
import java.util.ArrayList
import java.util.regex.Pattern

import me.carda.awesome_notifications.core.managers.VibrationEffects

class AudioPlugin: FlutterPlugin, MethodCallHandler{

    private lateinit var channel : MethodChannel
    /**
     * Application context from the engine binding, set only in onAttachedToEngine and used for
     * assets, system services and vibration.
     */
    private lateinit var context: Context

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The name "audio" must match the channel name used on the Dart side, or calls never reach
        // this handler.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "audio")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        // Unregistering stops further calls from reaching this instance; the context stays set.
        channel.setMethodCallHandler(null)
    }

    @SuppressLint("ServiceCast")
    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        when (call.method) {
            "getPlatformVersion" -> {
                result.success("Android ${Build.VERSION.RELEASE}")
            }
            "play" -> {
                val flutterLoader = FlutterInjector.instance().flutterLoader()
                var assetFileDescriptor: AssetFileDescriptor? = null
                var mediaPlayer: MediaPlayer? = null
                try {
                    // The asset argument is a Flutter asset name, vibrationPattern is an optional
                    // timing array, and level picks the audio usage; a missing asset leads to the
                    // vibrate-only branch.
                    val asset : String? = call.argument<String>("asset")
                    val vibrationPattern : LongArray? = call.argument<LongArray>("vibrationPattern")
                    // Maps the Flutter asset name to its path inside the APK assets, which is the
                    // form AssetManager.openFd expects.
                    val assetFullName = asset?.let { flutterLoader.getLookupKeyForAsset(it) }

                    if (assetFullName != null) {
                        mediaPlayer = MediaPlayer()
                        // For example, level "alarm" plays with USAGE_ALARM, while null or any
                        // unknown string plays with USAGE_MEDIA.
                        mediaPlayer.setAudioAttributes(audioAttributesFor(call.argument("level")))
                        assetFileDescriptor = context.assets.openFd(assetFullName)
                        // Passing the AssetFileDescriptor directly needs API 24; older versions
                        // pass the raw descriptor with its offset and length, since an asset is a
                        // slice of the APK file.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            mediaPlayer.setDataSource(assetFileDescriptor)
                        } else {
                            mediaPlayer.setDataSource(assetFileDescriptor.fileDescriptor, assetFileDescriptor.startOffset, assetFileDescriptor.length)
                        }
                        mediaPlayer.setVolume(1.0F, 1.0F)
                        // Vibration starts only once the player is prepared and started, so sound
                        // and vibration begin together.
                        mediaPlayer.setOnPreparedListener { mp -> mp.start()
                            vibrate(vibrationPattern)
                        }
                        // Preparation runs asynchronously, so this branch returns without
                        // replying, and one of the listeners below sends the reply later.
                        mediaPlayer.prepareAsync()
                        // The Dart call gets its reply when playback completes, or an error if the
                        // player fails; the player is released either way.
                        mediaPlayer.setOnCompletionListener { mp: MediaPlayer? -> mp?.release()
                            result.success("Finished, Vibrated and played")
                        }
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call the completion listener, and the Result is answered only once.
                        mediaPlayer.setOnErrorListener { mp, what, _ -> mp.release()
                            result.error("MediaPlayer", "Error in playing audio, MediaPlayer error $what", null)
                            true
                        }
                    } else {
                        // With no asset, the reply is sent right after the vibration is requested.
                        vibrate(vibrationPattern)
                        result.success("Finished, Vibrated only")
                    }

                } catch (ioException: IOException) {
                    // Synchronous failures, such as opening the asset or setting the data source,
                    // release the player and reply here instead of through a listener.
                    mediaPlayer?.release()
                    result.error("IOException", "Error in playing audio, IOException", null)
                } catch (exception: Throwable) {
                    mediaPlayer?.release()
                    result.error("unknown", "Error in playing audio, Unknown", null)
                } finally {
                    // Runs on every path, including after the asynchronous prepare has been
                    // started.
                    assetFileDescriptor?.close()
                }

            }
            "vibrate" -> {
                val vibrationPattern : LongArray? = call.argument<LongArray>("vibrationPattern")
                vibrate(vibrationPattern)
                // Replies at once with null; the vibration itself is not awaited.
                result.success(null)
            }
            "getActiveNotifications" -> {
                // Collects the ids of this app's notifications that are currently shown; below API
                // 26 the reply is an empty list.
                val ids = ArrayList<Int>()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    val activeNotifications: Array<StatusBarNotification> = notificationManager.getActiveNotifications()
                    for (notification in activeNotifications) {
                        ids.add(notification.id)
                    }
                    result.success(ids)
                } else {
                    result.success(ids)
                }
            }
            "listAssets" -> {
                val assetsFullNames = ArrayList<String>()
                // An empty path starts at the assets root, so results are relative paths such as
                // "a/b.mp3".
                listAssets("", assetsFullNames)
                result.success(assetsFullNames)
            }
            "listNotificationChannels" -> {
                val channels = ArrayList<String>()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val manager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    for (notificationChannel in manager.notificationChannels) {
                        channels.add(notificationChannel.id)
                    }
                }
                result.success(channels)
            }
            "cleanOldNotificationChannels" -> {
                val channels = ArrayList<String>()
                // Channels whose id is not a hex number get deleted
                val pattern = Pattern.compile("^[0-9a-fA-F]+\$")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val manager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    for (notificationChannel in manager.notificationChannels) {
                        if(!pattern.matcher(notificationChannel.id).find()){
                            manager.deleteNotificationChannel(notificationChannel.id)
                            channels.add(notificationChannel.id)
                        }
                    }
                }
                // Replies with the deleted ids; below API 26 nothing is deleted and the list is
                // empty.
                result.success(channels)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Walks the asset tree depth first and appends each entry after its descendants, so for
     * a/b.mp3 the list gets "a/b.mp3" before "a". An entry with no children adds nothing beneath
     * it. Returns false on the first IOException, which stops the whole walk but keeps the entries
     * already added.
     */
    private fun listAssets(path: String, result: ArrayList<String>): Boolean {
        try {
            val children = context.assets.list(path)
            if (children!!.isNotEmpty()) {
                for (item in children) {
                    // The root is passed as "", so top-level items are used without a leading
                    // slash.
                    if (!listAssets(if (path == "") item else "$path/$item", result))
                        return false
                    result.add(if (path == "") item else "$path/$item")
                }
            }
        } catch (e: IOException) {
            return false
        }
        return true
    }

    /**
     * Does nothing below API 26, for a null pattern, or on a device without a vibrator; otherwise
     * VibrationEffects.fromPattern builds the effect from the pattern.
     */
    private fun vibrate(vibrationPattern: LongArray?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if (vibrationPattern != null) {
                val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                if (vibrator.hasVibrator()){
                    vibrator.vibrate(VibrationEffects.fromPattern(vibrationPattern))
                }
            }
        }
    }

    companion object {
        /**
         * Maps the Dart level string to an AudioAttributes usage: "alarm" and "notification" get
         * their own usages, and null or any other value falls back to USAGE_MEDIA. The content
         * type is always left unknown.
         */
        fun audioAttributesFor(level: String?): AudioAttributes {
            return AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                .setUsage(when (level) {
                    "alarm" -> AudioAttributes.USAGE_ALARM
                    "notification" -> AudioAttributes.USAGE_NOTIFICATION
                    else -> AudioAttributes.USAGE_MEDIA
                })
                .build()
        }
    }
}
