/*
 * Test helper that starts the local HTTP school server once per JVM, from a temporary CSV that the
 * tests define. It publishes the server's address through phppath.url. Class initialisation does
 * the start-up, so any test that touches URL or TODAY has the server running first. await then
 * runs AsyncTask requests and the main looper until a test's condition holds.
 */
package hari.app.siasapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.SchoolServer;

/** Starts the stand-in school server once, on data of the tests' own, and points phppath at it. */
class StandIn {
    /**
     * Uses the app's d-MM-yyyy form, e.g. 3-02-2025, so it matches both the date button text and
     * the period and hostel rows.
     */
    static final String TODAY = new SimpleDateFormat("d-MM-yyyy").format(new Date());
    static final String URL;

    static {
        try {
            Path data = Files.createTempFile("school", ".csv");
            // Section 0000 is 10-A and section 7 is 10-B. Cara has no room, so the hostel report
            // leaves her out.
            Files.writeString(data, String.join("\n",
                    "section,0000,10,A", "section,7,10,B",
                    "student,1,0000,Anu,Boys Hostel,B-1", "student,2,7,Bala,,C-3", "student,3,7,Cara,,",
                    "period," + TODAY + ",1,1,present", "period," + TODAY + ",1,2,absent",
                    "period," + TODAY + ",2,2,present", "period," + TODAY + ",2,3,present",
                    "period,3-02-2025,1,2,present",
                    "hostel," + TODAY + ",1,Present", "hostel,3-02-2025,2,Absent"));
            // Port 0 lets the server take a free port, which is read back from its bound address.
            URL = "http://127.0.0.1:" + SchoolServer.start(0, data).getAddress().getPort() + "/";
            System.setProperty("phppath.url", URL);
        } catch (IOException e) {
            // Rethrowing fails StandIn's initialisation; the JVM then reports NoClassDefFoundError
            // on later uses in the same run.
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Runs the main looper until the condition holds and no request is left, or fails after 10 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + 10000;
        do {
            // The sleep gives background threads time to run, and idle then runs main-thread work
            // they posted, such as onPostExecute.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
        } while (!condition.getAsBoolean() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
        // A final idle runs anything posted between the last check and the return.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
