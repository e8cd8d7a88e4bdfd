/*
 * Robolectric tests of the screen for one saved run. Each test stores a 2400 m run, opens
 * TrainingsListActivity with that run's id, and then drives its widgets. The helpers read views
 * from whatever open() last started, so open() must come first. The tests cover the rate
 * recomputed from the sex, age and sportsman controls and kept across reopening, the trainings tab
 * with and without USER_LEVEL, and sharing.
 */
package pl.ixvovik.mobile.coopertest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;

import java.util.Date;

import pl.ixvovik.mobile.coopertest.activities.DrawerActivity;
import pl.ixvovik.mobile.coopertest.activities.TrainingActivity;
import pl.ixvovik.mobile.coopertest.activities.TrainingsListActivity;
import pl.ixvovik.mobile.coopertest.adapters.TrainingDaysArrayAdapter;
import pl.ixvovik.mobile.coopertest.dao.Approach;
import pl.ixvovik.mobile.coopertest.models.Level;
import pl.ixvovik.mobile.coopertest.models.TrainingDay;

public class TrainingsListTest extends AppTestBase {

    private TrainingsListActivity activity;
    private Approach approach;

    /**
     * Inserts the run only on the first call, so a second open() in the same test shows the same
     * run. Every call replaces activity, so the helpers then see the newest screen.
     */
    private TrainingsListActivity open() {
        if (approach == null) {
            // 2400f is what later appears as "2.40 km" in the run row and as distance 2.4 in the
            // shared properties.
            approach = new Approach(null, 2400f, new Date(), null, null, null, true);
            session().getApproachDao().insert(approach);
        }
        activity = start(TrainingsListActivity.class,
                new Intent(app(), TrainingsListActivity.class).putExtra("id", approach.getId()));
        return activity;
    }

    /**
     * Private preferences named after the package. The third test writes USER_LEVEL here before
     * open(), and the list then shows.
     */
    private SharedPreferences prefs() {
        return app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Reads from the current activity field, so it throws a NullPointerException before the first
     * open().
     */
    private String rate() {
        return ((TextView) activity.findViewById(R.id.rate_label)).getText().toString();
    }

    private Switch toggle(int id) {
        return (Switch) activity.findViewById(id);
    }

    /**
     * Unchecking the sex switch changes the rate, so it starts checked. The rate then goes
     * rate_very_good, rate_good at progress 17, rate_very_good at 42, and rate_very_bad with both
     * switches on.
     */
    @Test
    public void theRateFollowsAgeSexAndSportsmanWhichAreKept() {
        open();
        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.training_layout);
        assertEquals("2.40 km", ((TextView) layout.getChildAt(0).findViewById(R.id.approach_distance_label)).getText().toString());
        assertEquals("20", ((TextView) activity.findViewById(R.id.user_age_label)).getText().toString());
        assertEquals(activity.getString(R.string.rate_bad), rate());

        toggle(R.id.sex_switch).setChecked(false);
        assertEquals(activity.getString(R.string.rate_very_good), rate());
        ((SeekBar) activity.findViewById(R.id.age_seekBar)).setProgress(17);
        assertEquals(activity.getString(R.string.rate_good), rate());
        ((SeekBar) activity.findViewById(R.id.age_seekBar)).setProgress(42);
        assertEquals("50+", ((TextView) activity.findViewById(R.id.user_age_label)).getText().toString());
        assertEquals(activity.getString(R.string.rate_very_good), rate());
        toggle(R.id.sex_switch).setChecked(true);
        toggle(R.id.sportsman_switch).setChecked(true);
        // Turning the sportsman switch on hides the whole age row.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.user_age_layout).getVisibility());
        assertEquals(activity.getString(R.string.rate_very_bad), rate());

        // A new activity for the same run gets back progress 42, both switches on and
        // rate_very_bad instead of the first screen's 20 and rate_bad, so all three settings were
        // stored.
        open();
        assertEquals(42, ((SeekBar) activity.findViewById(R.id.age_seekBar)).getProgress());
        assertTrue(toggle(R.id.sportsman_switch).isChecked());
        assertTrue(toggle(R.id.sex_switch).isChecked());
        assertEquals(activity.getString(R.string.rate_very_bad), rate());
    }

    /**
     * No USER_LEVEL is written here, so the hint shows and the list is GONE, not just invisible.
     */
    @Test
    public void withoutALevelTheTrainingsTabAsksForOne() {
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.set_level_first_hint).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.trainings_list).getVisibility());
    }

    @Test
    public void theWeekShowsTodayExpandedAndTheTrainingOpensTrainingAndItsLink() {
        prefs().edit().putInt("USER_LEVEL", 0).apply();
        open();
        ListView list = (ListView) activity.findViewById(R.id.trainings_list);
        TrainingDaysArrayAdapter adapter = (TrainingDaysArrayAdapter) list.getAdapter();
        TrainingDay today = TrainingDay.getCurrentTrainingDay();
        // Today starts expanded only when it has a training unit; otherwise nothing is.
        assertEquals(today.getTrainingUnit() != null ? today : null, adapter.getExpandedDay());

        // A day other than today, so the click expands it instead of collapsing an expanded today.
        // The calls below need this day to have a training unit.
        TrainingDay other = today == TrainingDay.TUESDAY ? TrainingDay.THURSDAY : TrainingDay.TUESDAY;
        list.performItemClick(null, other.getIndex(), 0);
        assertEquals(other, adapter.getExpandedDay());
        View row = adapter.getView(other.getIndex(), null, list);
        assertEquals(other.getTrainingUnit().getName(Level.BEGINNER),
                ((TextView) row.findViewById(R.id.training_name_label)).getText().toString());
        assertEquals(other.getTrainingUnit().getDescription(Level.BEGINNER),
                ((TextView) row.findViewById(R.id.training_description_label)).getText().toString());

        row.findViewById(R.id.train_button).performClick();
        Intent train = nextStartedActivity();
        assertEquals(TrainingActivity.class.getName(), train.getComponent().getClassName());
        assertEquals(other.getTrainingUnit().name(), train.getStringExtra("training"));
        // -1 is only the fallback for an absent extra, so a match proves the run id was passed on.
        assertEquals((long) approach.getId(), train.getLongExtra("approach_id", -1));

        row.findViewById(R.id.read_more_button).performClick();
        Intent readMore = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, readMore.getAction());
        assertEquals(Uri.parse(other.getTrainingUnit().getLink(Level.BEGINNER)), readMore.getData());

        // Clicking the expanded day again collapses it.
        list.performItemClick(null, other.getIndex(), 0);
        assertEquals(null, adapter.getExpandedDay());
    }

    @Test
    public void shareOpensFacebooksDialogWithTheRun() {
        start(DrawerActivity.class, new Intent());
        open();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The share is started for a result, so it is read from that queue, not with
        // nextStartedActivity().
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
        assertEquals("share_open_graph", share.getStringExtra("com.facebook.platform.protocol.PROTOCOL_ACTION"));
        String properties = share.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")
                .getBundle("params").getString("action_properties");
        // 2.4 is the 2400f distance in kilometres inside the Open Graph properties JSON.
        assertTrue(properties.contains("\"distance:value\":2.4"));
    }
}
