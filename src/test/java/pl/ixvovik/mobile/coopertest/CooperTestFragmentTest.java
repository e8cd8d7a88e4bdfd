/*
 * Drives the Cooper test screen that DrawerActivity opens on, with location fixes and run time
 * supplied through the base class helpers. The tests follow the start button through its states:
 * disabled until a fix, then start, then cancel while a run is on. They cover a delayed start, a
 * three-toggle cancel dialog, and the back key and drawer both leading into that dialog. Completed
 * runs are checked through the stored Approach rows and the activity they start.
 */
package pl.ixvovik.mobile.coopertest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;
import java.util.List;

import pl.ixvovik.mobile.coopertest.activities.DrawerActivity;
import pl.ixvovik.mobile.coopertest.activities.TrainingsListActivity;
import pl.ixvovik.mobile.coopertest.activities.fragments.CooperTestFragment;
import pl.ixvovik.mobile.coopertest.dao.Approach;

public class CooperTestFragmentTest extends AppTestBase {

    private DrawerActivity activity;

    /**
     * Every test begins on a freshly started DrawerActivity whose first screen is the Cooper test.
     */
    @Before
    public void openTheTest() {
        activity = start(DrawerActivity.class, new Intent());
    }

    /**
     * Sends one location fix stamped with the shadow clock's current time, through the base class
     * overload.
     */
    private void fix() {
        fix(ShadowSystem.currentTimeMillis());
    }

    /**
     * The cast is unchecked, so a wrong view type fails with ClassCastException at the caller's
     * assignment rather than here.
     */
    private <T> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private ToggleButton toggle(Dialog dialog, int id) {
        return (ToggleButton) dialog.findViewById(id);
    }

    @Test
    public void gpsFixEnablesStartAndATwelveMinuteRunIsSavedAndOpensTheResults() throws Exception {
        Button startButton = view(R.id.start_approach_button);
        assertFalse(startButton.isEnabled());
        assertEquals(activity.getString(R.string.gps_disabled_label), text(R.id.GPS_status_label));

        // A single fix flips both the button and the status label to their enabled states.
        fix();
        assertTrue(startButton.isEnabled());
        assertEquals(activity.getString(R.string.gps_enabled_label), text(R.id.GPS_status_label));

        startButton.performClick();
        assertEquals(activity.getString(R.string.cancel_approach_button), startButton.getText().toString());
        // After 60 seconds the timer shows 1:00 and about 210 metres, with either decimal
        // separator accepted.
        run(60);
        assertEquals("1:00", text(R.id.time_label));
        assertTrue(text(R.id.distance_label).matches("0[.,]21 km"));
        // 660 more seconds make 720, twelve minutes; one extra second is advanced before the saved
        // row is read.
        run(660);
        advance(Duration.ofSeconds(1));

        List<Approach> approaches = session().getApproachDao().loadAll();
        assertEquals(1, approaches.size());
        Approach approach = approaches.get(0);
        assertTrue(approach.getIsFinished());
        double[] lat = approach.getLatitudeArray();
        // Recomputes the track length from consecutive stored latitudes at a fixed longitude of
        // 21.0122, which the test assumes every fix used; the stored distance must match within 1
        // metre and more than 300 points are required.
        float[] segment = new float[1];
        double track = 0;
        for (int i = 1; i < lat.length; i++) {
            Location.distanceBetween(lat[i - 1], 21.0122, lat[i], 21.0122, segment);
            track += segment[0];
        }
        assertTrue(lat.length > 300);
        assertEquals(track, approach.getDistance(), 1);
        assertEquals(activity.getString(R.string.start_approach_button), startButton.getText().toString());

        // The finished run opens TrainingsListActivity with the new row's id; awaitBackgroundTasks
        // runs before the location name check because that name is expected to be set by
        // background work.
        Intent results = nextStartedActivity();
        assertEquals(TrainingsListActivity.class.getName(), results.getComponent().getClassName());
        assertEquals((long) approach.getId(), results.getLongExtra("id", -1));
        awaitBackgroundTasks();
        assertNotNull(approach.getLocationName());
    }

    @Test
    public void delayedStartCountsDownFromTenAndStarts() {
        fix();
        // The delayed start shows 10 and disables itself; 4.5 s later the label reads 6 and the
        // run has not begun, and after 10.5 s in all it reads 0 and the button has turned into
        // cancel.
        activity.findViewById(R.id.delayd_start_button).performClick();
        idle();
        assertEquals("10", text(R.id.timer_button_label));
        assertFalse(activity.findViewById(R.id.delayd_start_button).isEnabled());
        advance(Duration.ofMillis(4500));
        assertEquals("6", text(R.id.timer_button_label));
        assertEquals(activity.getString(R.string.start_approach_button), text(R.id.start_approach_button));
        advance(Duration.ofSeconds(6));
        assertEquals("0", text(R.id.timer_button_label));
        assertEquals(activity.getString(R.string.cancel_approach_button), text(R.id.start_approach_button));
    }

    @Test
    public void cancelDialogTogglesOnlyInOrderAndTheThirdStopsTheRunUnfinished() {
        fix();
        activity.findViewById(R.id.start_approach_button).performClick();
        run(10);

        // Pressing the button during a run opens the cancel dialog instead of stopping; the exit
        // button only closes it.
        activity.findViewById(R.id.start_approach_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.exit_dialog_button).performClick();
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.start_approach_button).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Toggles stay checked only in the order 1, 2, 3: 3 and 2 pressed first remain unchecked,
        // 1 then 2 are accepted, and nothing is saved until 3 completes the sequence.
        toggle(dialog, R.id.number_button_3).performClick();
        assertFalse(toggle(dialog, R.id.number_button_3).isChecked());
        toggle(dialog, R.id.number_button_2).performClick();
        assertFalse(toggle(dialog, R.id.number_button_2).isChecked());
        toggle(dialog, R.id.number_button_1).performClick();
        toggle(dialog, R.id.number_button_2).performClick();
        assertTrue(toggle(dialog, R.id.number_button_2).isChecked());
        assertEquals(0, session().getApproachDao().count());
        toggle(dialog, R.id.number_button_3).performClick();

        assertFalse(dialog.isShowing());
        // Ten seconds of running give about 35 metres, saved as unfinished, and no results
        // activity is started.
        Approach approach = session().getApproachDao().loadAll().get(0);
        assertFalse(approach.getIsFinished());
        assertEquals(35f, approach.getDistance(), 1f);
        assertNull(nextStartedActivity());
        assertEquals(activity.getString(R.string.start_approach_button), text(R.id.start_approach_button));
    }

    @Test
    public void aRunCancelledBeforeAnyFixIsNotSaved() {
        // Reports the GPS provider as available to the first registered location listener without
        // any location, so the run started and cancelled here has no fix and leaves no row.
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).getLocationUpdateListeners().get(0)
                .onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null);
        activity.findViewById(R.id.start_approach_button).performClick();
        advance(Duration.ofSeconds(10));

        activity.findViewById(R.id.start_approach_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Presses all three toggles in the accepted order, which closes the dialog at once.
        for (int id : new int[] {R.id.number_button_1, R.id.number_button_2, R.id.number_button_3})
            toggle(dialog, id).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, session().getApproachDao().count());
        assertEquals(activity.getString(R.string.start_approach_button), text(R.id.start_approach_button));
    }

    @Test
    public void backAndTheDrawerDuringARunOpenTheCancelDialog() {
        fix();
        activity.findViewById(R.id.start_approach_button).performClick();

        // Back during a run shows a dialog and leaves the activity running.
        activity.onBackPressed();
        Dialog back = ShadowDialog.getLatestDialog();
        assertNotNull(back);
        assertTrue(back.isShowing());
        assertFalse(activity.isFinishing());
        back.dismiss();

        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        // Choosing drawer entry 1 during a run shows a second dialog, keeps the drawer's checked
        // position at 0 and leaves the Cooper test fragment and its title in place.
        shadowOf(drawer).performItemClick(1);
        idle();
        Dialog navigation = ShadowDialog.getLatestDialog();
        assertTrue(navigation != back && navigation.isShowing());
        assertEquals(0, drawer.getCheckedItemPosition());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof CooperTestFragment);
        assertEquals(activity.getString(R.string.title_test), ((TextView) activity.getSupportActionBar()
                .getCustomView().findViewById(R.id.title_view_label)).getText().toString());
    }
}
