package com.dorvetor.petram.activities

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.ui.misc.IconSnackBar
import com.dorvetor.petram.ui.page.PageFragment
import com.dorvetor.petram.ui.page.RemotePageFragment

/**
 * The launcher. Shows the page of the "page_id" extra, or the home page when there is none.
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fragments are not restored: the page is shown anew on every creation, once config and
        // application are there (a fetched remote page is not kept in the saved state).
        super.onCreate(null)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        if (Petram.config == null || Petram.application == null) {
            Petram.load(applicationContext) { error ->
                if (isDestroyed) return@load
                if (error != null) {
                    IconSnackBar.error(applicationContext, error.detail, resources, findViewById<View>(R.id.fragment_container)).show()
                } else {
                    setup(savedInstanceState, toolbar)
                }
            }
        } else {
            setup(savedInstanceState, toolbar)
        }
    }

    private fun setup(savedInstanceState: Bundle?, toolbar: Toolbar) {
        setupStatusAndToolbar(toolbar)
        setupMenu(savedInstanceState, toolbar)

        val application = Petram.application!!
        val pageId = intent.getStringExtra("page_id") ?: application.homePageId
        if (application.page(pageId) != null) {
            show(PageFragment.newInstance(pageId))
            return
        }

        // A page the application does not hold is fetched from the backend.
        val remoteFragment = RemotePageFragment.newInstance(pageId)
        show(remoteFragment)
        Petram.api.page(applicationContext, pageId).observe(this, Observer { response ->
            response.page?.let { show(PageFragment.newInstance(it)) }
                ?: response.error?.let { remoteFragment.handleError(it) }
        })
    }

    // State loss is allowed: the page is shown again whenever this activity is created.
    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss()
    }
}
