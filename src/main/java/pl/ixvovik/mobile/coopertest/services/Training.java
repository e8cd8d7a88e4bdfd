/*
 * Tracks a run split into stages, using GPS fixes for distance and pace and a one-second Handler
 * tick for elapsed time. Subclasses supply the handle hooks that react to each event. startRun
 * resets the counters, posts the runnables queued with addRunnable and starts the tick. Each tick,
 * and each fix while running, calls onProgressUpdate, which adds elapsed wall time and moves to
 * the next stage once the current one reaches progress 1. pauseRun and resumeRun bank stage time
 * around a pause, and stopRun cancels everything posted to the handler. runLocations exists only
 * after startRun, so pace queries need a started run.
 */
package pl.ixvovik.mobile.coopertest.services;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.LinkedList;

import pl.ixvovik.mobile.coopertest.models.Stage;

public abstract class Training implements LocationListener {

    private static final String TAG_TRACKING = "GPS TRACKING";

    private LinkedList<Stage> stages;

    private Stage currentStage;

    /**
     * Distance at which the current stage began; stage progress is measured from it and from
     * currentStageStartTimestamp.
     */
    private float currentStageStartDistance;

    private long currentStageStartTimestamp;

    /**
     * uznac za zakonczony stage jesli, currentStageProgress >= 1.0f
     */
    private long currentStageSavedTime;

    private Location currentLocation;

    /**
     * Fixes recorded while running, oldest first; distance and pace come from them.
     */
    private LinkedList<Location> runLocations;

    /**
     * Run time in ms, summed over updates and excluding pauses; distance is in metres.
     */
    protected long time;

    protected float distance;

    protected boolean running;

    protected boolean stopped;

    protected boolean gpsOk;

    /**
     * Wall-clock time of the last update, start or resume; the next update adds the gap since it
     * to time.
     */
    private long timestamp;

    private Handler handler;

    private LinkedList<Runnable> runnables;

    private LinkedList<Long> runnableDelays;

    public Training(LinkedList<Stage> stages) {
        this.currentStage = stages.getFirst();
        this.stages = stages;
        runnables = new LinkedList<Runnable>();
        runnableDelays = new LinkedList<Long>();
        // Handler() binds to the looper of the constructing thread, so the tick and queued
        // runnables run there.
        handler = new Handler();
    }

    public Handler getHandler(){
        return handler;
    }

    public boolean isStopped() {
        return stopped;
    }

    public LinkedList<Location> getRunLocations() {
        return runLocations;
    }

    public float getDistance(){
        return this.distance;
    }

    public long getTime(){
        return this.time;
    }

    public float getCurrentPaceInSecondsPerKm() {
        float ret = -1f;
        if(!runLocations.isEmpty() && currentLocation != null && currentLocation.getSpeed() != 0f){
            if(runLocations.size() == 1 && currentLocation.hasSpeed()){
                // The single-fix case uses the reported speed in m/s: 4 m/s gives 1000/4 = 250
                // s/km, and this value skips the range check below.
                ret = 1000/currentLocation.getSpeed();
            } else{

                Location prev = null;
                Location current = currentLocation;
                float dist = 0f;
                long dt = 0;

                // Walks the track backwards from the newest fix, summing time and distance.
                for(int i = runLocations.size()-1; i > 0; --i){
                    prev = runLocations.get(i-1);
                    // ignore locations older than 10 s
                    if((currentLocation.getTime() - prev.getTime()) > 10000L) {
                        break;
                    }
                    dt += (current.getTime() - prev.getTime());
                    dist += current.distanceTo(prev);
                    current = prev;
                }

                // ms divided by metres equals seconds per km, e.g. 10000 ms over 40 m = 250 s/km.
                // Results outside 120–900 s/km (2'00 to 15'00 per km) become -1, meaning no pace,
                // and so does 0/0 when no recent segment was summed.
                ret = dt / dist;

                if(Float.isNaN(ret) || ret < 120f || ret > 900f){
                    ret = -1f;
                }
            }
        }
        return ret;
    }

    public String paceToPrettyString(){
        String ret;
        float pace = getCurrentPaceInSecondsPerKm();
        if(pace == -1){
            ret = "";
        }else{
            int minutes = (int)(pace) / 60;
            int seconds = (int)(pace) % 60;
            // Example: 250.7 s/km truncates to 250, giving 4'10/km.
            ret = String.format("%d'%02d/km", minutes, seconds);
        }
        return ret;
    }

    /**
     * Returns 0 within 5% of the recommended pace. It is negative when slower (larger value) and
     * positive when faster. For a recommended pace of 300: a gap under 15 gives 0, under 30 gives
     * ±1, under 60 gives ±2, under 150 gives ±3, and anything more gives ±4. With no pace (-1) it
     * is 0.
     */
    public int isCurrentPaceOk(float vVo2max){
        float recommendedPaceMin = currentStage.getRecommendedPaceMin(vVo2max);
        // The pace is scaled by 1000 before comparison; a missing pace of -1 becomes -1000, which
        // the first test maps to 0.
        float currentPace = this.getCurrentPaceInSecondsPerKm()*1000;
        int ret = 0; //jak jest git


        if(currentPace < 0 || Math.abs(currentPace - recommendedPaceMin) < recommendedPaceMin*Stage.permissibleDeviation){
            ret = 0;
        } else if(currentPace > recommendedPaceMin) {

            //jesli biegne wolno
            if(currentPace - recommendedPaceMin < 2*recommendedPaceMin*Stage.permissibleDeviation){
                ret = -1;
            } else if(currentPace - recommendedPaceMin < 4*recommendedPaceMin*Stage.permissibleDeviation) {
                ret = -2;
            } else if (currentPace - recommendedPaceMin < 10*recommendedPaceMin*Stage.permissibleDeviation) {
                ret = -3;
            } else {
                ret = -4;
            }
        } else {

            if(recommendedPaceMin - currentPace < 2*recommendedPaceMin*Stage.permissibleDeviation){
                ret = 1;
            } else if(recommendedPaceMin - currentPace < 4*recommendedPaceMin*Stage.permissibleDeviation) {
                ret = 2;
            } else if (recommendedPaceMin - currentPace < 10*recommendedPaceMin*Stage.permissibleDeviation) {
                ret = 3;
            } else {
                ret = 4;
            }

        }

        return ret;
    }

    public String timeToPrettyString(){

        return Stage.timeToString(time);
    }

    public String distanceToPrettyString(){
        return String.format("%.2f", distance / 1000) + " km";
    }

    /**
     * Runnables are only queued here; startRun posts each once with its delay, so they must be
     * added before starting.
     */
    public void addRunnable(Runnable r, long delay){
        runnables.add(r);
        runnableDelays.add(delay);
    }

    private void setCurrentStage(Stage currentStage) {
        this.currentStage = currentStage;
        currentStageStartDistance = distance;
        currentStageStartTimestamp = timestamp;
        currentStageSavedTime = 0L;
    }

    public float getCurrentStageProgress() {
        float ret = -1f;
        float retDist = -1f;
        float retTime = -1f;
        if(currentStage.getSeconds() != 0) {
            // Time counts only up to the last update, plus time banked before a pause.
            retTime = (timestamp - currentStageStartTimestamp + currentStageSavedTime) / (float) currentStage.getMillis();
        }
        if(currentStage.getMeters() != 0){
            retDist = (distance - currentStageStartDistance) / currentStage.getMeters();
        }
        // With both a time and a distance limit the smaller ratio wins, so the stage ends only
        // when both are met: 60 of 120 s (0.5) and 300 of 400 m (0.75) give 0.5. With neither
        // limit the result is -1, which never finishes a stage.
        if(retTime == -1f){
            ret = retDist;
        }else if(retDist == -1f || retTime < retDist){
            ret = retTime;
        }else {
            ret = retDist;
        }

        return ret;
    }

    public boolean isStarted() {
        // time stays 0 until the first update after startRun adds elapsed time.
        return time != 0l;
    }

    public boolean isFinished() {
        return isLastStage() && getCurrentStageProgress() >= 1.0f;
    }

    public int getcurrentStageIndex() {
        // Stage.equals compares values, so repeated stages are told apart by identity.
        int index = 0;
        while (stages.get(index) != currentStage)
            index++;
        return index;
    }

    public boolean isLastStage() {
        return currentStage == stages.getLast();
    }

    public void setUpView() {
        handleSetUpView();
    }

    protected abstract void handleSetUpView();

    public void startRun() {
        this.runLocations = new LinkedList<Location>();
        // Seeding with the last known fix lets the run's first new fix add distance from the start
        // point.
        if(currentLocation != null)
            this.runLocations.add(currentLocation);
        this.distance = 0.0f;
        this.time = 0l;
        this.timestamp = System.currentTimeMillis();
        this.currentStageStartDistance = distance;
        this.currentStageStartTimestamp = timestamp;
        this.currentStageSavedTime = 0L;
        this.running = true;
        this.stopped = false;

        // The tick reposts itself every second until the run stops. While paused it keeps ticking
        // but skips updates.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (running)
                    onProgressUpdate();
                if (!stopped)
                    handler.postDelayed(this, 1000L);
            }
        };

        int i = 0;
        for (Runnable r : runnables) {
            // The i-th delay was stored alongside the i-th runnable by addRunnable.
            handler.postDelayed(r, runnableDelays.get(i++));
        }

        handler.post(runnable);

        handleStartRun();
    }

    protected abstract void handleStartRun();

    public void nextStage() {
        if (isLastStage()) {
            // Leaving the last stage ends the run; handleStageChange still runs afterwards in both
            // cases.
            stopRun();
        } else {
            setCurrentStage(stages.get(getcurrentStageIndex() + 1));
        }
        handleStageChange();
    }

    protected abstract void handleStageChange();

    public void pauseRun() {
        this.running = false;
        // Banks this stage's time up to the last tick and restarts the stage clock there, so it is
        // counted once while paused. Time since that tick is not counted.
        this.currentStageSavedTime += timestamp - currentStageStartTimestamp;
        this.currentStageStartTimestamp = timestamp;
        handlePauseRun();
    }

    protected abstract void handlePauseRun();


    public void resumeRun(){
        this.running = true;
        // Resetting the timestamp keeps the paused interval out of time and out of the stage
        // clock.
        this.timestamp = System.currentTimeMillis();
        this.currentStageStartTimestamp = timestamp;
        handleResumeRun();
    }

    protected abstract void handleResumeRun();

    public void stopRun(){
        // Passing null removes the tick and every queued runnable not yet run.
        handler.removeCallbacksAndMessages(null);
        this.running = false;
        this.stopped = true;
        handleStopRun();
    }

    protected abstract void handleStopRun();

    private void onGPSEnabled() {
        this.gpsOk = true;
        handleOnGPSEnabled();
    }

    protected abstract void handleOnGPSEnabled();

    private void onGPSDisabled() {
        this.gpsOk = false;
        handleOnGPSDisbled();
    }

    protected abstract void handleOnGPSDisbled();

    /**
     * zakladam ze onProgressUpdate bedzie wywolywane co sekunde, nie chce obslugiwac przypadkow ze stage zakonczyl sie w polsekundy
     */
    private void onProgressUpdate() {
        long now = System.currentTimeMillis();
        // Updates come from ticks and from fixes, so gaps vary; time still sums the wall-clock
        // gaps between consecutive updates.
        time += now - timestamp;
        timestamp = now;

        // The next stage then measures from the current distance and timestamp, so any overshoot
        // past 1 is not carried over.
        if (getCurrentStageProgress() >= 1f) {
            nextStage();
        }
        handleOnProgressUpdate();
    }

    protected abstract void handleOnProgressUpdate();

    public boolean isRunning() {
        return running;
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.e(TAG_TRACKING, "onLocationChanged: " + location);
        // Distance and track grow only while running; currentLocation and the GPS flag update on
        // every fix, even before the start.
        if (running) {
            if (!runLocations.isEmpty()) {
                distance += location.distanceTo(runLocations.getLast());
            }
            runLocations.add(location);
            onProgressUpdate();
        }
        currentLocation = location;
        onGPSEnabled();
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.e(TAG_TRACKING, "onProviderDisabled: " + provider);
        onGPSDisabled();
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.e(TAG_TRACKING, "onProviderEnabled: " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.e(TAG_TRACKING, "onStatusChanged: " + provider + "status: " + status);
        switch (status) {
            // Other status values leave gpsOk unchanged.
            case LocationProvider.OUT_OF_SERVICE:
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                onGPSDisabled();
                break;
            case LocationProvider.AVAILABLE:
                onGPSEnabled();
                break;

        }
    }
}
