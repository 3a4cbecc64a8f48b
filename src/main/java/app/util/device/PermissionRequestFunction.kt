/*
 * Wraps a PermissionRequest as a function that makes a given fragment request its permissions and
 * code.
 */
package app.util.device

import android.app.Fragment

class PermissionRequestFunction(private val request: PermissionRequest) :
    Function1<@ParameterName(name = "fragment") Fragment, Unit> {
    override fun invoke(fragment: Fragment) {
        fragment.requestPermissions(request.permissions, request.requestCode)
    }
}
