/*
 * Runs TrainingActivity for a beginner on a named training, measured against a stored 2400 m
 * approach. It checks the stage display, touch preview of other stages, pace text and colour,
 * pause and resume, skipping stages with the next button, and the finished state. Run time and
 * fixes come from the base class helpers and the shadow clock, so every check is read after an
 * explicit advance.
 */
package pl.ixvovik.mobile.coopertest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;

import pl.ixvovik.mobile.coopertest.activities.TrainingActivity;
import pl.ixvovik.mobile.coopertest.dao.Approach;

public class TrainingActivityTest extends AppTestBase {

    private TrainingActivity activity;

    @Before
    public void openTraining2ForABeginner() {
        open("TRAINING2");
    }

    /**
     * Stores level 0 with apply before the activity starts, so the activity sees it. It then
     * inserts the 2400 m reference approach and passes its assigned id and the training name as
     * extras.
     */
    private void open(String training) {
        app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE).edit().putInt("USER_LEVEL", 0).apply();
        Approach approach = new Approach(null, 2400f, new Date(), null, null, null, true);
        session().getApproachDao().insert(approach);
        activity = start(TrainingActivity.class, new Intent(app(), TrainingActivity.class)
                .putExtra("training", training).putExtra("approach_id", approach.getId()));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Returns the stage progress bar at the given position; one bar is laid out per stage.
     */
    private ProgressBar bar(int index) {
        return (ProgressBar) ((LinearLayout) activity.findViewById(R.id.progress_bars_layout)).getChildAt(index);
    }

    @Test
    public void stagesRunWithPacePauseNextStageAndStop() {
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.progress_bars_layout)).getChildCount());
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.pointer_layout)).getChildCount());
        // The first stage lasts 10 minutes at a recommended 7:41 to 8:04 per km; 8:04 is 484 s, 5%
        // above 461 s.
        assertEquals("10:00 min", text(R.id.stage_duration_value));
        assertEquals("7:41", text(R.id.recommended_pace_from_value));
        assertEquals("8:04", text(R.id.recommended_pace_to_value));
        // Holding a finger on bar 2 previews that stage's 5 minutes, and lifting it restores the
        // current stage.
        bar(2).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("5:00 min", text(R.id.stage_duration_value));
        bar(2).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("10:00 min", text(R.id.stage_duration_value));

        // Before starting, the pause button reads as start, and its first click begins the run.
        assertEquals(activity.getString(R.string.start_training_button), text(R.id.pause_training_button));
        click(R.id.pause_training_button);
        assertEquals(activity.getString(R.string.pause_training_button), text(R.id.pause_training_button));
        // Before any fix arrives the pace shows - in black.
        assertEquals("-", text(R.id.pace_value));
        assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.pace_value)).getCurrentTextColor());
        run(4);
        advance(Duration.ofSeconds(1));
        // After a few seconds the pace reads 4:xx with the down arrow, well under the 7:41 to 8:04
        // range, and is coloured red.
        assertTrue(text(R.id.pace_value).matches("4:\\d\\d " + activity.getString(R.string.arrow_down)));
        advance(Duration.ofSeconds(1));
        run(54);
        assertEquals("1:00", text(R.id.time_value));
        assertTrue(text(R.id.pace_value).matches("4:\\d\\d " + activity.getString(R.string.arrow_down)));
        assertEquals(activity.getResources().getColor(R.color.custom_red),
                ((TextView) activity.findViewById(R.id.pace_value)).getCurrentTextColor());
        // One minute of a 600 s stage puts the bar at 10.
        assertEquals(10, bar(0).getProgress());

        click(R.id.pause_training_button);
        assertEquals(activity.getString(R.string.start_training_button), text(R.id.pause_training_button));
        // While paused, 30 s pass without the timer moving past 1:00.
        advance(Duration.ofSeconds(30));
        assertEquals("1:00", text(R.id.time_value));
        click(R.id.pause_training_button);
        run(2);
        advance(Duration.ofSeconds(1));
        // Shortly after resuming, the pace reads - again.
        assertEquals("-", text(R.id.pace_value));
        advance(Duration.ofSeconds(1));
        run(56);
        assertTrue(text(R.id.time_value).startsWith("2:0"));
        // Two running minutes put the first bar at 20, with paused time excluded.
        assertEquals(20, bar(0).getProgress());

        // Skipping fills the skipped bar to 100; on the last stage the button reads stop.
        click(R.id.next_stage_button);
        assertEquals(100, bar(0).getProgress());
        assertEquals("20:00 min", text(R.id.stage_duration_value));
        click(R.id.next_stage_button);
        assertEquals("5:00 min", text(R.id.stage_duration_value));
        assertEquals(activity.getString(R.string.stop_training_button), text(R.id.next_stage_button));
        // 301 s outlasts the final 300 s stage without any button press. Afterwards no main looper
        // task remains scheduled, the buttons are hidden and the finished label shows.
        advance(Duration.ofSeconds(301));

        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        assertEquals(View.GONE, activity.findViewById(R.id.buttos_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.training_finished_label).getVisibility());
        assertEquals(100, bar(2).getProgress());
    }

    @Test
    public void intervalsReachTheirLastStageThroughRepeatedStages() {
        open("TRAINING3");
        LinearLayout bars = (LinearLayout) activity.findViewById(R.id.progress_bars_layout);
        // TRAINING3 has twelve stages: eleven skips after starting reach the last, and the twelfth
        // click, labelled stop, finishes with every bar full.
        assertEquals(12, bars.getChildCount());
        click(R.id.pause_training_button);
        for (int i = 0; i < 11; i++)
            click(R.id.next_stage_button);
        assertEquals(activity.getString(R.string.stop_training_button), text(R.id.next_stage_button));
        click(R.id.next_stage_button);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.training_finished_label).getVisibility());
        for (int i = 0; i < 12; i++)
            assertEquals(100, bar(i).getProgress());
    }

    @Test
    public void backDuringARunAsksThroughTheCancelDialog() {
        // Back during a started training shows the cancel dialog and keeps the activity open.
        click(R.id.pause_training_button);
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
