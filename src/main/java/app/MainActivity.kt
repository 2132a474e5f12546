package app

import app.audio.AudioPlugin
import app.deviceinfo.DeviceInfoPlugin

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

/** The app's start: registers its two app-local plugins on the Flutter engine. */
class MainActivity: FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // The audio and device_info channels answer only once these plugins are added; before
        // that, calls on them are not implemented.
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(AudioPlugin())
        flutterEngine.plugins.add(DeviceInfoPlugin())
    }
}
