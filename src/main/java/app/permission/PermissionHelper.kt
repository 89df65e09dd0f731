/*
 * Checks runtime permissions for one activity and requests any that are missing. setPermissions
 * must come first: with an empty list every check passes. hasPermissions sums checkSelfPermission
 * results, where granted is 0 and denied is -1. For example, three permissions with one denied
 * give -1, which triggers a request or a rationale toast and returns false. A request asks for the
 * whole list under the given requestCode, and the caller passes the returned grant results to
 * isAllGranted.
 */
package app.permission

import android.Manifest
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.navigation.toast as showToast
import com.weldato.korian.R

class PermissionHelper(private val activity: AppCompatActivity, private val requestCode: Int) {

    private var permissions: List<String> = emptyList()

    /**
     * Devices below API 23 grant permissions at install time, so this returns true there without
     * checking.
     */
    fun hasPermissions(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || requestMissingPermissions() == 0
    }

    /**
     * Returns 0 when nothing is missing; otherwise it starts the request or toast and returns -1,
     * so the caller sees false for now.
     */
    private fun requestMissingPermissions(): Int {
        return if (countGrantedPermissions() != 0) {
            requestPermissions()
            -1
        } else 0
    }

    /**
     * When a rationale is due, only a toast naming the first missing permission is shown and no
     * system request is made this time.
     */
    private fun requestPermissions() {
        val permission = findFirstMissing()
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            val stringResId = when (permission) {
                Manifest.permission.CAMERA -> R.string.photo_error_camera
                Manifest.permission.READ_CONTACTS -> R.string.contacts_permissions
                Manifest.permission.WRITE_EXTERNAL_STORAGE -> R.string.write_permissions_android
                else -> R.string.generic_error_message
            }
            activity.showToast(activity.getString(stringResId))

        } else ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), requestCode)
    }

    // Sum of checkSelfPermission results: 0 only when every permission is granted
    private fun countGrantedPermissions() =
        permissions.fold(0) { amount, permission -> amount + ContextCompat.checkSelfPermission(activity, permission) }

    private fun findFirstMissing() = permissions.find { ContextCompat.checkSelfPermission(activity, it) == -1 } ?: ""

    /**
     * Each grant result is 0 for granted or -1 for denied, so a zero sum means all were granted;
     * an empty array also gives true.
     */
    fun isAllGranted(grantResults: IntArray): Boolean {
        val sum = grantResults.fold(0) { total, item -> total + item }
        return sum == 0
    }

    fun setPermissions(list: List<String>) {
        permissions = list
    }
}
