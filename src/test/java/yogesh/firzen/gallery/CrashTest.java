/*
 * Calls the process-wide default uncaught exception handler directly. It checks that the handler
 * exits with status 1 and starts Thapu in a new task, and that Thapu's first content view shows
 * the expected contact text. NoExit records the exit status and throws instead of exiting, so the
 * JVM running the tests keeps going.
 */
package yogesh.firzen.gallery;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

import yogesh.firzen.mukkiasevaigal.Thapu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {
    /** Turns the app's exit into an exception the test can see, instead of ending the test run. */
    @SuppressWarnings("removal")
    static class NoExit extends SecurityManager {
        /**
         * -1 means checkExit was never reached; the test expects 1.
         */
        int status = -1;

        /**
         * Every other permission is allowed, so only exit is trapped and resetting the manager in
         * the finally block still goes through.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            // Throwing here stops System.exit from ending the JVM; the test catches this exception
            // and ignores it.
            throw new SecurityException("exit");
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void anUncaughtExceptionOpensTheReportAndEndsTheProcess() {
        NoExit noExit = new NoExit();
        System.setSecurityManager(noExit);
        try {
            // The handler must already be installed once the app is set up, because the test
            // fetches it without setting one.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally so later tests run without the exit trap, even if the handler
            // throws something else.
            System.setSecurityManager(null);
        }
        assertEquals(1, noExit.status);
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Thapu.class.getName(), report.getComponent().getClassName());
        // The report is started from the application context rather than an activity, which
        // Android only allows with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((report.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Thapu thapu = Robolectric.buildActivity(Thapu.class, report).setup().get();
        assertTrue(((TextView) ((android.view.ViewGroup) thapu.findViewById(android.R.id.content)).getChildAt(0)).getText().toString()
                .contains("support@mail.example"));
    }
}
