/*
 * Walks DrawerActivity's navigation drawer and its setup section. Each drawer position puts a
 * different fragment in the container and sets the custom action bar title. The level radio choice
 * is written to shared preferences and read back when the section is opened again.
 */
package pl.ixvovik.mobile.coopertest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;

import pl.ixvovik.mobile.coopertest.activities.DrawerActivity;
import pl.ixvovik.mobile.coopertest.activities.fragments.ApproachesListFragment;
import pl.ixvovik.mobile.coopertest.activities.fragments.CooperTestFragment;
import pl.ixvovik.mobile.coopertest.activities.fragments.SetupFragment;

public class DrawerAndSetupTest extends AppTestBase {

    private DrawerActivity activity;

    /**
     * Clicks the drawer position and runs pending work with idle, so the fragment transaction has
     * run before the container's fragment is returned.
     */
    private Fragment choose(int section) {
        shadowOf((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(section);
        idle();
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String title() {
        return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.title_view_label))
                .getText().toString();
    }

    @Test
    public void eachDrawerSectionOpensItsFragmentUnderItsTitle() {
        activity = start(DrawerActivity.class, new Intent());

        // Positions map as 1 approaches list, 2 setup and 0 Cooper test; returning to 0 last shows
        // that switching works in either direction.
        assertTrue(choose(1) instanceof ApproachesListFragment);
        assertEquals(activity.getString(R.string.title_approaches), title());
        assertTrue(choose(2) instanceof SetupFragment);
        assertEquals(activity.getString(R.string.title_setup), title());
        assertTrue(choose(0) instanceof CooperTestFragment);
        assertEquals(activity.getString(R.string.title_test), title());
    }

    @Test
    public void pickingALevelStoresItAndShowsItsNameAndDescription() {
        activity = start(DrawerActivity.class, new Intent());
        choose(2);
        // With no level stored yet the hint is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_level_hint).getVisibility());

        RadioGroup levels = (RadioGroup) activity.findViewById(R.id.user_level_radios);
        ((RadioButton) levels.getChildAt(1)).setChecked(true);

        // Checking the second radio stores 1 under USER_LEVEL in the preferences file named after
        // the package, hides the hint and shows that level's name and description.
        assertEquals(1, app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE)
                .getInt("USER_LEVEL", -1));
        assertEquals(View.GONE, activity.findViewById(R.id.user_level_hint).getVisibility());
        assertEquals(activity.getString(R.string.level_1), text(R.id.user_level_label));
        assertEquals(activity.getString(R.string.level_1_description), text(R.id.user_level_description));

        // Leaving for the test section and coming back rebuilds the setup view, whose checked
        // radio and label are read back from the stored level.
        choose(0);
        choose(2);
        assertTrue(((RadioButton) ((RadioGroup) activity.findViewById(R.id.user_level_radios)).getChildAt(1)).isChecked());
        assertEquals(activity.getString(R.string.level_1), text(R.id.user_level_label));
    }
}
