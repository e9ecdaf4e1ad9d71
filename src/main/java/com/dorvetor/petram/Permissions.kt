package com.dorvetor.petram

import com.vmadalin.easypermissions.EasyPermissions

/**
 * Keeps the objects waiting for a permission (e.g. a Dialer) until the result arrives, and passes
 * the result to them so their @AfterPermissionGranted methods run.
 */
class Permissions {
    private val receivers = arrayListOf<Any>()

    fun add(receiver: Any) {
        if (!receivers.contains(receiver)) receivers.add(receiver)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val pending = receivers.toTypedArray()
        receivers.clear()
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, *pending)
    }
}
