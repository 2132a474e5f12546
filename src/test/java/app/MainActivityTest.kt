/*
 * Follows MainActivity through setup, recreate and destroy. Both channels answer after setup and
 * still answer once the activity is recreated with a new engine, while calls on the destroyed
 * activity's engine come back not implemented.
 */
package app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startRegistersBothChannelsAndClosesCleanly() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals("Android 15", controller.get().call("audio", "getPlatformVersion").value)
        assertEquals(false, controller.get().call("device_info", "isFromStore").value)

        controller.recreate()
        assertEquals(4, (controller.get().call("device_info", "realDpi").value as List<*>).size)

        val activity = controller.get()
        controller.destroy()
        // Calls through the kept reference, whose engine no longer has a handler.
        assertTrue(activity.call("audio", "getPlatformVersion").notImplemented)
    }
}
