/*
 * Picks the next screen on every launch and then closes itself. If P.getBoolean reports
 * IntroFinished, it opens NavMain. On API 23 and above without write permission per
 * K.checkWriteExternalPermission, it opens IntroActivity at its last page instead. If
 * IntroFinished is not set, it opens IntroActivity from the start.
 */
package yogesh.firzen.gallery

import android.content.Intent
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric
import yogesh.firzen.gallery.intro.IntroActivity
import yogesh.firzen.mukkiasevaigal.K
import yogesh.firzen.mukkiasevaigal.P
import yogesh.firzen.mukkiasevaigal.S

class StartActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        Fabric.with(this, Crashlytics())
        S.setDisp(this)

        if (P.getBoolean(this, "IntroFinished")) {
            if (SDK_INT>=Build.VERSION_CODES.M && !K.checkWriteExternalPermission(this))
                startActivity(Intent(this, IntroActivity::class.java).putExtra("FragmentWhich",3))
            else
                startActivity(Intent(this, NavMain::class.java))
        } else
            startActivity(Intent(this, IntroActivity::class.java))
        // Finishing here means back from the opened screen does not return to this one.
        finish()
    }
}
