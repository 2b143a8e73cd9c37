/*
 * Fourth intro page, used on API 23 and above. Its perms button asks for write storage permission
 * through K.getPermissionFor. When a result with request code 7596 grants it, the button is
 * relabelled and disabled. Views are found inside rootView, which exists only after onCreateView
 * has inflated the layout.
 */
package yogesh.firzen.gallery.intro

import android.annotation.TargetApi
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import yogesh.firzen.gallery.R
import yogesh.firzen.mukkiasevaigal.K

@TargetApi(Build.VERSION_CODES.M)
class IntroPage4 : Fragment() {
    var rootView:View?=null
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView=inflater?.inflate(R.layout.fragment_intro_page4, container, false)
        // init must follow the inflate, because it looks up perms inside rootView.
        init()
        return rootView
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (SDK_INT>=Build.VERSION_CODES.M) {
            if (requestCode== 7596){
                if (permissions.firstOrNull() == K.STORAGE.WRITE){
                    if (grantResults.firstOrNull() == PERMISSION_GRANTED){
                        (findViewById(R.id.perms) as AppCompatButton).setText(R.string.intro_page4_allowed)
                        (findViewById(R.id.perms) as AppCompatButton).isEnabled = false
                    }
                }
            }
        }
    }

    private fun init() {
        findViewById(R.id.perms).setOnClickListener {
            K.getPermissionFor(activity, K.STORAGE.WRITE, "Storage Read/Write", "This is required to display your Photos and Videos")
        }
    }

    /**
     * Throws a NullPointerException if rootView is still null or the id is not in the inflated
     * layout.
     */
    private fun findViewById(id:Int): View =this.rootView?.findViewById<View>(id)!!
}
