/*
 * A shared base activity gives each screen the configured status bar, a toolbar and a navigation
 * drawer built from app configuration and login state. onCreate initialises Petram, installs the
 * toolbar as the action bar and reads the show_back_button extra into showBackButton. Subclasses
 * then call setupStatusAndToolbar and setupMenu, which stores the drawer in result and its header
 * in headerResult. Drawer clicks go through handleDrawerNavigation, which matches fixed entries by
 * DrawerPosition ordinal and dynamic entries by their Menu tag. showBackButton is read by the
 * back-press, options-menu and toolbar-navigation handlers to choose between going back and
 * opening the drawer.
 */
package com.dorvetor.petram.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Menu
import com.dorvetor.petram.ui.misc.EnspireExpandableDrawerItem
import com.dorvetor.petram.ui.misc.EnspirePrimaryDrawerItem
import com.dorvetor.petram.ui.misc.EnspireSecondaryDrawerItem
import com.dorvetor.petram.util.GlideApp
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.materialdrawer.AccountHeader
import com.mikepenz.materialdrawer.AccountHeaderBuilder
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.holder.ColorHolder
import com.mikepenz.materialdrawer.holder.ImageHolder
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader
import com.mikepenz.materialdrawer.util.DrawerImageLoader
import com.bumptech.glide.Glide
import com.squareup.picasso.Picasso

open class BaseActivity : AppCompatActivity() {
    /**
     * The drawer built by setupMenu; it stays null until then, which is why the back-press and
     * click handlers reach it with safe calls.
     */
    internal var result: Drawer? = null
    internal var headerResult: AccountHeader? = null
    /**
     * When true, the toolbar's navigation button and every options-menu item act as back instead
     * of opening the drawer; it is set from the launching intent's "show_back_button" extra.
     */
    var showBackButton: Boolean = false

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Petram is set up before anything else, because the config, login state and router used
        // by the other methods are all read from it.
        Petram.setup(applicationContext)
        // The toolbar is looked up by R.id.toolbar at this point, so it is only found if the
        // subclass has already set a layout that contains it.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val extras = intent.extras
        if (extras != null) {
            // A missing extra reads as false, so the drawer toggle is the default.
            showBackButton = extras.getBoolean("show_back_button")
        }
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // pass the permission request result to the permission manager
        Petram.getPermissions().onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any selected item is treated as back while showBackButton is set, not just the home
        // button.
        if (showBackButton) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * An open drawer is closed, and that back press ends there; otherwise the default handling runs.
     */
    public override fun onBackPressed() {
        val drawerResult = this.result;
        if (drawerResult != null && drawerResult.isDrawerOpen) {
            drawerResult.closeDrawer();
        } else {
            super.onBackPressed()
        }
    }

    fun setupStatusAndToolbar(toolbar: Toolbar) {
        // Clearing translucency and asking to draw system bar backgrounds is needed for the
        // statusBarColor assignment below to show.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        Petram.getDiagnostics()?.setCustomKey("logged_in", Petram.isLoggedIn())

        val config = Petram.getConfig()
        if (config != null) {
            // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for anything else, so every theme color string must be in
            // that form.
            window?.statusBarColor = Color.parseColor(config.theme.primaryColor)
            if (config.theme.standardStatusBarStyle == "Dark") {
                // A "Dark" style sets the light-status-bar flag, which makes the status bar icons
                // dark; assigning systemUiVisibility replaces any flags already set.
                window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
            // SET THE CORRECT COLORING
            toolbar.setBackgroundColor(Color.parseColor(config.theme.primaryColor))
            toolbar.setTitleTextColor(Color.parseColor(config.theme.navigationBarTextColor))
        }
    }

    /**
     * Builds the drawer in a fixed order: header, Home, then Inbox and Assignments when logged in,
     * a divider, the dynamic menus, a divider, Login/Logout and Settings. Petram.getConfig() is
     * unwrapped with !! for the items, so a config is needed even though the header has a fallback
     * for a missing one.
     */
    fun setupMenu(savedInstanceState: Bundle?, toolbar: Toolbar) {
        // The image loader is registered first, because the drawer items built below may carry
        // ImageHolder icons loaded from URLs.
        setupDrawerImageLoader()

        val pckman = applicationContext?.packageManager
        val pkgName = pckman?.getNameForUid(Binder.getCallingUid())
        // The logo drawable is found by resource name inside the package whose name is returned
        // for the calling uid.
        val logo = this.getResources().getIdentifier("splash_logo", "drawable", pkgName)

        val drawable = this.getResources()?.getDrawable(logo, applicationContext.getTheme())

        val header = LayoutInflater.from(applicationContext).inflate(R.layout.menu_header, null)
        val background = header.findViewById<AppCompatImageView>(R.id.material_drawer_account_header_background)
        // The header image is pushed down by 75 px and up from the bottom by 10 px.
        background.setPadding(0, 75, 0, 10)

        val config = Petram.getConfig()
        if (config != null) {
            background.setBackgroundColor(Color.parseColor(config.theme.primaryColor))
            // IF WE HAVE A LOGO NAVIGATION URL, LOAD THAT
            val logoNavigationUrl = config.assets.logoNavigationUrl
            if (logoNavigationUrl != null) {
                Picasso.get()
                        .load(logoNavigationUrl.toString())
                        .placeholder(drawable!!)
                        .fit()
                        .centerInside()
                        .noFade()
                        .into(background)
            } else {
                // ELSE, USE COMPANY LOGO
                Picasso.get()
                        .load(config.assets.companyLogoUrl.toString())
                        .placeholder(drawable!!)
                        .fit()
                        .centerInside()
                        .noFade()
                        .into(background);
            }
        }
        else {
            // Without a config the header falls back to the colorPrimary color resource and shows
            // the local logo directly.
            val colorId = this.getResources().getIdentifier("colorPrimary", "color", pkgName)
            background.setBackgroundColor(this.getResources().getColor(colorId))
            background.setImageDrawable(drawable)
        }

        // The header is built before the drawer because the drawer builder takes it through
        // withAccountHeader.
        headerResult = AccountHeaderBuilder()
                .withActivity(this)
                .withCompactStyle(true)
                .withTranslucentStatusBar(false)
                .withAccountHeader(header)
                .build()

        result = DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withTranslucentStatusBar(false)
                .withActionBarDrawerToggle(true)
                .withActionBarDrawerToggleAnimated(true)
                .withAccountHeader(headerResult!!)
                .withHasStableIds(false)
                .withOnDrawerItemClickListener(object : Drawer.OnDrawerItemClickListener {
                    // The view is unwrapped with !!, so a click reported without a view throws
                    // here before reaching handleDrawerNavigation.
                    override fun onItemClick(view: View?, position: Int, drawerItem: IDrawerItem<*>) = handleDrawerNavigation(this@BaseActivity, view!!, position, drawerItem)
                })
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(false)
                .build()

        // The toolbar navigation button goes back or opens the drawer depending on showBackButton,
        // and true reports the click as handled.
        result?.onDrawerNavigationListener = object : Drawer.OnDrawerNavigationListener {
            override fun onNavigationClickListener(clickedView: View): Boolean {
                if (showBackButton) {
                    onBackPressed()
                } else {
                    result?.openDrawer()
                }

                return true
            }
        }

        // HOME
        if (result != null) {
            val config = Petram.getConfig()!!
            val homeGlyph = config.theme.homeGlyph
            val glyphUrl = homeGlyph?.glyphUrl
            // A fixed entry shows its themed glyph image only when both the glyph and its URL are
            // set; otherwise it falls back to a FontAwesome icon.
            if (homeGlyph != null && glyphUrl != null) {
                // Fixed entries carry their DrawerPosition ordinal as identifier, which is how
                // handleDrawerNavigation recognises them, and are not selectable, so no entry
                // stays highlighted.
                val option = EnspirePrimaryDrawerItem().withName(R.string.navigation_title_home).withIcon(ImageHolder(glyphUrl.toString())).withIconColor(Color.parseColor(Petram.getConfig()!!.theme.glyphColor())).withIdentifier(DrawerPosition.Home.ordinal.toLong()).withSelectable(false)
                // The glyph's own color wins over the theme glyphColor; for example a home glyph
                // color of "#FF0000" gives a red icon, while a null color uses glyphColor().
                val homeGlyphColor = Petram.getConfig()!!.theme.homeGlyph!!.color
                if (homeGlyphColor != null) {
                    option.iconColor = ColorHolder.fromColor(Color.parseColor(homeGlyphColor))
                }
                else {
                    option.iconColor = ColorHolder.fromColor(Color.parseColor(Petram.getConfig()!!.theme.glyphColor()))
                }

                result?.addItem(option)
            } else {
                val option = EnspirePrimaryDrawerItem().withName(R.string.navigation_title_home).withIcon(FontAwesome.Icon.faw_home).withIconColor(Color.parseColor(Petram.getConfig()!!.theme.glyphColor())).withIdentifier(DrawerPosition.Home.ordinal.toLong()).withSelectable(false)
                result?.addItem(option)
            }
        }

        // LOGGED IN MENUS
        if (Petram.isLoggedIn()) {
            // INBOX
            if (result != null) {
                val config = Petram.getConfig()!!
                val inboxGlyph = config.theme.inboxGlyph
                val glyphUrl = inboxGlyph?.glyphUrl
                if (inboxGlyph != null && glyphUrl != null) {
                    val option = EnspirePrimaryDrawerItem().withName(R.string.navigation_title_inbox).withIcon(ImageHolder(glyphUrl.toString())).withIconColor(Color.parseColor(Petram.getConfig()!!.theme.glyphColor())).withIdentifier(DrawerPosition.Inbox.ordinal.toLong()).withSelectable(false)
                    val inboxGlyphColor = Petram.getConfig()!!.theme.inboxGlyph!!.color
                    if (inboxGlyphColor != null) {
                        option.iconColor = ColorHolder.fromColor(Color.parseColor(inboxGlyphColor))
                    }
                    else {
                        option.iconColor = ColorHolder.fromColor(Color.parseColor(Petram.getConfig()!!.theme.glyphColor()))
                    }

                    result?.addItem(option)
                } else {
                    val option = EnspirePrimaryDrawerItem().withName(R.string.navigation_title_inbox).withIcon(FontAwesome.Icon.faw_inbox).withIconColor(Color.parseColor(Petram.getConfig()!!.theme.glyphColor())).withIdentifier(DrawerPosition.Inbox.ordinal.toLong()).withSelectable(false)
                    result?.addItem(option)
                }
            }

            // ASSIGNMENTS
            val assignments = Petram.getAssignments().assignments()
            // The Assignments entry only appears for a logged-in user who has at least one
            // assignment; null and empty lists both hide it.
            if (assignments != null && assignments.isNotEmpty()) {
                if (result != null) {
                    val config = Petram.getConfig()!!
                    val assignmentsGlyph = config.theme.assignmentsGlyph
                    val glyphUrl = assignmentsGlyph?.glyphUrl
                    if (assignmentsGlyph != null && glyphUrl != null) {
                        val option = EnspirePrimaryDrawerItem().withName(R.string.assignments_menu_title).withIcon(ImageHolder(glyphUrl.toString())).withIconColor(Color.parseColor(Petram.getConfig()!!.theme.glyphColor())).withIdentifier(DrawerPosition.Assignments.ordinal.toLong()).withSelectable(false)
                        val assignmentsGlyphColor = Petram.getConfig()!!.theme.assignmentsGlyph!!.color
                        if (assignmentsGlyphColor != null) {
                            option.iconColor = ColorHolder.fromColor(Color.parseColor(assignmentsGlyphColor))
                        }
                        else {
                            option.iconColor = ColorHolder.fromColor(Color.parseColor(Petram.getConfig()!!.theme.glyphColor()))
                        }
                        result?.addItem(option)
                    } else {
                        val option = EnspirePrimaryDrawerItem().withName(R.string.assignments_menu_title).withIcon(FontAwesome.Icon.faw_tasks).withIconColor(Color.parseColor(Petram.getConfig()!!.theme.glyphColor())).withIdentifier(DrawerPosition.Assignments.ordinal.toLong()).withSelectable(false)
                        result?.addItem(option)
                    }
                }
            }
        }

        if (result != null) {
            result?.addItem(DividerDrawerItem())
        }

        // DYNAMIC MENUS
        val menus = Petram.getApplication()!!.menus
        if (menus != null) {
            menus.forEachIndexed { i, menu ->
                if (menu.children.isNotEmpty()) {
                    addExpandableMenuItem(result!!, menu, i)
                }
                else {
                    addMenuItem(result!!, menu, i)
                }
            }
        }

        if (result != null) {
            result?.addItem(DividerDrawerItem())
        }


        // LOGIN/LOGOUT
        var title = R.string.navigation_title_login
        var icon = FontAwesome.Icon.faw_sign_in_alt
        // The same slot toggles between login and logout by login state, and handleLoginLogout
        // repeats the same check when it is clicked.
        if (Petram.isLoggedIn()) {
            title = R.string.navigation_title_logout
            icon = FontAwesome.Icon.faw_sign_out_alt
        }

        if (result != null) {
            val option = EnspirePrimaryDrawerItem().withName(title).withIcon(icon).withIconColor(Color.parseColor(Petram.getConfig()!!.theme.glyphColor())).withIdentifier(DrawerPosition.LoginLogout.ordinal.toLong()).withSelectable(false)
            result?.addItem(option)
        }

        if (result != null) {
            val option = EnspirePrimaryDrawerItem().withName(R.string.navigation_title_settings).withIcon(FontAwesome.Icon.faw_cog).withIconColor(Color.parseColor(Petram.getConfig()!!.theme.glyphColor())).withIdentifier(DrawerPosition.Settings.ordinal.toLong()).withSelectable(false)
            result?.addItem(option)
        }

        // The toggle and up-arrow state are set only after the drawer exists, since the drawer
        // owns the ActionBarDrawerToggle.
        setupActionBarButtons()
    }

    private fun setupActionBarButtons() {
        if (showBackButton) {
            // In back mode the hamburger indicator is turned off and the up arrow shown instead;
            // otherwise the reverse.
            result?.actionBarDrawerToggle?.isDrawerIndicatorEnabled = false
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(false)
        }
        else {
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            result?.actionBarDrawerToggle?.isDrawerIndicatorEnabled = true
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val config = Petram.getConfig()
        if (config != null) {
            val color = Color.parseColor(config.theme.navigationBarTextColor)
            // The navigation icon is tinted with MULTIPLY, so each of its channels is scaled by
            // the navigation bar text color.
            toolbar.navigationIcon?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        } else {
            // Opaque white under MULTIPLY leaves the icon's colors unchanged.
            toolbar.navigationIcon?.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
        }
    }

    /**
     * Every dynamic leaf shares the DynamicMenu identifier, so a click on one is told apart only
     * through the Menu stored as its tag.
     */
    private fun addMenuItem(builder: Drawer, menu: Menu, index: Int) {
        val url = menu.glyph?.getURL()
        if (url != null) {
            val option = EnspirePrimaryDrawerItem().withName(menu.title).withIcon(ImageHolder(url.toString())).withSelectable(false).withIdentifier(DrawerPosition.DynamicMenu.ordinal.toLong()).withTag(menu)
            // The per-menu color is applied only when glyphUrl is set; with a URL from getURL but
            // no glyphUrl the icon keeps its default tint.
            if (menu.glyph?.glyphUrl != null) {
                val menuGlyphColor = menu.glyph!!.color
                if (menuGlyphColor != null) {
                    option.iconColor = ColorHolder.fromColor(Color.parseColor(menuGlyphColor))
                }
                else {
                    option.iconColor = ColorHolder.fromColor(Color.parseColor(Petram.getConfig()!!.theme.glyphColor()))
                }
            }
            builder.addItem(option)
        } else {
            // Without a glyph URL the leaf is a plain PrimaryDrawerItem with a generic file icon
            // in the theme glyph color.
            val option = PrimaryDrawerItem().withName(menu.title).withSelectable(false).withIcon(FontAwesome.Icon.faw_file).withIconColor(Color.parseColor(Petram.getConfig()!!.theme.glyphColor())).withIdentifier(DrawerPosition.DynamicMenu.ordinal.toLong()).withTag(menu)
            builder.addItem(option)
        }
    }

    private fun addExpandableMenuItem(builder: Drawer, menu: Menu, index: Int) {
        // The group identifier is derived from the menu index: index 0 gives 500 and index 2 gives
        // 2500, so each group gets a distinct id.
        val expandableId = ((index * 1000) + 500).toLong()

        val url = menu.glyph?.getURL()
        if (url != null) {
            val option = EnspireExpandableDrawerItem().withOnArrowClickListener(object : EnspireExpandableDrawerItem.ArrowOnClickListener {
                override fun onClick(item: EnspireExpandableDrawerItem) {
                    // The position is looked up when the arrow is clicked rather than when the
                    // item is built, because expanding other groups moves items within the drawer.
                    val position = result!!.getPosition(item)
                    result?.expandableExtension?.toggleExpandable(position)
                }
            }).withName(menu.title).withIcon(ImageHolder(url.toString())).withIdentifier(expandableId).withSelectable(true).withTag(menu).withSubItems()
            if (menu.glyph?.glyphUrl != null) {
                val menuGlyphColor = menu.glyph!!.color
                if (menuGlyphColor != null) {
                    option.iconColor = ColorHolder.fromColor(Color.parseColor(menuGlyphColor))
                }
                else {
                    option.iconColor = ColorHolder.fromColor(Color.parseColor(Petram.getConfig()!!.theme.glyphColor()))
                }
            }
            builder.addItem(option)

            // Children are appended to the group's own sub-item list, not to the drawer, so they
            // appear only while the group is expanded.
            menu.children.forEach {
                addChildMenuItem(it, option)
            }
        } else {
            val option = EnspireExpandableDrawerItem().withOnArrowClickListener(object : EnspireExpandableDrawerItem.ArrowOnClickListener {
                override fun onClick(item: EnspireExpandableDrawerItem) {
                    val position = result!!.getPosition(item)
                    result?.expandableExtension?.toggleExpandable(position)
                }
            }).withIconColor(Color.parseColor(Petram.getConfig()!!.theme.glyphColor())).withName(menu.title).withIcon(ImageHolder("")).withIcon(FontAwesome.Icon.faw_file).withIdentifier(expandableId).withSelectable(true).withTag(menu).withSubItems()
            if (menu.glyph?.glyphUrl != null) {
                val menuGlyphColor = menu.glyph!!.color
                if (menuGlyphColor != null) {
                    option.iconColor = ColorHolder.fromColor(Color.parseColor(menuGlyphColor))
                }
                else {
                    option.iconColor = ColorHolder.fromColor(Color.parseColor(Petram.getConfig()!!.theme.glyphColor()))
                }
            }
            builder.addItem(option)

            menu.children.forEach {
                addChildMenuItem(it, option)
            }
        }
    }

    // region Menu Generation
    private fun addChildMenuItem(child: Menu, parent: ExpandableDrawerItem? = null) {
        val url = child.glyph?.getURL()
        if (url != null) {
            // Children are built at level 2, which indents them below their group, and like leaf
            // menus they share the DynamicMenu identifier with their Menu as tag.
            val option = EnspireSecondaryDrawerItem().withName(child.title).withIcon(ImageHolder(url.toString())).withSelectable(false).withIdentifier(DrawerPosition.DynamicMenu.ordinal.toLong()).withLevel(2).withTag(child)
            if (child.glyph?.glyphUrl != null) {
                val childGlyphColor = child.glyph!!.color
                if (childGlyphColor != null) {
                    option.iconColor = ColorHolder.fromColor(Color.parseColor(childGlyphColor))
                }
                else {
                    option.iconColor = ColorHolder.fromColor(Color.parseColor(Petram.getConfig()!!.theme.glyphColor()))
                }
            }
            parent!!.subItems!!.add(option)
        } else {
            val option = EnspireSecondaryDrawerItem().withName(child.title).withIcon(FontAwesome.Icon.faw_file).withSelectable(false).withIdentifier(DrawerPosition.DynamicMenu.ordinal.toLong()).withLevel(2).withIconColor(Color.parseColor(Petram.getConfig()!!.theme.glyphColor())).withTag(child)
            parent!!.subItems!!.add(option)
        }
    }

    /**
     * Returns true when the click is treated as handled and false otherwise. Fixed entries are
     * matched first by identifier; anything else is handled only if its tag is a Menu.
     */
    private fun handleDrawerNavigation(activity: Activity, view: View, position: Int, drawerItem: IDrawerItem<*>): Boolean {
        val identifier = drawerItem.identifier
        if (identifier == DrawerPosition.Home.ordinal.toLong()) {
            Petram.getRouter().home(activity)
            result?.closeDrawer()
            // WE HANDLED IT
            return true
        } else if (identifier == DrawerPosition.Inbox.ordinal.toLong()) {
            Petram.getRouter().inbox(activity)
            result?.closeDrawer()
            return true
        } else if (identifier == DrawerPosition.Assignments.ordinal.toLong()) {
            Petram.getRouter().assignments(activity)
            result?.closeDrawer()
            return true
        } else if (identifier == DrawerPosition.LoginLogout.ordinal.toLong()) {
            this.handleLoginLogout()
            result?.closeDrawer()
            return true;
        } else if (identifier == DrawerPosition.Settings.ordinal.toLong()) {
            // Settings closes the drawer before routing, while the other fixed entries route first
            // and then close it.
            result?.closeDrawer()
            Petram.getRouter().settings(activity)
            return true
        }

        val menu = drawerItem.tag
        if (menu is Menu) {
            // A menu without a page is still reported as handled but leaves the drawer open; this
            // includes expandable groups whose Menu has no page.
            val page = menu.page()
            if (page != null) {
                Petram.getRouter().page(activity, page.id)
                result?.closeDrawer()
            }

            return true
        }

        // Items whose tag is not a Menu and whose identifier matches no fixed entry are left to
        // the drawer's default handling.
        return false
    }

    /**
     * A logged-in user is asked to confirm before Petram.logout runs; a logged-out user is sent
     * straight to the login screen.
     */
    private fun handleLoginLogout() {
        if (Petram.isLoggedIn()) {
            val dialog = MaterialDialog(this)

            // Button colors are set in the show listener, once the action buttons exist, so both
            // buttons use the theme glyph color.
            dialog.setOnShowListener {
                dialog.getActionButton(WhichButton.NEGATIVE).setTextColor(Color.parseColor(Petram.getConfig()!!.theme.glyphColor()))
                dialog.getActionButton(WhichButton.POSITIVE).setTextColor(Color.parseColor(Petram.getConfig()!!.theme.glyphColor()))
            }

            dialog.title(R.string.message_title_confirm_logout)
            dialog.message(R.string.message_body_confirm_logout)
            dialog.positiveButton(R.string.option_logout, click = { _ ->
                Petram.logout(this@BaseActivity)
            })
            // The negative button has no callback, so cancelling just dismisses the dialog.
            dialog.negativeButton(R.string.option_cancel)

            dialog.show()
        } else {
            Petram.getRouter().login(this)
        }
    }

    // endregion

    private fun setupDrawerImageLoader() {
        // DrawerImageLoader.init sets one loader for the whole drawer library, so each setupMenu
        // call replaces the previous loader.
        DrawerImageLoader.init(object : AbstractDrawerImageLoader() {
            override fun set(imageView: ImageView, uri: Uri, placeholder: Drawable) {
                // URL icons are loaded through the generated GlideApp, with the drawer's
                // placeholder shown until the image arrives.
                GlideApp.with(imageView.context).load(uri).placeholder(placeholder).into(imageView)
            }

            override fun cancel(imageView: ImageView) {
                // Clearing the view stops a pending load, so a recycled row does not receive a
                // stale image.
                Glide.with(imageView.context).clear(imageView)
            }

            override fun placeholder(ctx: Context, tag: String?): Drawable {
                // The fallback icon is a 24 dp file glyph tinted with the theme glyph color, which
                // needs a non-null config.
                return IconicsDrawable(ctx).icon(FontAwesome.Icon.faw_file).size(IconicsSize.dp(24)).color(IconicsColor.parse(Petram.getConfig()!!.theme.glyphColor()))
            }
        })
    }

    /**
     * Builds, shows and returns a modal spinner with a caption; the caller must dismiss it,
     * because it cannot be cancelled by the user.
     */
    internal fun showLoadingDialog(activity: Activity, resId: Int? = null): AlertDialog{
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.setPadding(30, 30, 30, 30)
        layout.gravity = Gravity.CENTER
        // The same params object is first given to the layout and the spinner, then replaced by a
        // fresh one for the text.
        var llParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        llParam.gravity = Gravity.CENTER
        layout.layoutParams = llParam

        val progressBar = ProgressBar(activity)
        progressBar.isIndeterminate = true
        // The 30 px right padding on the spinner separates it from the caption.
        progressBar.setPadding(0, 0, 30, 0)
        progressBar.layoutParams = llParam

        llParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        llParam.gravity = Gravity.CENTER
        val tvText = TextView(activity)

        // A given string resource is used as the caption; with no resource the literal
        // "Loading..." is shown.
        if (resId != null) {
            tvText.setText(resId)
        } else {
            tvText.text = "Loading..."
        }

        tvText.setTextColor(Color.parseColor("#000000"))
        tvText.textSize = 20f
        tvText.layoutParams = llParam

        layout.addView(progressBar)
        layout.addView(tvText)


        val builder = AlertDialog.Builder(activity)
        builder.setCancelable(false)
        builder.setView(layout)
        val dialog = builder.create()
        // The window is resized only after show(), copying its current attributes and changing
        // only width and height so the dialog wraps its content.
        dialog.show()
        val window = dialog.window
        if (window != null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(dialog.window!!.attributes)
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            dialog.window?.setAttributes(layoutParams)
        }
        return dialog
    }

}
