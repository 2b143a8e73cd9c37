/*
 * Drives IntroActivity's four-page pager through its next, skip and perms buttons and its result
 * callbacks. The first test walks to the last page, where done stays disabled until storage is
 * granted through the dialog and request code 7596; done then saves IntroFinished and starts
 * NavMain. The other two open the activity with FragmentWhich 3, as StartActivity does when
 * permission is missing. They check skip, an empty permission result and a cancelled activity
 * result on that page.
 */
package yogesh.firzen.gallery.intro;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import yogesh.firzen.gallery.Host;
import yogesh.firzen.gallery.NavMain;
import yogesh.firzen.gallery.R;
import yogesh.firzen.mukkiasevaigal.K;
import yogesh.firzen.mukkiasevaigal.P;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    @Test
    public void walksFourPagesAsksForStorageThenDone() {
        IntroActivity a = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.pager);
        Button next = a.findViewById(R.id.next);
        assertEquals(4, pager.getAdapter().getCount());
        // idle runs whatever the click queued on the main looper before the page is read; three
        // clicks reach index 3.
        for (int i = 1; i <= 3; i++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
        }
        // On the last page next becomes done and stays disabled without storage permission.
        assertEquals(a.getString(R.string.intro_done), next.getText().toString());
        assertFalse(next.isEnabled());

        a.findViewById(R.id.perms).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(7596, request.requestCode);
        assertEquals(K.STORAGE.WRITE, request.requestedPermissions[0]);

        // Granted before the callback, so the activity's own permission check agrees with the
        // result passed in.
        Host.allowStorage();
        // The result is delivered by hand with the same code and permission names that were
        // requested.
        a.onRequestPermissionsResult(7596, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(next.isEnabled());
        // Once the permission is granted, done is enabled and perms is disabled.
        assertFalse(a.findViewById(R.id.perms).isEnabled());
        // Back one page and forward again: done stays enabled while the permission is held.
        pager.setCurrentItem(2);
        // Going back to page 2 and forward again must not disable done while the permission is
        // held.
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(next.isEnabled());

        // Done on the last page saves IntroFinished, starts NavMain and finishes the intro.
        next.performClick();
        assertTrue(P.getBoolean(a, "IntroFinished"));
        assertEquals(NavMain.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void reopenedForPermissionStartsAtTheLastPage() {
        IntroActivity a = Robolectric.buildActivity(IntroActivity.class,
                new android.content.Intent().putExtra("FragmentWhich", 3)).setup().get();
        assertEquals(3, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        // Skip also saves IntroFinished, the flag StartActivity reads to choose its next screen.
        a.findViewById(R.id.skip).performClick();
        assertTrue(P.getBoolean(a, "IntroFinished"));
    }

    @Test
    public void anInterruptedRequestOrAnEmptyResultLeavesTheLastPageWorking() {
        IntroActivity a = Robolectric.buildActivity(IntroActivity.class,
                new android.content.Intent().putExtra("FragmentWhich", 3)).setup().get();
        // Empty arrays stand for a request interrupted before any answer. Neither the activity nor
        // getPage4's page may fail on them, and perms stays enabled for another try.
        a.onRequestPermissionsResult(7596, new String[0], new int[0]);
        a.getPage4().onRequestPermissionsResult(7596, new String[0], new int[0]);
        assertTrue(a.findViewById(R.id.perms).isEnabled());
        // A cancelled result with null data under the same code must still leave next enabled.
        a.onActivityResult(7596, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(a.findViewById(R.id.next).isEnabled());
    }
}
