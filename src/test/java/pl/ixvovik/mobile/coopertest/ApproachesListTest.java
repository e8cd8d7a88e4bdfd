/*
 * Checks the approaches list reached through the drawer's second entry. Rows come from approaches
 * inserted straight into the DAO, ordered newest first and styled by finished state and by being
 * the longest. Row clicks, the add option and long-press deletion are checked by the activities
 * they start or by the rows left stored. Each test fills the database before calling openList, so
 * the rows exist by the time the section is shown.
 */
package pl.ixvovik.mobile.coopertest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import pl.ixvovik.mobile.coopertest.activities.AddApproachActivity;
import pl.ixvovik.mobile.coopertest.activities.DrawerActivity;
import pl.ixvovik.mobile.coopertest.activities.TrainingsListActivity;
import pl.ixvovik.mobile.coopertest.dao.Approach;

public class ApproachesListTest extends AppTestBase {

    private DrawerActivity activity;

    /**
     * Starts DrawerActivity, picks drawer position 1 and lets queued work run with idle before
     * reading the list; populateItems lays out the rows so getChildAt has row views to return.
     */
    private ListView openList() {
        activity = start(DrawerActivity.class, new Intent());
        shadowOf((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(1);
        idle();
        ListView list = (ListView) activity.findViewById(R.id.approaches_list);
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * Inserts an approach with a null id so the DAO assigns one, which the tests later compare
     * through getId; the date is milliseconds since the epoch and only its order matters here.
     */
    private static Approach save(float distance, long date, boolean finished) {
        Approach approach = new Approach(null, distance, new Date(date), null, null, null, finished);
        session().getApproachDao().insert(approach);
        return approach;
    }

    /**
     * Reads the colour of a row's left stripe; the cast assumes the stripe background is a
     * ColorDrawable and throws ClassCastException otherwise.
     */
    private static int lineColour(View row) {
        return ((ColorDrawable) row.findViewById(R.id.approach_left_line).getBackground()).getColor();
    }

    @Test
    public void approachesAreListedNewestFirstWithTheCupOnTheLongest() {
        Approach old = save(2000f, 1000000L, true);
        Approach longest = save(2600f, 3000000L, true);
        Approach unfinished = save(1500f, 2000000L, false);

        ListView list = openList();

        // Start dates 3000000, 2000000 and 1000000 give the order longest, unfinished, old,
        // independent of insertion order.
        assertEquals(longest.getId(), ((Approach) list.getItemAtPosition(0)).getId());
        assertEquals(unfinished.getId(), ((Approach) list.getItemAtPosition(1)).getId());
        assertEquals(old.getId(), ((Approach) list.getItemAtPosition(2)).getId());
        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.approach_distance_label);
        TextView second = (TextView) list.getChildAt(1).findViewById(R.id.approach_distance_label);
        // Only the first row, the longest run, carries a left compound drawable; the second row
        // has none.
        assertNotNull(first.getCompoundDrawables()[0]);
        assertNull(second.getCompoundDrawables()[0]);
        // The first distance label is larger in the ratio 32:22, within one pixel: a second size
        // of 22 means a first size of 32.
        assertEquals(first.getTextSize() * 22, second.getTextSize() * 32, 1f);
        // Finished rows get the green stripe, the unfinished one the red stripe.
        assertEquals(activity.getResources().getColor(R.color.custom_green), lineColour(list.getChildAt(0)));
        assertEquals(activity.getResources().getColor(R.color.custom_red), lineColour(list.getChildAt(1)));
        assertEquals(View.GONE, activity.findViewById(R.id.any_approaches_label).getVisibility());
        assertEquals(activity.getString(R.string.title_approaches), ((TextView) activity.getSupportActionBar()
                .getCustomView().findViewById(R.id.title_view_label)).getText().toString());

        // Clicking the unfinished row starts nothing; the finished one opens TrainingsListActivity
        // with its id under the long extra "id", where -1 would mean the extra is missing.
        shadowOf(list).performItemClick(1);
        assertNull(nextStartedActivity());
        shadowOf(list).performItemClick(0);
        Intent results = nextStartedActivity();
        assertEquals(TrainingsListActivity.class.getName(), results.getComponent().getClassName());
        assertEquals((long) longest.getId(), results.getLongExtra("id", -1));

        shadowOf(activity).clickMenuItem(R.id.add_approach_option);
        assertEquals(AddApproachActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressDeletesAfterTheQuestionAndTheEmptyLabelShows() {
        save(2000f, 1000000L, true);
        ListView list = openList();

        // Calls the long-click listener directly; the first dialog is answered negatively and
        // leaves the single row stored.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, session().getApproachDao().count());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        question = ShadowAlertDialog.getLatestAlertDialog();
        // The positive answer removes the row; idle lets the list refresh before the adapter count
        // and the empty label are checked.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, session().getApproachDao().count());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.any_approaches_label).getVisibility());
    }
}
