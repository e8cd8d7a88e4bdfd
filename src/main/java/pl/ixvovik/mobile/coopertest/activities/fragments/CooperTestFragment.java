/*
 * Runs a timed running test on one screen. onCreate builds a Listener, a Training subclass, over
 * the stages of a new Test and registers alert runnables with it at fixed millisecond offsets.
 * onActivityCreated subscribes that listener to GPS updates, and onDestroyView/onDestroy
 * unsubscribe it and stop any active run. The start button either starts a run at once or, during
 * a run, opens a dialog whose LastNumberButtonOnCheckedListener stops it. The delayed-start button
 * counts down on a Handler before starting. Training calls back into the Listener's handle
 * methods, which update the labels, buttons and keep-screen-on flag, and save the run when it
 * stops.
 */
package pl.ixvovik.mobile.coopertest.activities.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;
import java.util.LinkedList;

import pl.ixvovik.mobile.coopertest.R;
import pl.ixvovik.mobile.coopertest.activities.TrainingsListActivity;
import pl.ixvovik.mobile.coopertest.application.CooperTest;
import pl.ixvovik.mobile.coopertest.dao.Approach;
import pl.ixvovik.mobile.coopertest.dao.ApproachDao;
import pl.ixvovik.mobile.coopertest.dao.Coordinate;
import pl.ixvovik.mobile.coopertest.dao.CoordinateDao;
import pl.ixvovik.mobile.coopertest.models.Stage;
import pl.ixvovik.mobile.coopertest.models.Test;
import pl.ixvovik.mobile.coopertest.services.ApproachWeatherUpdater;
import pl.ixvovik.mobile.coopertest.services.DialogFactory;
import pl.ixvovik.mobile.coopertest.services.SignalingModule;
import pl.ixvovik.mobile.coopertest.services.Training;

public class CooperTestFragment extends Fragment {


    private static final String TAG_COOPER_TEST_FRAGMENT = "COOPER TEST FRAGMENT";
    /**
     * Minimum distance, in metres, between GPS updates requested in startTracking; time between
     * updates is not limited (0).
     */
    private static final float TRACKING_MIN_DISTANCE = 5;

    private Typeface typeFace;

    private TextView gpsStatusLabel;
    private TextView timeLabel;
    private TextView distanceLabel;
    private TextView paceLabel;
    private ProgressBar progressBar;
    private Button startButton;
    private ImageButton delaydStartButton;
    private TextView timerButtonLabel;

    private Handler handler;
    private LocationManager locationManager;
    private ApproachDao approachDao;
    private CoordinateDao coordinateDao;
    private LastNumberButtonOnCheckedListener lastNumberButtonOnCheckedListener;

    private SignalingModule signalingModule;

    private Training training;


    /**
     * Also drives the countdown label: 10000 / 1000 shows "10".
     */
    public static final int COUNT_DOWN_DURATION = 10000; //in ms
    /**
     * Remaining countdown in ms. isCountingDown treats any value other than COUNT_DOWN_DURATION as
     * a started countdown. The value stays at 0 for the whole run after a delayed start, and only
     * handleStopRun resets it.
     */
    private long countDown;

    /**
     * Offsets in ms handed to training.addRunnable. Alerts come every 60000 ms, every 10000 ms
     * from 690000, and every 1000 ms from 715000, when the progress bar also turns red.
     */
    private static final int ALERT_INTERVAL = 60000;
    public static final int RED_PROGRESS_BAR = 715000;
    private static final int LITTLE_TIME_LEFT = 690000;
    private static final int CONTINUOUS_ALERT = 715000;
    private static final int LITTLE_TIME_LEFT_INTERVAL = 10000;
    private static final int CONTINOUS_ALERT_INTERVAL = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e(TAG_COOPER_TEST_FRAGMENT, "onCreate()");
        super.onCreate(savedInstanceState);

        // The cast requires the application object to be a CooperTest; the DAOs and typeface come
        // from it.
        CooperTest application = (CooperTest) getActivity().getApplicationContext();
        this.approachDao = application.getDaoSession().getApproachDao();
        this.coordinateDao = application.getDaoSession().getCoordinateDao();
        this.typeFace = application.getTypeface();

        // The location manager must exist before startTracking in onActivityCreated and
        // stopTracking in onDestroyView use it.
        initializeLocationManager();

        handler = new Handler();
        initializeTraining();
        this.countDown = COUNT_DOWN_DURATION;
    }

    /**
     * Registers four runnables with the training, each paired with an offset in ms. The three
     * alert runnables re-post themselves on the training's handler, so each keeps repeating at its
     * own interval.
     */
    private void initializeTraining() {
        Test test = new Test();
        training = new Listener(test.getStages());
        signalingModule = new SignalingModule(getActivity());

        // alerts are only signalled before the 719 s mark of the run
        Runnable alertRunnable = new Runnable() {
            @Override
            public void run() {
                // The guard silences alerts from 719000 ms on, but re-posting continues
                // regardless. So the minute alert fires at 60000, 120000 and so on while the time
                // is below 719000.
                if (training.getTime() < 719000L) {
                    signalingModule.singleAlert();
                }
                training.getHandler().postDelayed(this, ALERT_INTERVAL);
            }
        };
        training.addRunnable(alertRunnable, ALERT_INTERVAL);

        Runnable redProgressBarRunnable = new Runnable() {
            @Override
            public void run() {
                // This red tint stays until resetStatistics clears the color filter at the next
                // start or delayed start.
                progressBar.getProgressDrawable().setColorFilter(
                        getResources().getColor(R.color.custom_red), PorterDuff.Mode.SRC_IN);
            }
        };
        training.addRunnable(redProgressBarRunnable, RED_PROGRESS_BAR);

        Runnable leftLittleTimeAlertRunnable = new Runnable() {
            @Override
            public void run() {
                if (training.getTime() < 719000L) {
                    signalingModule.singleAlert();
                }
                // Repeats every 10 s from 690000: 690000, 700000, 710000, and so on. Only calls
                // below 719000 make a sound.
                training.getHandler().postDelayed(this, LITTLE_TIME_LEFT_INTERVAL);
            }
        };
        training.addRunnable(leftLittleTimeAlertRunnable, LITTLE_TIME_LEFT);

        Runnable continousAlertRunnable = new Runnable() {
            @Override
            public void run() {
                if (training.getTime() < 719000L) {
                    signalingModule.singleAlert();
                }
                // Repeats every second from 715000. Alerts sound at 715000 through 718000; at
                // 719000 the time check mutes them.
                training.getHandler().postDelayed(this, CONTINOUS_ALERT_INTERVAL);
            }
        };
        training.addRunnable(continousAlertRunnable, CONTINUOUS_ALERT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG_COOPER_TEST_FRAGMENT, "onCreateView()");
        View view = inflater.inflate(R.layout.fragment_cooper_test, container, false);
        // Portrait is locked while the view exists; onDestroyView and onDestroy restore the
        // unspecified orientation.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        gpsStatusLabel = (TextView) view.findViewById(R.id.GPS_status_label);
        timeLabel = (TextView) view.findViewById(R.id.time_label);
        distanceLabel = (TextView) view.findViewById(R.id.distance_label);
        paceLabel = (TextView) view.findViewById(R.id.pace_label);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        delaydStartButton = (ImageButton) view.findViewById(R.id.delayd_start_button);
        timerButtonLabel = (TextView) view.findViewById(R.id.timer_button_label);
        timerButtonLabel.setTypeface(this.typeFace);
        startButton = (Button) view.findViewById(R.id.start_approach_button);
        startButton.setTypeface(this.typeFace);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is non-null only between handleStartRun and handleStopRun. A click
                // during a run therefore opens the confirmation dialog, and the listener stops the
                // run there. Otherwise the click starts a run at once.
                if (lastNumberButtonOnCheckedListener != null) {
                    DialogFactory dialogFactory = new DialogFactory();
                    dialogFactory.createCustomDialog(getActivity(), lastNumberButtonOnCheckedListener);
                    dialogFactory.show();
                } else {
                    training.startRun();
                }
            }
        });

        delaydStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delaydStart();
            }
        });

        timerButtonLabel.setText(String.valueOf(COUNT_DOWN_DURATION / 1000));
        // All views must be bound before this call, because the Listener's handle methods write to
        // them.
        training.setUpView();

        return view;
    }

    @Override
    public void onStart() {
        Log.e(TAG_COOPER_TEST_FRAGMENT, "onStart()");
        super.onStart();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG_COOPER_TEST_FRAGMENT, "onDestroy()");
        // stopTracking runs in both onDestroyView and onDestroy. The second call finds no running
        // training and only repeats removeUpdates.
        stopTracking();
        // The signaling module is released only here, because it belongs to the fragment instance
        // and not to its view.
        signalingModule.release();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.e(TAG_COOPER_TEST_FRAGMENT, "onDestroyView()");
        stopTracking();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.e(TAG_COOPER_TEST_FRAGMENT, "onDetach()");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Log.e(TAG_COOPER_TEST_FRAGMENT, "onPause()");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.e(TAG_COOPER_TEST_FRAGMENT, "onResume()");
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.e(TAG_COOPER_TEST_FRAGMENT, "onAttach()");
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.e(TAG_COOPER_TEST_FRAGMENT, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        // Tracking starts once the activity exists and pairs with stopTracking in onDestroyView.
        startTracking();
    }

    @Override
    public void onStop() {
        Log.e(TAG_COOPER_TEST_FRAGMENT, "onStop()");
        super.onStop();
    }

    private void initializeLocationManager() {
        Log.e(TAG_COOPER_TEST_FRAGMENT, "initializeLocationManager");

        locationManager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean isCountingDown() {
        return COUNT_DOWN_DURATION != this.countDown;
    }

    public LastNumberButtonOnCheckedListener getLastNumberButtonOnCheckedListener() {
        return lastNumberButtonOnCheckedListener;
    }

    /**
     * A dialog button handler that is created at run start and passed to the dialog by the start
     * button. When a button becomes checked, it stops the run and closes the dialog; dialog is a
     * field inherited from the superclass.
     */
    public class LastNumberButtonOnCheckedListener extends DialogFactory.NumberButtonOnCheckedListener {

        public LastNumberButtonOnCheckedListener() {
            super(getActivity());
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            super.onCheckedChanged(buttonView, isChecked);
            if (buttonView.isChecked()) {
                // Stopping goes through handleStopRun, which saves the approach and clears this
                // listener.
                training.stopRun();
                dialog.dismiss();
            }
        }
    }

    private void resetStatistics() {
        timeLabel.setText("0:00");
        distanceLabel.setText("0,00 km");
        paceLabel.setText("");
        progressBar.setProgress(0);
        progressBar.getProgressDrawable().clearColorFilter();
    }

    /**
     * Counts down on the fragment's handler, one tick per second. With countDown 10000, the label
     * shows 10, 9 … 1. On the eleventh tick, 10 s later, it shows 0, and since countDown is then
     * 0, the run starts.
     */
    private void delaydStart() {
        disableDelaydStartButton();
        resetStatistics();

        Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                timerButtonLabel.setText(String.valueOf(countDown / 1000));
                if (countDown > 0) {
                    countDown -= 1000;
                    // The same runnable re-posts itself. handleStartRun and stopTracking cancel it
                    // with removeCallbacksAndMessages.
                    handler.postDelayed(this, 1000);
                } else {
                    training.startRun();
                }
            }
        };
        handler.post(timerRunnable);
    }

    private void disableDelaydStartButton() {
        delaydStartButton.setEnabled(false);
        timerButtonLabel.setTextColor(getResources().getColor(R.color.custom_light_gray));
        delaydStartButton.getBackground().setColorFilter(
                getResources().getColor(R.color.custom_light_gray), PorterDuff.Mode.SRC_IN);
    }

    @SuppressWarnings("deprecation")
    private void enableDelaydStartButton() {
        delaydStartButton.setEnabled(true);
        timerButtonLabel.setTextColor(getResources().getColor(R.color.custom_gray));
        delaydStartButton.getBackground().clearColorFilter();
    }

    /**
     * Stops GPS delivery to the training and stops an active run, which also saves it through
     * handleStopRun. It then drops any pending countdown ticks. removeCallbacksAndMessages(null)
     * clears everything posted to this handler.
     */
    private void stopTracking() {
        locationManager.removeUpdates(training);
        if (training.isRunning()) {
            training.stopRun();
        }

        if (isCountingDown()) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @SuppressWarnings("MissingPermission")
    private void startTracking() {
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, TRACKING_MIN_DISTANCE, training);
        } catch (SecurityException ex) {
            Log.i(TAG_COOPER_TEST_FRAGMENT, "fail to request location update" + ex.getMessage());
        } catch (IllegalArgumentException ex) {
            Log.d(TAG_COOPER_TEST_FRAGMENT, "gps provider does not exist" + ex.getMessage());
        }
    }

    /**
     * A run without any location is not saved, because the start date comes from the first one.
     */
    private void saveApproach() {
        if (training.getRunLocations().isEmpty())
            return;
        Approach newApproach = new Approach();
        newApproach.setDistance(training.getDistance());
        newApproach.setIsFinished(training.isFinished());
        newApproach.setStartDate(new Date(training.getRunLocations().getFirst().getTime()));
        // The insert must come before the loop, because each Coordinate stores newApproach.getId()
        // as its approach reference.
        this.approachDao.insert(newApproach);

        for (Location location : training.getRunLocations()) {
            Coordinate newCoordinate = new Coordinate();
            newCoordinate.setLatitude(location.getLatitude());
            newCoordinate.setLongitude(location.getLongitude());
            newCoordinate.setDate(new Date(location.getTime()));
            newCoordinate.setApproachId(newApproach.getId());
            this.coordinateDao.insert(newCoordinate);
        }
        // The weather updater receives the already-stored approach.
        new ApproachWeatherUpdater(approachDao).execute(newApproach);
        // Only finished runs open TrainingsListActivity, passing the new approach id as the "id"
        // extra.
        if (newApproach.getIsFinished()) {
            Intent intent = new Intent(getActivity(), TrainingsListActivity.class);
            intent.putExtra("id", newApproach.getId());
            getActivity().startActivity(intent);
        }
    }

    /**
     * Connects Training's callbacks to this fragment's views, buttons, signaling module and
     * persistence.
     */
    private class Listener extends Training {

        public Listener(LinkedList<Stage> stages) {
            super(stages);
        }

        @Override
        protected void handleSetUpView() {
            handleOnGPSDisbled();
            resetStatistics();
        }

        @Override
        protected void handleStartRun() {
            // After a delayed start, countDown is 0, so this branch runs: it clears any leftover
            // ticks and shows 0. After a direct start, the idle delayed-start button is greyed out
            // instead.
            if (isCountingDown()) {
                handler.removeCallbacksAndMessages(null);
                timerButtonLabel.setText(String.valueOf(0));
            } else {
                disableDelaydStartButton();
            }
            resetStatistics();
            startButton.setText(R.string.cancel_approach_button);
            startButton.setBackgroundResource(R.drawable.stop_button);
            signalingModule.singleAlert();
            // Arms the confirmation path of the start button for the duration of the run.
            lastNumberButtonOnCheckedListener = new LastNumberButtonOnCheckedListener();
            // The screen stays on during the run; handleStopRun clears the flag.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        protected void handlePauseRun() {

        }

        @Override
        protected void handleResumeRun() {

        }

        @Override
        protected void handleStopRun() {
            startButton.setText(R.string.start_approach_button);
            startButton.setBackgroundResource(R.drawable.start_button);
            timerButtonLabel.setText(String.valueOf(COUNT_DOWN_DURATION / 1000));
            // The countdown must be reset before the GPS handlers run. handleOnGPSEnabled
            // re-enables the delayed-start button only when isCountingDown is false.
            countDown = COUNT_DOWN_DURATION;
            if (gpsOk) {
                handleOnGPSEnabled();
            } else {
                handleOnGPSDisbled();
            }
            // Saving happens before the listener is nulled and the screen flag is cleared. A
            // finished run may navigate away from inside saveApproach.
            saveApproach();
            signalingModule.runFinishedAlert();
            lastNumberButtonOnCheckedListener = null;
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        protected void handleStageChange() {

        }

        @Override
        public void handleOnGPSEnabled() {
            // GPS callbacks can arrive while the fragment is not attached. The isAdded check
            // protects the getResources and getActivity calls.
            if (isAdded()) {
                startButton.setEnabled(true);
                if (!training.isRunning() && !isCountingDown()) {
                    enableDelaydStartButton();
                }
                gpsStatusLabel.setText(getResources().getText(R.string.gps_enabled_label));
                Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_location_on_green);
                gpsStatusLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            }
        }

        @Override
        public void handleOnGPSDisbled() {
            if (isAdded()) {
                // During a run, the start button stays enabled, so the run can still be cancelled
                // after GPS is lost.
                if (!training.isRunning()) {
                    startButton.setEnabled(false);
                }
                disableDelaydStartButton();
                gpsStatusLabel.setText(getResources().getText(R.string.gps_disabled_label));
                Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_location_off_red);
                gpsStatusLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            }
        }

        @Override
        protected void handleOnProgressUpdate() {
            timeLabel.setText(timeToPrettyString());
            distanceLabel.setText(distanceToPrettyString());
            paceLabel.setText(paceToPrettyString());
            // Stage progress is treated as a fraction scaled to percent; for example, 0.42 becomes
            // progress 42.
            progressBar.setProgress((int) (getCurrentStageProgress() * 100));
        }
    }
}
