/*
 * Places a phone call to a stored number through an ACTION_CALL intent, first asking for the
 * CALL_PHONE permission through EasyPermissions when it is not yet granted. dial() either starts
 * the call at once or sends a request with code 42 from whichever host is set.
 */
package com.dorvetor.petram.ui.misc

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.vmadalin.easypermissions.EasyPermissions
import com.vmadalin.easypermissions.annotations.AfterPermissionGranted

/**
 * Each constructor sets only one host, either fragmentActivity or activity, and that host requests
 * CALL_PHONE. With neither host and no permission, dial() does nothing.
 */
class Dialer {
    val number: String
    val context: Context
    var activity: Activity? = null
    var fragmentActivity: FragmentActivity? = null

    constructor(number: String, context: Context, fragmentActivity: FragmentActivity?) {
        this.number = number
        this.context = context
        this.fragmentActivity = fragmentActivity
    }

    constructor(number: String, context: Context, activity: Activity?) {
        this.number = number
        this.context = context
        this.activity = activity
    }

    private fun hasPhonePermission(): Boolean {
        return EasyPermissions.hasPermissions(context, Manifest.permission.CALL_PHONE)
    }

    /**
     * Request code 42 matches the code dial() passes to requestPermissions; this method calls
     * dial() again, which now finds the permission and places the call.
     */
    @AfterPermissionGranted(42)
    private fun onCallPermissionGranted() {
        dial()
    }

    fun dial() {
        if(!hasPhonePermission()) {
            if (fragmentActivity != null) {
                EasyPermissions.requestPermissions(fragmentActivity!!, "This app needs call the phone number.",
                        42, Manifest.permission.CALL_PHONE)
            }

            if (activity != null) {
                EasyPermissions.requestPermissions(activity!!, "This app needs call the phone number.",
                        42, Manifest.permission.CALL_PHONE)
            }
        }
        else {
            call()
        }
    }

    private fun call() {
        // The number is put after tel: as it is; ACTION_CALL dials it directly without showing the
        // dialer, which is why CALL_PHONE is checked first.
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$number"))
        ContextCompat.startActivity(context, intent, null)
    }
}
