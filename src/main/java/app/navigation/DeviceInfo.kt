/*
 * Builds a display name for the device from its manufacturer and model.
 */
package app.navigation

import android.os.Build

object DeviceInfo : Build() {
    val deviceName = Build.MANUFACTURER + " " + Build.MODEL
}
