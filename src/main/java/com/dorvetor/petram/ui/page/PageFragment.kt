/*
 * Shows one page as a vertical RecyclerView list, configured entirely from the arguments that
 * newInstance puts in place. onActivityCreated chooses a path: if a "menu_id" argument resolves
 * through Petram.application.menuFor, inflateMenuPage runs with the resolved menu and page;
 * otherwise inflatePage looks the page up by "page_id". Both paths store the page in
 * PageViewModel, set the activity title (cleared for the home page), paint the background from the
 * theme config and hand page and menu to PageFragmentAdapter. A Page passed straight to
 * newInstance is kept in remotePage and wins over the application lookup.
 */
package com.dorvetor.petram.ui.page

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.adapters.PageFragmentAdapter
import com.dorvetor.petram.models.Menu
import com.dorvetor.petram.models.Page

class PageFragment : Fragment() {

    /**
     * Assigned by whichever inflate method runs, so reading it before onActivityCreated throws.
     */
    private lateinit var viewModel: PageViewModel
    // A page fetched from the backend, which the application does not hold.
    private var remotePage: Page? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.page_fragment, container, false)
    }

    /**
     * Runs after onCreateView, so the inflate methods can dereference view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without a resolvable menu the plain page is shown instead
        arguments?.let { arguments ->
            arguments.getString("menu_id")?.let { menuID ->
                Petram.application?.menuFor(menuID)?.let {
                    // The resolved pair supplies the menu as its first element and the page as its
                    // second.
                    inflateMenuPage(it.first, it.second)
                } ?: inflatePage()
            } ?: inflatePage()
        } ?: inflatePage()

    }

    private fun inflateMenuPage(menu: Menu?, page: Page?) {
        viewModel = ViewModelProviders.of(this).get(PageViewModel::class.java)
        viewModel.setPage(page)
        // A null page in the resolved pair throws here; the home page gets a null title, every
        // other page its own.
        if (page!!.id != Petram.application!!.home().id) {
            activity?.title = page.title
        } else {
            activity?.title = null
        }
        // A menu named by the page's menuAffinityId takes priority; if there is no affinity, or it
        // does not resolve, the menu from "menu_id" is used.
        val pageMenu: Menu? = page.menuAffinityId?.let {
            Petram.application!!.menuFor(it)?.first
        } ?: menu
        view?.setBackgroundColor(Color.parseColor(Petram.config!!.theme.appBackgroundColor))

        val adapter = PageFragmentAdapter(page, pageMenu, context, activity)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        view!!.findViewById<RecyclerView>(R.id.listView).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.listView).adapter = adapter
    }

    private fun inflatePage() {
        viewModel = ViewModelProviders.of(this).get(PageViewModel::class.java)
        // newInstance always stores "page_id", so this only throws for a fragment built another
        // way.
        val pageID = arguments?.getString("page_id")!!
        // remotePage is checked first, so a page handed to newInstance(Page) is shown even when
        // the application has no page with that id.
        val page = remotePage ?: Petram.application?.page(pageID)
        viewModel.setPage(page)
        if (page!!.id != Petram.application!!.home().id) {
            activity?.title = page.title
        } else {
            activity?.title = null
        }
        // Unlike the menu path there is no fallback, so a page without a resolvable affinity gets
        // a null menu.
        val menu: Menu? = page.menuAffinityId?.let {
            Petram.application!!.menuFor(it)?.first
        }
        view?.setBackgroundColor(Color.parseColor(Petram.config!!.theme.appBackgroundColor))

        val adapter = PageFragmentAdapter(page, menu, context, activity)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        view!!.findViewById<RecyclerView>(R.id.listView).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.listView).adapter = adapter
    }

    companion object {
        /**
         * Only the id goes into the arguments; the Page object lives in this instance's field
         * alone.
         */
        fun newInstance(page: Page): PageFragment = newInstance(page.id).apply { remotePage = page }

        /**
         * "menu_id" is stored only when non-null, so omitting it sends onActivityCreated down the
         * plain inflatePage path.
         */
        fun newInstance(pageID: String, menuID: String? = null): PageFragment {
            return PageFragment().apply {
                arguments = Bundle().apply {
                    putString("page_id", pageID)
                    menuID?.let { menuID ->
                        putString("menu_id", menuID)
                    }
                }
            }
        }
    }

}
