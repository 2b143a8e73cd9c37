/*
 * Stand-in for the maker's helper library (yogesh.firzen.mukkiasevaigal), which can't be had:
 * the crash report screen. It tells that the app stopped and where to write; it sends nothing.
 */
package yogesh.firzen.mukkiasevaigal;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class Thapu extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int pad = S.dpToPx(20);
        text.setPadding(pad, pad, pad, pad);
        text.setText("The app has stopped unexpectedly.\nPlease write to " + getIntent().getStringExtra("thapu_email"));
        setContentView(text);
    }
}
