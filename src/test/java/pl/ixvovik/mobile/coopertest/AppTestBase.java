/*
 * Base of the Robolectric tests. Before each test it starts a WeatherStub, points the weather.url
 * property at it, grants permissions and blocks the ad-id service. After each test it waits for
 * pending background tasks and stops the stub. The helpers start activities, drain or advance the
 * main looper and reach the app's DaoSession. They also feed GPS fixes to the shadow
 * LocationManager, either one at a time with fix or as a run north with run, which advances the
 * clock between fixes.
 */
package pl.ixvovik.mobile.coopertest;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystem;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pl.ixvovik.mobile.coopertest.application.CooperTest;
import pl.ixvovik.mobile.coopertest.dao.DaoSession;
import weather.WeatherStub;

/**
 * Sets the host up as a phone with the app installed: its permissions granted, no ad-id service,
 * and the weather stand-in as the weather service.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected WeatherStub weatherStub;

    /** Where the runner is, in degrees north; {@link #run} moves it. */
    protected double latitude = 52.2297;

    @Before
    public void setUpHost() throws IOException {
        weatherStub = new WeatherStub(0);
        // WeatherHttpClient reads this property on every request, so the app's weather calls go to
        // the stub.
        System.setProperty("weather.url", weatherStub.getBaseUrl());
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        application.grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.VIBRATE);
        // Declaring the action unbindable makes a bind to that service fail, as on a phone without
        // it.
        application.declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    @After
    public void stopWeatherStub() throws InterruptedException {
        // Waits for weather tasks first, so none is still talking to the stub when it stops.
        awaitBackgroundTasks();
        weatherStub.stop();
    }

    protected static CooperTest app() {
        return (CooperTest) RuntimeEnvironment.getApplication();
    }

    protected static DaoSession session() {
        return app().getDaoSession();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lets the background tasks started so far (the weather updates) finish and report back. */
    protected static void awaitBackgroundTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one after another, so this countDown runs only after the
        // tasks queued before it have finished. await gives up after 30 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(30, TimeUnit.SECONDS);
        // Runs the results those tasks posted back to the main looper.
        idle();
    }

    /** Hands the app a GPS fix where the runner is, taken at the given time, at 3.5 m/s. */
    protected void fix(long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(21.0122);
        location.setTime(time);
        location.setSpeed(3.5f);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** Runs north at 3.5 m/s for the given seconds, a fix every 2 s. */
    protected void run(int seconds) {
        // Sends seconds / 2 fixes, rounding down: run(5) sends 2 fixes over 4 s.
        for (int i = 0; i < seconds / 2; i++) {
            advance(Duration.ofSeconds(2));
            // About 111195 m make one degree of latitude, so each step moves 7 m north every 2 s,
            // which is 3.5 m/s.
            latitude += 7 / 111195.0;
            // advance has moved the shadow clock, so each fix is stamped 2 s after the previous
            // one.
            fix(ShadowSystem.currentTimeMillis());
        }
    }
}
