/*
 * Robolectric tests for the hostel attendance list att_report_percentage_hostel, run against the
 * local server that StandIn starts. This screen loads as soon as it opens, so open waits for the
 * list to have an adapter and for the progress dialog to close. A reload is detected when the list
 * gets a different adapter object than the one held before the action. rows builds each row
 * through the adapter and joins its four text fields, so assertions compare what a user reads.
 */
package hari.app.siasapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HostelReportTest {

    @Before
    public void pointAtStandIn() {
        // This is reset before each test because one test points it at a closed port; this screen
        // takes the property each time it opens.
        System.setProperty("phppath.url", StandIn.URL);
    }

    private att_report_percentage_hostel open() throws InterruptedException {
        att_report_percentage_hostel activity =
                Robolectric.buildActivity(att_report_percentage_hostel.class).setup().get();
        StandIn.await(() -> activity.ph_listview.getAdapter() != null && !activity.progress.isShowing());
        return activity;
    }

    private static void pick(att_report_percentage_hostel activity, int button, int year, int month, int day)
            throws InterruptedException {
        // Holding the old adapter makes the wait below end only after a new one replaces it, not
        // on the old list.
        ListAdapter before = activity.ph_listview.getAdapter();
        activity.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> activity.ph_listview.getAdapter() != before && !activity.progress.isShowing());
    }

    /** "name hostel room status" of each row, as the list shows it. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // With a null convertView, getView inflates a fresh row for each position, so no
            // on-screen layout is needed.
            View row = list.getAdapter().getView(i, null, list);
            out.append(i > 0 ? ", " : "");
            for (int id : new int[]{R.id.name, R.id.hostel, R.id.room, R.id.status}) {
                // The name comes first with no leading space; a missing hostel or status shows
                // "-", as in "Bala - C-3 -".
                out.append(id == R.id.name ? "" : " ").append(((TextView) row.findViewById(id)).getText());
            }
        }
        return out.toString();
    }

    /**
     * The no-data state: the list is hidden and disabled, yet holds one "Result not found" item,
     * and the progress dialog is closed.
     */
    private static void assertNoResult(att_report_percentage_hostel activity) {
        ListView list = activity.ph_listview;
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(list.isEnabled());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Result not found", list.getAdapter().getItem(0));
        assertFalse(activity.progress.isShowing());
    }

    @Test
    public void opensWithTodaysList() throws Exception {
        att_report_percentage_hostel activity = open();
        assertEquals("Hostel Attendance Report", activity.getSupportActionBar().getTitle());
        assertEquals(StandIn.TODAY, ((Button) activity.findViewById(R.id.btn_date)).getText().toString());
        assertEquals(StandIn.TODAY, ((Button) activity.findViewById(R.id.btn_dateto)).getText().toString());
        Spinner shifts = activity.findViewById(R.id.spn_hour);
        assertEquals(3, shifts.getCount());
        assertEquals("Choose Shift", shifts.getItemAtPosition(0));
        assertEquals("Evening", shifts.getItemAtPosition(2));
        assertEquals(View.VISIBLE, activity.ph_listview.getVisibility());
        // Today Anu is in Boys Hostel room B-1, marked Present. Bala has no hostel and no mark.
        // Cara has no room, so she is not listed.
        assertEquals("Anu Boys Hostel B-1 Present, Bala - C-3 -", rows(activity.ph_listview));
    }

    @Test
    public void shiftAndDatesReloadForTheFromDate() throws Exception {
        att_report_percentage_hostel activity = open();
        ListAdapter before = activity.ph_listview.getAdapter();
        ((Spinner) activity.findViewById(R.id.spn_hour)).setSelection(1);
        StandIn.await(() -> activity.ph_listview.getAdapter() != before && !activity.progress.isShowing());
        assertEquals("Anu Boys Hostel B-1 Present, Bala - C-3 -", rows(activity.ph_listview));

        // On 3-02-2025 only Bala is marked, as Absent, so Anu's status turns to "-".
        pick(activity, R.id.btn_date, 2025, 1, 3);
        assertEquals("3-02-2025", ((Button) activity.findViewById(R.id.btn_date)).getText().toString());
        assertEquals("Anu Boys Hostel B-1 -, Bala - C-3 Absent", rows(activity.ph_listview));

        // Changing the to-date reloads, but the rows stay those of 3-02-2025 because the request
        // carries only the from-date.
        pick(activity, R.id.btn_dateto, 2025, 1, 4);
        assertEquals("4-02-2025", ((Button) activity.findViewById(R.id.btn_dateto)).getText().toString());
        assertEquals("Anu Boys Hostel B-1 -, Bala - C-3 Absent", rows(activity.ph_listview));
    }

    @Test
    public void anEmptyAnswerOrAFailedRequestShowsResultNotFound() throws Exception {
        att_report_percentage_hostel activity = open();
        // 4-02-2025 has no hostel marks, so the server answers "[]" and the screen shows its
        // no-result state.
        pick(activity, R.id.btn_date, 2025, 1, 4);
        assertNoResult(activity);

        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket closes when the try ends, so the next opening's request goes to a port
            // nothing listens on.
            System.setProperty("phppath.url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
        assertNoResult(open());
    }

    @Test
    public void upArrowGoesBack() throws Exception {
        att_report_percentage_hostel activity = open();
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningTheScreenWhileLoadingClosesTheDialog() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("phppath.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            ActivityController<att_report_percentage_hostel> screen =
                    Robolectric.buildActivity(att_report_percentage_hostel.class).setup();
            // progress is read before recreate, so it is the dialog of the activity being
            // destroyed.
            ProgressDialog loading = screen.get().progress;
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(loading.isShowing());
            screen.recreate();
            assertFalse(loading.isShowing());
        }
        // Lets the request that was hanging end after the socket closed, so it does not run into
        // the next test.
        StandIn.await(() -> true);
    }
}
