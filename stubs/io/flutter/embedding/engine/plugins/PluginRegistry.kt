// Stand-in for the Flutter engine's plugin registry: attaches plugins to the engine and to the
// activity that the engine is attached to.
package io.flutter.embedding.engine.plugins

import android.app.Activity
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

class PluginRegistry(private val binding: FlutterPlugin.FlutterPluginBinding) {
    private val plugins = ArrayList<FlutterPlugin>()

    private fun activityAware() = plugins.filterIsInstance<ActivityAware>()

    fun add(plugin: FlutterPlugin) {
        // Added even if its class is already registered; Flutter's registry ignores such a
        // duplicate.
        plugins.add(plugin)
        plugin.onAttachedToEngine(binding)
    }

    fun attachToActivity(activity: Activity) {
        val activityBinding = ActivityPluginBinding(activity)
        activityAware().forEach { it.onAttachedToActivity(activityBinding) }
    }

    /** A configuration change tells the plugins that the activity comes back. */
    fun detachFromActivity(forConfigChanges: Boolean) {
        activityAware().forEach {
            if (forConfigChanges) it.onDetachedFromActivityForConfigChanges() else it.onDetachedFromActivity()
        }
    }

    fun removeAll() {
        plugins.forEach { it.onDetachedFromEngine(binding) }
        plugins.clear()
    }
}
