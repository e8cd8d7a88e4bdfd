/*
 * Pins down the numeric rules of the model classes: the fitness rating bands and pace text of an
 * Approach, Stage time and pace formatting, and training-day lookups. It also checks how a
 * Training with no screen reports stage progress and pace rating from location fixes and the
 * shadow clock.
 */
package pl.ixvovik.mobile.coopertest;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import pl.ixvovik.mobile.coopertest.dao.Approach;
import pl.ixvovik.mobile.coopertest.models.Level;
import pl.ixvovik.mobile.coopertest.models.Stage;
import pl.ixvovik.mobile.coopertest.models.TrainingDay;
import pl.ixvovik.mobile.coopertest.models.TrainingUnit;
import pl.ixvovik.mobile.coopertest.services.Training;

public class RulesTest extends AppTestBase {

    /**
     * Builds a finished approach of the given distance and rates it for the given sex, sportsman
     * flag and age.
     */
    private String rate(float distance, boolean male, boolean sportsman, int age) {
        return new Approach(null, distance, new Date(), null, null, null, true).getRate(male, sportsman, age);
    }

    @Test
    public void rateBandsDependOnAgeSexAndSportsmanAndABoundRatesHigher() {
        // 2399 and 2400 m fall in different bands for a 25-year-old man, so a band's lower bound
        // belongs to the higher rating. 2700 m is very bad for a 20-year-old sportsman. At 1100 m
        // an 8-year-old rates bad while a 7-year-old rates very bad.
        assertEquals(app().getString(R.string.rate_mid), rate(2399, true, false, 25));
        assertEquals(app().getString(R.string.rate_good), rate(2400, true, false, 25));
        assertEquals(app().getString(R.string.rate_very_bad), rate(1499, false, false, 25));
        assertEquals(app().getString(R.string.rate_very_good), rate(3000, false, true, 60));
        assertEquals(app().getString(R.string.rate_very_bad), rate(2700, true, true, 20));
        assertEquals(app().getString(R.string.rate_bad), rate(1100, true, false, 8));
        assertEquals(app().getString(R.string.rate_very_bad), rate(1100, true, false, 7));
        assertEquals(app().getString(R.string.rate_very_good), rate(2300, false, false, 55));
    }

    @Test
    public void paceIsShownOnlyForFinishedRunsBetweenTwoAndFifteenMinutesAKilometre() {
        String prefix = app().getString(R.string.approach_pace);
        // Pace assumes twelve minutes: 720 s over 2.4 km is 300 s, 5'00/km, and over 2.505 km
        // about 287 s, 4'47/km. 6001 m gives just under 120 s and 799 m just over 900 s, and both
        // are left empty, as is any unfinished run.
        assertEquals(prefix + " 5'00/km", new Approach(null, 2400f, new Date(), null, null, null, true).getPaceString());
        assertEquals(prefix + " 4'47/km", new Approach(null, 2505f, new Date(), null, null, null, true).getPaceString());
        assertEquals("", new Approach(null, 2400f, new Date(), null, null, null, false).getPaceString());
        assertEquals("", new Approach(null, 6001f, new Date(), null, null, null, true).getPaceString());
        assertEquals("", new Approach(null, 799f, new Date(), null, null, null, true).getPaceString());
    }

    @Test
    public void stageStringsAndPaces() {
        // Milliseconds are truncated to whole seconds, and minutes are not wrapped into hours:
        // 3725000 ms is 62:05.
        assertEquals("1:30", Stage.timeToString(90500));
        assertEquals("62:05", Stage.timeToString(3725000));
        Stage stage = new Stage(0.5f, 90, 0);
        assertEquals("1:30min", stage.getDurationString());
        // For a 2 km test, 2000 m in 720 s is 360 s per km; a first argument of 0.5 halves the
        // speed, giving 720 s or 720000 ms per km, and the upper pace is 5% slower, 756000.
        assertEquals(720000f, stage.getRecommendedPaceMin(2f), 0f);
        assertEquals(756000f, stage.getRecommendedPaceMax(2f), 1f);
        assertEquals("12'00/km", stage.getRecommendedPaceString(2f));
    }

    @Test
    public void stageLabelsCountRepeatsAndLeaveRestsOut() {
        // Labels join duration and pace with the platform line separator; TRAINING3's twelve
        // stages collapse into three labels, with the repeated one written as 5x.
        String nl = System.getProperty("line.separator");
        assertEquals(Arrays.asList("10:00min" + nl + "9'13/km", "10:00min" + nl + "8'00/km", "5x0:20min" + nl + "4'36/km"),
                TrainingUnit.TRAINING3.getStagesLabels(Level.BEGINNER, 2f));
        assertEquals(4, TrainingUnit.TRAINING2.getStagesLabels(Level.INTERMEDIATE, 2.4f).size());
    }

    @Test
    public void trainingDaysMapToCalendarDaysAndUnits() {
        assertEquals(TrainingDay.SUNDAY, TrainingDay.getTrainingDayByCalendarDayWeek(Calendar.SUNDAY));
        assertEquals(TrainingDay.MONDAY, TrainingDay.getTrainingDayByCalendarDayWeek(Calendar.MONDAY));
        assertEquals(TrainingDay.SATURDAY, TrainingDay.getTrainingDayByCalendarDayWeek(Calendar.SATURDAY));
        assertEquals(TrainingDay.getTrainingDayByCalendarDayWeek(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)),
                TrainingDay.getCurrentTrainingDay());
        // Index 3 maps to THURSDAY; WEDNESDAY has no training unit and SUNDAY has TRAINING4.
        assertEquals(TrainingDay.THURSDAY, TrainingDay.intToTrainingDay(3));
        assertEquals(null, TrainingDay.WEDNESDAY.getTrainingUnit());
        assertEquals(TrainingUnit.TRAINING4, TrainingDay.SUNDAY.getTrainingUnit());
    }

    /** A training of the given stages with no screen, started at once. */
    private static Training started(Stage... stages) {
        // Overrides every view hook with an empty body so the training logic runs without an
        // activity, then starts the run at once on the shadow clock.
        Training training = new Training(new LinkedList<>(Arrays.asList(stages))) {
            @Override protected void handleSetUpView() { }
            @Override protected void handleStartRun() { }
            @Override protected void handleStageChange() { }
            @Override protected void handlePauseRun() { }
            @Override protected void handleResumeRun() { }
            @Override protected void handleStopRun() { }
            @Override protected void handleOnGPSEnabled() { }
            @Override protected void handleOnGPSDisbled() { }
            @Override protected void handleOnProgressUpdate() { }
        };
        training.startRun();
        return training;
    }

    private static void fix(Training training, double metresNorth, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // 111250 is used as metres per degree of latitude, so 150 metres north is about 0.00135
        // degrees; the fix's time comes from the shadow clock and its speed is set directly in
        // metres per second.
        location.setLatitude(52 + metresNorth / 111250);
        location.setLongitude(21);
        location.setTime(ShadowSystem.currentTimeMillis());
        location.setSpeed(speed);
        training.onLocationChanged(location);
    }

    @Test
    public void stageProgressNeedsEveryTargetSet() {
        // Stage arguments here are speed factor, seconds and metres, where zero means no target.
        Training timeOnly = started(new Stage(1, 60, 0));
        Training both = started(new Stage(1, 60, 200));
        Training distanceOnly = started(new Stage(1, 0, 200));
        Training none = started(new Stage(1, 0, 0), new Stage(1, 60, 0));
        // timeOnly gets no fix at all, yet its progress still follows the clock from startRun.
        for (Training training : Arrays.asList(both, distanceOnly, none)) {
            fix(training, 0, 3);
        }
        advance(Duration.ofSeconds(30));
        for (Training training : Arrays.asList(both, distanceOnly)) {
            fix(training, 150, 3);
        }

        // After 30 s and 150 m, a 60 s target gives 0.5 and a 200 m target gives 0.75. With both
        // set the smaller fraction, 0.5, is reported until another 30 s completes the time and
        // 0.75 governs. A stage with no target reports -1.
        assertEquals(0.5f, timeOnly.getCurrentStageProgress(), 0.01f);
        assertEquals(0.5f, both.getCurrentStageProgress(), 0.01f);
        assertEquals(0.75f, distanceOnly.getCurrentStageProgress(), 0.01f);
        assertEquals(-1f, none.getCurrentStageProgress(), 0f);
        advance(Duration.ofSeconds(30));
        assertEquals(0.75f, both.getCurrentStageProgress(), 0.01f);
    }

    private static int paceOk(float secondsPerKm) {
        // A single 720 s stage at speed factor 1 gives a stage pace of 300 s per km for a 2.4 km
        // test; the fix's speed is 1000 / secondsPerKm metres per second, so 310 s/km is about
        // 3.23 m/s.
        Training training = started(new Stage(1, 720, 0));
        fix(training, 0, 1000 / secondsPerKm);
        return training.isCurrentPaceOk(2.4f);
    }

    @Test
    public void paceIsRatedAgainstTheStagePaceInFivePercentSteps() {
        // 310 s/km, within 5% of 300, scores 0; slower paces give growing negative scores and
        // faster ones positive scores, with 140 s/km reaching 4.
        assertEquals(0, paceOk(310));
        assertEquals(-1, paceOk(320));
        assertEquals(-2, paceOk(350));
        assertEquals(-3, paceOk(400));
        assertEquals(-4, paceOk(460));
        assertEquals(1, paceOk(280));
        assertEquals(2, paceOk(250));
        assertEquals(4, paceOk(140));
    }
}
