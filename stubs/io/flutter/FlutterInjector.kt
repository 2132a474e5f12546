// Stand-in for the Flutter engine's FlutterInjector (not served by any registry reached here):
// only the asset key lookup that AudioPlugin calls.
package io.flutter

object FlutterInjector {
    fun instance() = this

    fun flutterLoader() = FlutterLoader

    object FlutterLoader {
        /** The Flutter build puts the Dart side's assets under flutter_assets/ in the APK. */
        fun getLookupKeyForAsset(asset: String) = "flutter_assets/$asset"
    }
}
