/*
 * Hosts the main screen, where a toolbar and navigation drawer swap one of three fragments into
 * the frame container or open About. The three fragments are created once as fields and reused on
 * every switch. Each fragment reports the start and end of multi-select back through
 * EllamMultiSelect. whichMulti records which fragment is in multi-select, and onBackPressed asks
 * that fragment to leave the mode before any drawer handling applies.
 */
package yogesh.firzen.gallery

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import yogesh.firzen.gallery.oodumpadam.OodumPadamFragment
import yogesh.firzen.gallery.pugaipadam.PugaiPadamFragment
import yogesh.firzen.gallery.suvarukaagithamsuthu.SuvaruKaagithamFragment
import yogesh.firzen.mukkiasevaigal.S

class NavMain : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, EllamMultiSelect {
    var naviHeader: View?=null
    /**
     * 0 means no multi-select. 1, 2 and 3 select pugaiPadamFragment, oodumPadamFragment and
     * suvaruKaagithamFragment in onBackPressed.
     */
    var whichMulti:Int=0

    var pugaiPadamFragment = PugaiPadamFragment()
    var oodumPadamFragment = OodumPadamFragment()
    var suvaruKaagithamFragment = SuvaruKaagithamFragment()

    var testFragment = Fragment()
    /**
     * Updated for every selected item, nav_about included.
     */
    var active = R.id.nav_gallery
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nav_main)
        S.setDisp(this)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.setDrawerListener(toggle)
        toggle.syncState()

        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        // Header view index 0 is cast to ImageView here and on every switch, so the header's root
        // view must be an ImageView or the cast throws.
        naviHeader = navigationView.getHeaderView(0)
        (naviHeader as ImageView).setImageResource(R.drawable.ic_intro_photos)
        navigationView.setNavigationItemSelectedListener(this)
        // commitNow runs the replace synchronously, so the gallery fragment is attached before
        // onCreate returns; on a recreated activity it takes the place of the restored one.
        supportFragmentManager.beginTransaction().replace(R.id.frame,pugaiPadamFragment).commitNow()

        navigationView.setCheckedItem(R.id.nav_gallery)
        // Registering this activity lets each fragment call onMultiSelectInit and onMultiSelectGo
        // on it.
        pugaiPadamFragment.setOnEllamMultiSelect(this)
        oodumPadamFragment.setOnEllamMultiSelect(this)
        suvaruKaagithamFragment.setOnEllamMultiSelect(this)
    }

    override fun onMultiSelectInit(which: Int) {
        whichMulti=which
    }

    override fun onMultiSelectGo() {
        whichMulti=0
    }

    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // While a fragment is in multi-select, back only calls that fragment's multiGo. whichMulti
        // goes back to 0 only when onMultiSelectGo is called.
        if (whichMulti!=0){
            if (whichMulti==EllamMultiSelect.PHOTOS){
                pugaiPadamFragment.multiGo()
            }else if (whichMulti==EllamMultiSelect.VIDEOS){
                oodumPadamFragment.multiGo()
            }else if (whichMulti==EllamMultiSelect.WALLPAPER_SLIDESHOW){
                suvaruKaagithamFragment.multiGo()
            }
        }else{
            // With no multi-select, a back press opens the drawer, and a back press while it is
            // open finishes the activity.
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                finish()
            } else {
                drawer.openDrawer(GravityCompat.START)
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        val trans= supportFragmentManager.beginTransaction()

        if (id == R.id.nav_gallery) {
            // Reselecting the current item leaves the transaction empty, but it is still added to
            // the back stack and committed below.
            if (active!=id) {
                trans.replace(R.id.frame,pugaiPadamFragment)
                (naviHeader as ImageView).setImageResource(R.drawable.ic_intro_photos)
            }
        } else if (id == R.id.nav_videos) {
            if (active!=id) {
                trans.replace(R.id.frame,oodumPadamFragment)
                (naviHeader as ImageView).setImageResource(R.drawable.ic_intro_videos)

            }
        } else if (id == R.id.nav_slideshow) {
            if (active!=id) {
                trans.replace(R.id.frame,suvaruKaagithamFragment)
                (naviHeader as ImageView).setImageResource(R.drawable.ic_intro_wallpaper_slideshow)

            }
        }
        else if (id == R.id.nav_about) {
            startActivity(Intent(this,About::class.java))
        }
        active=id
        trans.addToBackStack(null)
        trans.commit()
        // Applies the commit at once instead of on a later pass of the main loop.
        supportFragmentManager.executePendingTransactions()
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }
}
