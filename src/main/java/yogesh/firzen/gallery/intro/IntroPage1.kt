/*
 * Intro page 1: shows its picture and text from the fragment_intro_page1 layout.
 */
package yogesh.firzen.gallery.intro

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import yogesh.firzen.gallery.R

class IntroPage1 : Fragment() {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_intro_page1, container, false)
    }
}
