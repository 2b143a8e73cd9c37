/*
 * Runs the intro pager, with four pages on API 23 and above and three below. currentPage is kept
 * in step by PageListener and drives the next button. That button advances one page, or on the
 * last page calls done, which saves IntroFinished through P.save and opens NavMain. On API 23 and
 * above, next is disabled on the final page while storage permission is not held. It is enabled by
 * a permission result or an activity result with request code 7596.
 */
package yogesh.firzen.gallery.intro

import android.annotation.TargetApi
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatButton
import android.view.View
import yogesh.firzen.gallery.NavMain
import yogesh.firzen.gallery.R
import yogesh.firzen.mukkiasevaigal.K
import yogesh.firzen.mukkiasevaigal.M
import yogesh.firzen.mukkiasevaigal.P

class IntroActivity : AppCompatActivity() {

    /**
     * Created once and returned by Adapter.getItem, so the pager always shows these same page
     * objects.
     */
    var page1 = IntroPage1()
    var page2 = IntroPage2()
    var page3 = IntroPage3()
    var page4 = IntroPage4()
    var currentPage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)

        val pager: ViewPager = findViewById<ViewPager>(R.id.pager)
        val manager = supportFragmentManager
        val adapter = Adapter(manager)
        pager.adapter = adapter
        pager.addOnPageChangeListener(PageListener())
        pager.offscreenPageLimit = 1
        findViewById<View>(R.id.next) .setOnClickListener{
            if (SDK_INT >= Build.VERSION_CODES.M) {
                // The last index is 3 on API 23 and above and 2 below. For example, next on index
                // 3 calls done instead of moving.
                if (currentPage < 3) {
                    pager.currentItem = currentPage + 1
                }
                else done()
            } else {
                if (currentPage < 2)
                    pager.currentItem = currentPage + 1
                else done()
            }
        }
        // Skip ends the intro from any page, so IntroFinished is saved even if permission was
        // never granted.
        findViewById<View>(R.id.skip) .setOnClickListener{
            done()
        }

        if (SDK_INT>=Build.VERSION_CODES.M){
            val which=intent.getIntExtra("FragmentWhich",-1)
            // Any FragmentWhich value other than -1 jumps to index 3 without animation; the value
            // itself is not used further.
            if (which!=-1){
                pager.setCurrentItem(3,false)
            }
        }
    }

    private fun done() {
        M.L("GalleryIntro", "Done")
        P.save(this, "IntroFinished", true)
        startActivity(Intent(applicationContext, NavMain::class.java))
        finish()
    }

    /**
     * Only request code 7596 re-enables next; resultCode and data are not read.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 7596) {
                findViewById<AppCompatButton>(R.id.next).isEnabled = true
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (SDK_INT>=Build.VERSION_CODES.M) {
            if (requestCode== 7596) {
                // Only the first entries of permissions and grantResults are examined; an
                // interrupted request delivers none.
                if (permissions.firstOrNull() == K.STORAGE.WRITE) {
                    // On a grant, next is enabled and the perms button is relabelled and disabled
                    // so it cannot ask again.
                    if (grantResults.firstOrNull() == PERMISSION_GRANTED){
                        findViewById<AppCompatButton>(R.id.next).isEnabled = true
                        findViewById<AppCompatButton>(R.id.perms).setText(R.string.intro_page4_allowed)
                        findViewById<AppCompatButton>(R.id.perms).isEnabled = false
                    }
                }
            }
        }
    }

    private inner class Adapter @TargetApi(Build.VERSION_CODES.M)
    internal constructor(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment? {
            // Positions outside 0 to 3 get a new empty Fragment.
            return if (position == 0) page1 else if (position == 1) page2 else if (position == 2) page3 else if (position == 3) page4 else Fragment()
        }

        override fun getCount(): Int {
            // This count must match the last-page indexes used by the next button and
            // PageListener.
            return if (SDK_INT >= Build.VERSION_CODES.M)
                4
            else
                3

        }
    }

    private inner class PageListener internal constructor() : SimpleOnPageChangeListener() {

        @TargetApi(Build.VERSION_CODES.M)
        override fun onPageSelected(position: Int) {
            currentPage = position
            if (SDK_INT >= Build.VERSION_CODES.M) {
                // On the last page for API 23 and above, next reads done and is enabled only while
                // permission is held. Moving to another page enables it again.
                if (currentPage == 3) {
                    findViewById<AppCompatButton>(R.id.next).setText(R.string.intro_done)
                    findViewById<AppCompatButton>(R.id.next).isEnabled = K.checkWriteExternalPermission(this@IntroActivity)
                } else {
                    findViewById<AppCompatButton>(R.id.next).setText(R.string.intro_next)
                    findViewById<AppCompatButton>(R.id.next).isEnabled = true
                }
            } else {
                if (currentPage == 2)
                    findViewById<AppCompatButton>(R.id.next).setText(R.string.intro_done)
                else
                    findViewById<AppCompatButton>(R.id.next).setText(R.string.intro_next)
            }
        }
    }
}
