/*
 * Robolectric test that builds each home activity and checks its action-bar title and both button
 * labels. It then clicks each button and reads the intent Robolectric recorded, to confirm which
 * report screen starts. T_homeActivity goes through the same helper, since it inherits Admin_hom's
 * buttons and click handler.
 */
package hari.app.siasapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static void assertOpensBothReports(Class<? extends AppCompatActivity> home, String title) {
        AppCompatActivity activity = Robolectric.buildActivity(home).setup().get();
        assertEquals(title, activity.getSupportActionBar().getTitle());
        Button all = activity.findViewById(R.id.btn_att_all);
        assertEquals("Attendance Report - All", all.getText().toString());
        all.performClick();
        assertEquals(att_report_all.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Button hostel = activity.findViewById(R.id.btn_att_hostel);
        assertEquals("Hostel Attendance Report", hostel.getText().toString());
        hostel.performClick();
        assertEquals(att_report_percentage_hostel.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adminAndTeacherHomesOpenBothReports() {
        assertOpensBothReports(Admin_hom.class, "Admin Home");
        assertOpensBothReports(T_homeActivity.class, "Teacher Home");
    }
}
