package pl.ixvovik.mobile.coopertest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import pl.ixvovik.mobile.coopertest.activities.DrawerActivity;
import pl.ixvovik.mobile.coopertest.activities.fragments.CooperTestFragment;

public class LaunchTest extends AppTestBase {

    @Test
    public void launcherRunsTheApplicationAndShowsTheCooperTest() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(DrawerActivity.class.getName(), launch.getComponent().getClassName());

        DrawerActivity activity = start(DrawerActivity.class, launch);

        assertNotNull(app().getDaoSession().getApproachDao().loadAll());
        assertNotNull(app().getTypeface());
        TextView title = (TextView) activity.getSupportActionBar().getCustomView()
                .findViewById(R.id.title_view_label);
        assertEquals(activity.getString(R.string.title_test), title.getText().toString());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof CooperTestFragment);
    }
}
