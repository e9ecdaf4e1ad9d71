package com.dorvetor.petram.ui.page

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dorvetor.petram.models.Page

/** Holds the page a page fragment shows, so it outlives configuration changes. */
class PageViewModel : ViewModel() {
    private val pageData = MutableLiveData<Page?>()

    val page: LiveData<Page?> get() = pageData

    fun setPage(page: Page?) {
        pageData.value = page
    }
}
