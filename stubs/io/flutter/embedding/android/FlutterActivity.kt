// Stand-in for the Flutter engine's FlutterActivity: creates an engine, lets the app configure it
// and attaches itself to the engine's plugins; when destroyed, detaches and destroys the engine.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    lateinit var flutterEngine: FlutterEngine
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine(this)
        configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.attachToActivity(this)
    }

    /**
     * Empty in this stub; Flutter's registers the generated plugins.
     */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    override fun onDestroy() {
        flutterEngine.plugins.detachFromActivity(isChangingConfigurations)
        flutterEngine.destroy()
        super.onDestroy()
    }
}
