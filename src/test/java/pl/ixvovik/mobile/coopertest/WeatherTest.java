/*
 * Checks that ApproachWeatherUpdater fills a stored run's place name, temperature and icon code
 * from the weather service, and leaves them null when the service is down. Each test stores a run
 * with one coordinate, runs the updater, waits for background work and reloads the run from the
 * database.
 */
package pl.ixvovik.mobile.coopertest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystem;

import java.util.Date;

import pl.ixvovik.mobile.coopertest.dao.Approach;
import pl.ixvovik.mobile.coopertest.dao.ApproachDao;
import pl.ixvovik.mobile.coopertest.dao.Coordinate;
import pl.ixvovik.mobile.coopertest.services.ApproachWeatherUpdater;
import pl.ixvovik.mobile.coopertest.services.WeatherHttpClient;

public class WeatherTest extends AppTestBase {

    private final ApproachDao dao = session().getApproachDao();

    /** Saves a run in Warsaw as the test screen does, then updates its weather. */
    private Approach runAt(long start) throws InterruptedException {
        Approach approach = new Approach(null, 2400f, new Date(start), null, null, null, true);
        dao.insert(approach);
        // These are the stub's Warsaw coordinates, so the nearest place and expected name is
        // Warsaw.
        session().getCoordinateDao().insert(new Coordinate(null, 52.23, 21.01, new Date(start), approach.getId()));
        new ApproachWeatherUpdater(dao).execute(approach);
        // The updater runs in the background; without waiting, the reload could come before
        // anything is saved.
        awaitBackgroundTasks();
        // Detaching drops the cached entity, so load reads the row back instead of returning the
        // object the updater changed.
        dao.detach(approach);
        return dao.load(approach.getId());
    }

    @Test
    public void aRecentRunGetsThePlaceAndWeatherAndItsRowShowsThem() throws Exception {
        Approach approach = runAt(ShadowSystem.currentTimeMillis());

        assertEquals("Warsaw", approach.getLocationName());
        assertNotNull(approach.getTemperature());
        View row = approach.getView(LayoutInflater.from(app()).inflate(R.layout.approach_row_layout, null));
        assertEquals("Warsaw", ((TextView) row.findViewById(R.id.approach_location_label)).getText().toString());
        assertEquals(String.format("%.1f C", approach.getTemperature()),
                ((TextView) row.findViewById(R.id.approach_weather_label)).getText().toString());
        ImageView icon = (ImageView) row.findViewById(R.id.approach_weather_image);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void aRunOlderThanAnHourGetsTheWeatherOfItsStart() throws Exception {
        // Five hours back is past the hour in the test name, so the weather must come from history
        // at the run's start.
        long start = ShadowSystem.currentTimeMillis() - 5 * 3600000L;
        Approach approach = runAt(start);

        // The stub computes its answer only from the place and the time, so asking again for the
        // same start gives what the updater should have stored, hence delta 0.
        JSONObject hour = new JSONObject(new WeatherHttpClient().getHistoricalWeatherData(52.23, 21.01, start))
                .getJSONArray("list").getJSONObject(0);
        assertEquals("Warsaw", approach.getLocationName());
        assertEquals(hour.getJSONObject("main").getDouble("temp"), approach.getTemperature(), 0);
        assertEquals(hour.getJSONArray("weather").getJSONObject(0).getString("icon"), approach.getWeatherCode());
    }

    @Test
    public void withTheServiceDownTheRunIsKeptWithoutWeather() throws Exception {
        // With the stub stopped every request fails; the run must still load, with all three
        // fields null.
        weatherStub.stop();
        Approach approach = runAt(ShadowSystem.currentTimeMillis() - 5 * 3600000L);

        assertNotNull(approach);
        assertNull(approach.getLocationName());
        assertNull(approach.getTemperature());
        assertNull(approach.getWeatherCode());
    }
}
