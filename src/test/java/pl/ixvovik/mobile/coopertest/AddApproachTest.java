/*
 * Robolectric tests of AddApproachActivity, the screen for entering an approach by hand. They
 * check that the save option is enabled only while the distance field holds a number. Saving must
 * store the distance, the picked date and time, the finished flag and one coordinate from a recent
 * GPS fix, and the place name arrives after the background weather request. The tests also check
 * that a typed distance survives a rotation and that a fix older than half an hour is not stored.
 */
package pl.ixvovik.mobile.coopertest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

import pl.ixvovik.mobile.coopertest.activities.AddApproachActivity;
import pl.ixvovik.mobile.coopertest.dao.Approach;

public class AddApproachTest extends AppTestBase {

    private AddApproachActivity activity;

    /** A fix in Krakow, the given age old: the app checks its age against the real clock. */
    private void gpsFix(long age) {
        // Changes only the latitude; fix keeps the same longitude, so this fix is taken at a
        // different place from the default one.
        latitude = 50.06;
        fix(System.currentTimeMillis() - age);
    }

    private AlertDialog touch(int id) {
        // An ACTION_DOWN touch is what opens the picker dialog on these inputs. The dialog is then
        // taken as the latest one shown.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void saveIsEnabledWithADistanceAndStoresAFinishedApproachAtThePickedTime() throws Exception {
        gpsFix(60000L);
        activity = start(AddApproachActivity.class, new Intent());
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        EditText distance = (EditText) activity.findViewById(R.id.distanceInput);
        // Option 0 is the save option, disabled at first because the distance field is empty.
        assertFalse(menu.getItem(0).isEnabled());
        distance.setText("2750");
        assertTrue(menu.getItem(0).isEnabled());
        distance.setText("");
        assertFalse(menu.getItem(0).isEnabled());
        // A lone dot is not a number, so the save click that follows must not finish the activity.
        distance.setText(".");
        shadowOf(activity).clickMenuItem(R.id.add_approach_option);
        assertFalse(activity.isFinishing());
        distance.setText("2750");

        AlertDialog dateDialog = touch(R.id.date_input);
        ((DatePicker) dateDialog.findViewById(R.id.date_picker)).updateDate(2026, Calendar.MARCH, 5);
        dateDialog.findViewById(R.id.date_time_set).performClick();
        AlertDialog timeDialog = touch(R.id.time_input);
        TimePicker timePicker = (TimePicker) timeDialog.findViewById(R.id.time_picker);
        timePicker.setCurrentHour(14);
        timePicker.setCurrentMinute(30);
        timeDialog.findViewById(R.id.date_time_set).performClick();
        // The fields show the date as day.month.year and the time as hours:minutes.
        assertEquals("05.03.2026", ((EditText) activity.findViewById(R.id.date_input)).getText().toString());
        assertEquals("14:30", ((EditText) activity.findViewById(R.id.time_input)).getText().toString());
        ((CheckBox) activity.findViewById(R.id.add_approach_checkbox)).setChecked(true);

        shadowOf(activity).clickMenuItem(R.id.add_approach_option);

        assertTrue(activity.isFinishing());
        // The saved approach is read back from the app's session as the first row of the table.
        Approach approach = session().getApproachDao().loadAll().get(0);
        assertEquals(2750f, approach.getDistance(), 0f);
        assertTrue(approach.getIsFinished());
        GregorianCalendar picked = new GregorianCalendar();
        picked.setTime(approach.getStartDate());
        assertEquals(2026, picked.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, picked.get(Calendar.MONTH));
        assertEquals(5, picked.get(Calendar.DAY_OF_MONTH));
        assertEquals(14, picked.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, picked.get(Calendar.MINUTE));
        assertEquals(1, approach.getCoordinateList().size());
        // The single coordinate carries the approach's start time, not the time of the GPS fix,
        // which was one minute before now.
        assertEquals(approach.getStartDate(), approach.getCoordinateList().get(0).getDate());
        // The place name is filled in by a background weather request, so it is only checked after
        // that task has reported back.
        awaitBackgroundTasks();
        assertEquals("Krak\u00f3w", approach.getLocationName());
    }

    @Test
    public void aDistanceRestoredAfterRotationKeepsSaveEnabled() {
        ActivityController<AddApproachActivity> controller = Robolectric.buildActivity(AddApproachActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.distanceInput)).setText("3000");
        // recreate destroys and rebuilds the activity as a rotation does; idle then runs whatever
        // the rebuild posted to the main looper before the check.
        controller.recreate();
        idle();
        assertTrue(controller.get().findViewById(R.id.add_approach_option).isEnabled());
    }

    @Test
    public void aFixOlderThanHalfAnHourGivesNoCoordinate() {
        // 31 minutes is one minute past the half-hour limit, so the approach is saved with no
        // coordinate.
        gpsFix(31 * 60000L);
        activity = start(AddApproachActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.distanceInput)).setText("3000");
        ((CheckBox) activity.findViewById(R.id.add_approach_checkbox)).setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.add_approach_option);
        assertTrue(session().getApproachDao().loadAll().get(0).getCoordinateList().isEmpty());
    }
}
