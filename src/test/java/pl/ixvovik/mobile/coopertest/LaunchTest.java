/*
 * Checks the launcher entry: the package's launch intent names DrawerActivity, starting it leaves
 * the DAO session and typeface available, and the Cooper test is the first screen. A second test
 * reruns the application's onCreate with an approach lacking weather and expects its location name
 * to be filled in.
 */
package pl.ixvovik.mobile.coopertest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import java.util.Date;

import pl.ixvovik.mobile.coopertest.activities.DrawerActivity;
import pl.ixvovik.mobile.coopertest.activities.fragments.CooperTestFragment;
import pl.ixvovik.mobile.coopertest.dao.Approach;
import pl.ixvovik.mobile.coopertest.dao.Coordinate;

public class LaunchTest extends AppTestBase {

    @Test
    public void launcherRunsTheApplicationAndShowsTheCooperTest() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(DrawerActivity.class.getName(), launch.getComponent().getClassName());

        DrawerActivity activity = start(DrawerActivity.class, launch);

        // loadAll is expected to return a list even on an empty database.
        assertNotNull(app().getDaoSession().getApproachDao().loadAll());
        assertNotNull(app().getTypeface());
        TextView title = (TextView) activity.getSupportActionBar().getCustomView()
                .findViewById(R.id.title_view_label);
        assertEquals(activity.getString(R.string.title_test), title.getText().toString());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof CooperTestFragment);
    }

    @Test
    public void startSendsTheApproachesWithoutWeatherForAnUpdate() throws InterruptedException {
        // The approach has a null temperature and one coordinate, which makes it a candidate for
        // the weather update.
        Approach approach = new Approach(null, 2400f, new Date(), null, null, null, true);
        session().getApproachDao().insert(approach);
        session().getCoordinateDao().insert(new Coordinate(null, 52.23, 21.01, new Date(), approach.getId()));

        // Calls onCreate again on the running application so the startup pass sees the row
        // inserted above; the result is read only after awaitBackgroundTasks.
        app().onCreate();
        awaitBackgroundTasks();

        assertEquals("Warsaw", session().getApproachDao().load(approach.getId()).getLocationName());
    }
}
