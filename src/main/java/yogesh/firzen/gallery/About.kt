/*
 * Shows the about screen: one label gets the fixed text 1.0.2, and tapping the osp view opens a
 * dialog built from the dialog_osp layout filled with the osp string.
 */
package yogesh.firzen.gallery

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView

class About : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        val l3 = findViewById<TextView>(R.id.l3)
        l3.text="1.0.2"

        findViewById<View>(R.id.osp).setOnClickListener {
            // The layout is inflated with a null parent on each tap, so every dialog gets its own
            // view.
            val osp = View.inflate(this@About,R.layout.dialog_osp,null)
            val ospText = osp.findViewById<TextView>(R.id.osp)
            ospText.setText(R.string.osp)

            val builder = AlertDialog.Builder(this@About).setView(osp)
                    .setPositiveButton("OK",{_,_->})
            builder.create().show()
        }
    }

}
