/*
 * Hosts EventFragment in a bare Activity with an event key as its argument. It checks the event's
 * name, distance, icon and training list, where favourites come first and a second click on an
 * expanded row collapses it.
 */
package pl.ixvovik.mobile.coopertest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import pl.ixvovik.mobile.coopertest.activities.fragments.EventFragment;
import pl.ixvovik.mobile.coopertest.adapters.TrainingsArrayAdapter;
import pl.ixvovik.mobile.coopertest.models.TrainingUnit;

public class EventFragmentTest extends AppTestBase {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theEventShowsItsDetailsAndTrainingsWithFavouritesFirst() {
        // Toggles TRAINING3's favourite flag before the fragment builds its adapter, so that
        // training is expected at position 0, ahead of TRAINING1.
        TrainingUnit.TRAINING3.toggleFavorite();
        Activity host = start(Activity.class, new Intent());
        EventFragment fragment = new EventFragment();
        Bundle arguments = new Bundle();
        arguments.putString("event", "WARSAW_RUN");
        fragment.setArguments(arguments);
        // commitNow adds the fragment synchronously, so getView is available on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View view = fragment.getView();

        assertEquals(host.getString(R.string.WARSAW_RUN_event_name), text(view, R.id.event_name_label));
        assertEquals("2015.10.04", text(view, R.id.event_date_label));
        assertEquals(host.getString(R.string.event_distance_label) + " 10 km", text(view, R.id.event_distance_label));
        assertNotNull(((ImageView) view.findViewById(R.id.event_icon)).getDrawable());

        ListView list = (ListView) view.findViewById(R.id.event_trainings_list);
        TrainingsArrayAdapter adapter = (TrainingsArrayAdapter) list.getAdapter();
        assertEquals(TrainingUnit.TRAINING3, adapter.getItem(0));
        assertEquals(TrainingUnit.TRAINING1, adapter.getItem(1));
        // Position 2 is not checked here; TRAINING4 is expected at position 3.
        assertEquals(TrainingUnit.TRAINING4, adapter.getItem(3));

        shadowOf(list).populateItems();
        View row = list.getChildAt(1);
        // Clicking row 1 expands it and records it as the adapter's expanded view; clicking the
        // same row again clears that to null.
        list.performItemClick(row, 1, 1);
        assertEquals(row, adapter.getExpandedView());
        list.performItemClick(row, 1, 1);
        assertNull(adapter.getExpandedView());
    }
}
