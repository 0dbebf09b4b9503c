/*
 * Robolectric tests for the all-sections attendance screen att_report_all, run against the local
 * HTTP server that StandIn starts on its own data. Each test signs in through the logg_pref
 * preferences and opens the activity. StandIn.await then drains background requests and the main
 * looper before any view is read. chooseHour and grid pick an hour and lay out the RecyclerView so
 * its tiles exist as children, and tiles flattens those tiles to text. Some tests repoint the
 * static server address that att_report_all holds, and restore it in finally blocks because it
 * outlives one activity.
 */
package hari.app.siasapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AttReportAllTest {

    @Before
    public void signIn() {
        // This must be set before att_report_all first creates its phppath, which reads the
        // property only when constructed. Naming StandIn.URL also runs StandIn's static start-up.
        System.setProperty("phppath.url", StandIn.URL);
        // commit writes synchronously, unlike apply, so the activity sees the admin sign-in when
        // it reads the preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("logg_pref", 0).edit()
                .putString("u_id", "12").putString("u_type", "Admin").commit();
    }

    private att_report_all open() throws InterruptedException {
        att_report_all activity = Robolectric.buildActivity(att_report_all.class).setup().get();
        // A condition of true just waits until no background task is running or queued and the
        // main looper is idle.
        StandIn.await(() -> true);
        return activity;
    }

    private RecyclerView chooseHour(att_report_all activity, int hour) throws InterruptedException {
        ((Spinner) activity.findViewById(R.id.spn_hour)).setSelection(hour);
        return grid(activity);
    }

    /** Waits for the request to end, then lays the grid out. */
    private RecyclerView grid(att_report_all activity) throws InterruptedException {
        // The latest dialog is taken to be the loading dialog, and it closes once the request has
        // returned.
        StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // A fixed 800 by 1200 measure and layout makes the RecyclerView attach its tiles as
        // children for tiles() to read.
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 800, 1200);
        return grid;
    }

    /** "label count" of each tile. */
    private static String tiles(RecyclerView grid) {
        StringBuilder out = new StringBuilder();
        // getChildCount counts only attached tiles, so this reads what the last layout placed,
        // e.g. "10-A 1, 10-B 0".
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            out.append(i > 0 ? ", " : "").append(((TextView) tile.findViewById(R.id.label)).getText())
                    .append(' ').append(((TextView) tile.findViewById(R.id.count)).getText());
        }
        return out.toString();
    }

    @Test
    public void opensOnTodayAndAsksForAnHour() throws Exception {
        att_report_all activity = open();
        assertEquals("Attendance Report - All", activity.getSupportActionBar().getTitle());
        assertEquals(StandIn.TODAY, ((Button) activity.findViewById(R.id.btn_date)).getText().toString());
        Spinner hours = activity.findViewById(R.id.spn_hour);
        // Six entries: the prompt at position 0, then hours 1 to 5.
        assertEquals(6, hours.getCount());
        assertEquals("Choose Hour", hours.getItemAtPosition(0));
        assertEquals("5", hours.getItemAtPosition(5));
        // Opening with no hour chosen shows the prompt toast and keeps the grid hidden.
        assertTrue(ShadowToast.showedToast("Please Choose Hour"));
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
        assertFalse(ShadowToast.showedToast("Please connect to Network"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a second opening must show the network toast, which the earlier
        // check proved absent while a network existed.
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        assertTrue(ShadowToast.showedToast("Please connect to Network"));
    }

    @Test
    public void choosingAnHourShowsEachSectionsCount() throws Exception {
        att_report_all activity = open();
        // Today at hour 1, student 1 (section 0000) is present and student 2 (section 7) absent,
        // so 10-A counts 1 and 10-B counts 0.
        RecyclerView grid = chooseHour(activity, 1);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("10-A 1, 10-B 0", tiles(grid));
        // These two assertions fix which background colour each tile gets for this data.
        assertEquals(Color.parseColor("#fafafa"), ((ColorDrawable) grid.getChildAt(0).getBackground()).getColor());
        assertEquals(Color.parseColor("#F13838"), ((ColorDrawable) grid.getChildAt(1).getBackground()).getColor());
        ImageView icon = grid.getChildAt(0).findViewById(R.id.icon);
        assertEquals(R.drawable.graduation_cap, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // At hour 2, students 2 and 3 are present, both in section 7, so the tiles read 10-A 0 and
        // 10-B 2.
        assertEquals("10-A 0, 10-B 2", tiles(chooseHour(activity, 2)));
    }

    @Test
    public void confirmingADateReloadsForTheHourHeld() throws Exception {
        att_report_all activity = open();
        chooseHour(activity, 1);
        activity.findViewById(R.id.btn_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 1 is February and the button shows "3-02-2025".
        // At the held hour 1, only student 2 is present on that date, giving 10-B 1.
        picker.updateDate(2025, 1, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("10-A 0, 10-B 1", tiles(grid(activity)));
        assertEquals("3-02-2025", ((Button) activity.findViewById(R.id.btn_date)).getText().toString());
    }

    @Test
    public void onlyTile0000AnswersATap() throws Exception {
        RecyclerView grid = chooseHour(open(), 1);
        // Comparing toast counts shows that tapping the section 7 tile toasts nothing, while the
        // section 0000 tile toasts.
        int toasts = ShadowToast.shownToastCount();
        grid.getChildAt(1).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        grid.getChildAt(0).performClick();
        assertEquals("0000 is clicked", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the screen as a user of that type, leaves it by back or the up arrow, and says where to. */
    private static String leaveAs(String type, boolean upArrow, boolean finishes) throws InterruptedException {
        // Only u_type is rewritten; the u_id written by signIn stays.
        RuntimeEnvironment.getApplication().getSharedPreferences("logg_pref", 0).edit()
                .putString("u_type", type).commit();
        att_report_all activity = Robolectric.buildActivity(att_report_all.class).setup().get();
        if (upArrow) {
            assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        } else {
            activity.onBackPressed();
        }
        // finishes gives the expected closing state; the helper returns null when no activity was
        // started.
        assertEquals(finishes, activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void backAndUpLeadHomeByUserType() throws Exception {
        // Admin goes to Admin_hom and Teacher to T_homeActivity, both finishing; Student neither
        // finishes nor starts anything.
        assertEquals(Admin_hom.class.getName(), leaveAs("Admin", false, true));
        assertEquals(T_homeActivity.class.getName(), leaveAs("Teacher", true, true));
        assertNull(leaveAs("Student", false, false));
    }

    /** The server address that att_report_all holds from its first use. */
    private static phppath path() throws ReflectiveOperationException {
        // path is read as a static field (get(null)), so setting its url affects every
        // att_report_all until it is reset.
        Field field = att_report_all.class.getDeclaredField("path");
        field.setAccessible(true);
        return (phppath) field.get(null);
    }

    @Test
    public void aFailedRequestHidesTheOldGrid() throws Exception {
        att_report_all activity = open();
        int closedPort;
        // Opening and then closing a socket on port 0 yields a port number that nothing listens on
        // once the try ends, so requests to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            chooseHour(activity, 1);
            path().url = "http://127.0.0.1:" + closedPort + "/";
            // A refused request hides the grid left by hour 1 and shows the failure toast.
            assertEquals(View.GONE, chooseHour(activity, 2).getVisibility());
            assertTrue(ShadowToast.showedToast("Could not load the report, please try again"));
            path().url = StandIn.URL;
            assertEquals(View.VISIBLE, chooseHour(activity, 1).getVisibility());
            // An address under missing/ gets the server's 404 reply, which must also hide the
            // grid.
            path().url = StandIn.URL + "missing/";
            assertEquals(View.GONE, chooseHour(activity, 3).getVisibility());
        } finally {
            // Restoring in finally keeps a failed assertion from leaving later tests pointed at a
            // dead address.
            path().url = StandIn.URL;
        }
    }

    @Test
    public void turningTheScreenWhileLoadingClosesTheDialog() throws Exception {
        // This socket stays bound but never answers, so the request hangs and the loading dialog
        // stays up.
        try (ServerSocket silent = new ServerSocket(0)) {
            path().url = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            ActivityController<att_report_all> screen = Robolectric.buildActivity(att_report_all.class).setup();
            ((Spinner) screen.get().findViewById(R.id.spn_hour)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // recreate destroys the activity in the middle of its request; its dialog must then be
            // closed.
            screen.recreate();
            assertFalse(loading.isShowing());
        } finally {
            path().url = StandIn.URL;
        }
        // Once the socket closes, the hanging request ends; waiting here lets that task finish
        // before the next test.
        StandIn.await(() -> true);
    }
}
