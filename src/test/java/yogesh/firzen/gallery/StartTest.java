/*
 * Runs StartActivity, which must finish at once and start one next screen, in three states: first
 * run, intro finished without storage permission, and intro finished with it. The IntroFinished
 * flag is saved through P before start builds the activity. The first-run test also reads the
 * folders.yog file written under the app's external files directory.
 */
package yogesh.firzen.gallery;

import android.content.Intent;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import yogesh.firzen.gallery.intro.IntroActivity;
import yogesh.firzen.mukkiasevaigal.P;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Intent start() {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensIntroAndSeedsDefaultList() throws Exception {
        Intent next = start();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        // No FragmentWhich extra is sent on first run, so the default -1 comes back.
        assertEquals(-1, next.getIntExtra("FragmentWhich", -1));
        File folders = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "folders.yog");
        assertEquals("Default\n", FileUtils.readFileToString(folders, "utf-8"));
    }

    @Test
    public void introDoneWithoutPermissionOpensItsLastPage() {
        P.save(RuntimeEnvironment.getApplication(), "IntroFinished", true);
        Intent next = start();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        // 3 opens the intro on its last page, where IntroTest finds the perms button.
        assertEquals(3, next.getIntExtra("FragmentWhich", -1));
    }

    @Test
    public void introDoneWithPermissionOpensMain() {
        P.save(RuntimeEnvironment.getApplication(), "IntroFinished", true);
        // Granted before start runs setup, so StartActivity's check sees the permission.
        Host.allowStorage();
        assertEquals(NavMain.class.getName(), start().getComponent().getClassName());
    }
}
