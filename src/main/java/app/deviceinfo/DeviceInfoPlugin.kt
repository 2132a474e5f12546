/*
 * Answers the "device_info" method channel with the display's physical dpi and real pixel size,
 * and with whether the app was installed by one of two listed store packages. The engine binding
 * supplies the channel and the context. The activity comes from the activity callbacks and is
 * needed only by realDpi.
 */
package app.deviceinfo

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.WindowManager

import androidx.annotation.NonNull

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.util.ArrayList

class DeviceInfoPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel : MethodChannel
    private lateinit var context : Context
    /**
     * Set on activity attach and reattach, and never cleared on detach; realDpi reads it, so that
     * call throws if no activity has been attached yet.
     */
    private lateinit var activity : Activity

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "device_info")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        if (call.method == "realDpi") {
            // The reply is [xdpi, ydpi, realWidth, realHeight] as doubles, for example [403.4,
            // 403.4, 1080.0, 2400.0].
            val list = ArrayList<Any>()
            val resources = context.resources
            val displayMetrics = resources.displayMetrics

            list.add(displayMetrics.xdpi.toDouble())
            list.add(displayMetrics.ydpi.toDouble())

            val manager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager

            // Activity.display needs API 30; older versions use the window manager's default
            // display instead.
            val display = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.display
            } else {
                @Suppress("DEPRECATION")
                manager.defaultDisplay
            }

            val realSize = Point()
            // If no display is returned, realSize stays at (0, 0) and the reply carries zeros for
            // width and height.
            display?.getRealSize(realSize)

            list.add(realSize.x.toDouble())
            list.add(realSize.y.toDouble())

            result.success(list)
        } else if (call.method == "isFromStore") {
            // Installer package names that count as a store install.
            val sources = listOf("com.android.vending", "com.google.android.feedback")
            val applicationId : String = context.packageName
            var installerPackageName : String? = null
            // Any failure from the package manager leaves installerPackageName null, so the reply is false.
            runCatching {
                installerPackageName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // From API 30 the installer is read through getInstallSourceInfo; older
                    // versions use the deprecated getInstallerPackageName.
                    context.packageManager.getInstallSourceInfo(applicationId).installingPackageName
                } else {
                    @Suppress("DEPRECATION")
                    context.packageManager.getInstallerPackageName(applicationId)
                }
            }
            // A null installer gives false, and any installer not in sources also gives false.
            result.success(installerPackageName != null && sources.contains(installerPackageName))
        } else {
            result.notImplemented()
        }

    }

    override fun onAttachedToActivity(@NonNull activityPluginBinding: ActivityPluginBinding) {
        activity = activityPluginBinding.activity
    }

    /**
     * The activity reference is kept after detach.
     */
    override fun onDetachedFromActivity() {
    }

    override fun onReattachedToActivityForConfigChanges(@NonNull activityPluginBinding: ActivityPluginBinding) {
        activity = activityPluginBinding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

}
