/*
 * Checks the device_info channel on a freshly launched MainActivity: realDpi against the display's
 * metrics, isFromStore for several installer names, and an unknown method.
 */
package app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class DeviceInfoPluginTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * xhdpi is twice mdpi, so 400 by 700 dp gives 800 by 1400 px, the last two entries after xdpi
     * and ydpi.
     */
    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    fun realDpiRepliesTheDisplaysFigures() {
        val metrics = activity.resources.displayMetrics
        assertEquals(listOf(metrics.xdpi.toDouble(), metrics.ydpi.toDouble(), 800.0, 1400.0),
            activity.call("device_info", "realDpi").value)
    }

    @Test
    fun isFromStoreOnlyForListedInstallers() {
        val packageManager = shadowOf(activity.packageManager)
        for ((installer, fromStore) in listOf("com.android.vending" to true, "com.google.android.feedback" to true,
                "org.example.other" to false, null to false)) {
            // The initiating and installing package are set to the same name; the name also labels
            // a failed assertion.
            packageManager.setInstallSourceInfo(activity.packageName, installer, installer)
            assertEquals(installer, fromStore, activity.call("device_info", "isFromStore").value)
        }
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        assertTrue(activity.call("device_info", "battery").notImplemented)
    }
}
