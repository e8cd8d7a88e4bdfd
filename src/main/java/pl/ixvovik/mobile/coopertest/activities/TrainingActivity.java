/*
 * Runs one guided training session: it reads the user's level from preferences and the approach
 * and training unit from the intent extras, then builds one progress bar per stage plus a movable
 * triangle pointer that marks which stage's details are on screen. A private subclass of Training
 * receives GPS updates and drives every screen change through its handle* hooks: pace with
 * too-fast/too-slow alerts, distance, time, stage progress, and the button and keep-screen-on
 * state. The pause button steps the training through start, pause and resume. Back and the up
 * arrow ask for confirmation while a run is in progress, and onDestroy unregisters location
 * updates and releases the signaling module.
 */
package pl.ixvovik.mobile.coopertest.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.LinkedList;

import pl.ixvovik.mobile.coopertest.R;
import pl.ixvovik.mobile.coopertest.application.CooperTest;
import pl.ixvovik.mobile.coopertest.dao.Approach;
import pl.ixvovik.mobile.coopertest.dao.ApproachDao;
import pl.ixvovik.mobile.coopertest.models.Level;
import pl.ixvovik.mobile.coopertest.models.Stage;
import pl.ixvovik.mobile.coopertest.models.TrainingUnit;
import pl.ixvovik.mobile.coopertest.services.DialogFactory;
import pl.ixvovik.mobile.coopertest.services.SignalingModule;
import pl.ixvovik.mobile.coopertest.services.Training;

/**
 * Location updates go straight to the training object, so that object must exist before
 * startTracking is called at the end of onCreate.
 */
public class TrainingActivity extends ActionBarActivity {

    private Button pauseButton;
    private Button nextStageButton;

    private TextView paceValue;
    private TextView distanceValue;
    private TextView timeValue;
    private TextView recommendedPaceFrom;
    private TextView recommendedPaceTo;
    private TextView stageDuration;


    private LinearLayout pointerLayout;


    private ApproachDao approachDao;

    private TrainingUnit trainingUnit;
    private Approach approach;

    private LocationManager locationManager;
    private Training training;
    private SignalingModule signalingModule;

    private TextView trainingFinishedLabel;
    private LinearLayout buttonsLayout;

    private LinearLayout progressBarsLayout;
    private Level userLevel;
    private FrameLayout pointerFrameLayout;


    private final static String TAG_TRAINING_ACTIVITY="TRAINING ACTIVITY";
    /**
     * Passed as the minimum distance in meters between GPS updates; the minimum time is 0, so
     * updates are limited by distance alone.
     */
    private final static float TRACKING_MIN_DISTANCE=3; /// tracking distance in meters
    /**
     * Base unit in milliseconds for spacing pace alerts; it is multiplied by a factor from 1 to 4
     * that shrinks as the pace deviation grows.
     */
    private static final long ALRET_BASE_INTERVAL = 2000L;
    /**
     * Time of the last pace alert in milliseconds; 0 means no alert yet in this run, and start and
     * resume reset it to 0.
     */
    private long lastSignal;


    /// get the location manager
    private void initializeLocationManager()
    {
        locationManager =(LocationManager) this.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Puts the readouts back to their empty values and moves the pointer to the current stage; it
     * needs the training field to be set already.
     */
    private void resetStatistics()
    {
        paceValue.setText("-");
        timeValue.setText("0:00");
        distanceValue.setText("0,00 km");
        onProgressBarTouch(training.getcurrentStageIndex());
    }

    /**
     * Fills the first index bars completely, so passing the stage count fills them all; the cast
     * assumes each child of the layout is a ProgressBar.
     */
    private void fullfillProgressBars(int index)
    {
        for( int i = 0; i<index;i++ ){
            //progress bar
            ProgressBar pb =(ProgressBar) progressBarsLayout.getChildAt(i);
            pb.setProgress(100);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CooperTest application = (CooperTest)getApplicationContext();

        /// get user level from preferences
        SharedPreferences sharedPref = getSharedPreferences(
                this.getPackageName(), Context.MODE_PRIVATE);
        // getInt falls back to -1 when no level has been stored.
        userLevel = Level.intToLevel(sharedPref.getInt("USER_LEVEL",-1));

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = LayoutInflater.from(this);
        View viewInflated = inflator.inflate(R.layout.title_view, null);
        TextView textView= (TextView)viewInflated.findViewById(R.id.title_view_label);
        textView.setText(getString(R.string.title_activity_training));
        Typeface typeFace=application.getTypeface();
        textView.setTypeface(typeFace);
        actionBar.setCustomView(viewInflated);

        approachDao = application.getDaoSession().getApproachDao();
        Bundle extras = getIntent().getExtras();
        // Assumes the launching intent carries both approach_id and training extras; the training
        // string must match a TrainingUnit constant name, or valueOf throws.
        approach = approachDao.load(extras.getLong("approach_id"));
        trainingUnit =TrainingUnit.valueOf(extras.getString("training"));


        initializeLocationManager();
        // The content view must be set before any findViewById call below, or those lookups return
        // null.
        setContentView(R.layout.activity_training);

        typeFace=application.getTypeface(); // get custom font
        trainingFinishedLabel =(TextView)findViewById(R.id.training_finished_label);
        trainingFinishedLabel.setTypeface(typeFace);

        paceValue =(TextView) findViewById(R.id.pace_value);
        distanceValue =(TextView) findViewById(R.id.distance_value);
        timeValue =(TextView) findViewById(R.id.time_value);
        recommendedPaceFrom =(TextView) findViewById(R.id.recommended_pace_from_value);
        recommendedPaceTo =(TextView) findViewById(R.id.recommended_pace_to_value);
        stageDuration =(TextView) findViewById(R.id.stage_duration_value);

        /// init buttons
        pauseButton =(Button)findViewById(R.id.pause_training_button);
        pauseButton.setTypeface(typeFace);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three-way toggle: a running session is paused, one that has started but is not
                // running is resumed, and otherwise the run is started.
                if(training.isRunning())
                    training.pauseRun();
                else if(training.isStarted())
                    training.resumeRun();
                else
                    training.startRun();
            }
        });

        nextStageButton=(Button) findViewById(R.id.next_stage_button);
        nextStageButton.setTypeface(typeFace);
        nextStageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                training.nextStage();
            }
        });

        /// progress bar
        progressBarsLayout =(LinearLayout) findViewById(R.id.progress_bars_layout);
        // The weight sum equals the stage count and each bar below has weight 1, so every stage
        // gets an equal share of the width.
        progressBarsLayout.setWeightSum(trainingUnit.getStages(userLevel).size()*1.0f);

        for( int i = 0; i<trainingUnit.getStages(userLevel).size();i++ ){
            //progress bar
            final int finalI = i;
            ProgressBar pb =
                    new ProgressBar(this, null,android.R.attr.progressBarStyleHorizontal);


            // 60 is a height in pixels, not dp.
            LinearLayout.LayoutParams lp = new TableLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, 60, 1.0f);
            pb.setLayoutParams(lp);
            pb.setProgressDrawable(ContextCompat.getDrawable(this , R.drawable.progress_bar));
            pb.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true on DOWN consumes the gesture so that UP is also delivered.
                    // While the finger is down the bar shows the touched stage's details, and on
                    // release it goes back to the current stage.
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        onProgressBarTouch(finalI);
                        return true;
                    }
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        onProgressBarTouch(training.getcurrentStageIndex());
                        return true;
                    }
                    return false;
                }
            });


            progressBarsLayout.addView(pb);
        }

        /// pointer
        ImageView iv = new ImageView(this);
        iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.triangle));
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(40, 40);
        lp1.gravity = Gravity.CENTER_HORIZONTAL;
        iv.setLayoutParams(lp1);
        pointerFrameLayout = new FrameLayout(this);
        TableLayout.LayoutParams lps2 = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1.0f);
        pointerFrameLayout.setLayoutParams(lps2);
        pointerFrameLayout.addView(iv);
        pointerLayout = (LinearLayout) findViewById(R.id.pointer_layout);
        // The pointer row also has one column per stage: count - 1 empty spacers plus the pointer
        // frame, each with weight 1, so the frame lines up under the bar whose index it is
        // inserted at.
        pointerLayout.setWeightSum(trainingUnit.getStages(userLevel).size()*1.0f);


        for (int i = 0; i < (trainingUnit.getStages(userLevel).size()-1); i++) {
            View v = new View(this);
            TableLayout.LayoutParams lps = new TableLayout.LayoutParams(0,0, 1.0f);
            v.setLayoutParams(lps);
            pointerLayout.addView(v);
        }



        signalingModule = new SignalingModule(this);
        buttonsLayout=(LinearLayout)findViewById(R.id.buttos_layout);
        // The field must be assigned before setUpView, because the Listener hooks read the outer
        // training field instead of this.
        training = new Listener(trainingUnit.getStages(userLevel));
        training.setUpView();

        startTracking();
    }

    private void enableStartButton()
    {
        pauseButton.setText(R.string.start_training_button);
    }
    private void enablePauseButton()
    {
        pauseButton.setText(R.string.pause_training_button);
    }


    /**
     * Moves the pointer under stage i and shows that stage's duration and pace range. For example,
     * with 4 stages and i = 2 the frame becomes the third child, under the third bar. Duration
     * text joins "time min" when seconds are non-zero with "km" when kilometers are non-zero, so a
     * stage can show either part, both or neither.
     */
    private void onProgressBarTouch(int i)
    {
        pointerLayout.removeView(pointerFrameLayout);
        pointerLayout.addView(pointerFrameLayout, i);
        Stage stage = trainingUnit.getStages(userLevel).get(i);
        stageDuration.setText(((stage.getSeconds()==0)? "" :
                Stage.timeToString(stage.getMillis()) + " min") +
                        ((stage.getKiloMeters() == 0) ? "" : stage.getKiloMeters() + " km"));
        // The recommended pace bounds depend on the approach's distance in km.
        recommendedPaceFrom.setText(Stage.timeToString(
                stage.getRecommendedPaceMin(approach.getDistanceInKm()))
        );
        recommendedPaceTo.setText(Stage.timeToString(
                stage.getRecommendedPaceMax(approach.getDistanceInKm()))
        );
    }


    /**
     * Bridges training events to the UI; each override updates the views for one event.
     */
    private class Listener extends Training {
        public Listener(LinkedList<Stage> stages) {
            super(stages);
        }

        @Override
        protected void handleOnGPSEnabled() {

        }

        @Override
        protected void handleOnGPSDisbled(){

        }


        @Override
        protected void handleOnProgressUpdate(){
            // A negative pace means none is known yet, and the readout shows "-".
            float pace = training.getCurrentPaceInSecondsPerKm();
            int color =Color.BLACK;
            // Zero means the pace is within range; positive values from 1 to 4 mean too fast and
            // negative values mean too slow, with the magnitude growing as the deviation grows.
            int paceOk = training.isCurrentPaceOk(approach.getDistanceInKm());
            if(paceOk!=0)
                color= TrainingActivity.this.getResources().getColor(R.color.custom_red);

            if(pace <0)
                paceValue.setText("-");
            else {
                // The pace is truncated to whole seconds before conversion to milliseconds.
                long paceInTime = ((long) pace) * 1000;
                long time = System.currentTimeMillis();
                switch (paceOk) {
                    case 0:
                        paceValue.setText(Stage.timeToString(paceInTime));
                        break;
                    case 1: case 2: case 3: case 4: //too fast
                        paceValue.setText(Stage.timeToString(paceInTime) + " " + TrainingActivity.this.getResources().getString(R.string.arrow_down));
                        // The first deviation only records a timestamp, so the first alert comes
                        // one interval later rather than at once.
                        if (lastSignal == 0) {
                            lastSignal = time;
                        } else if (lastSignal < time - ALRET_BASE_INTERVAL * (5 - paceOk)) {
                            signalingModule.tooSpeedAlert();
                            lastSignal = time;
                        }
                        break;
                    case -1: case -2: case -3: case -4: //too slow
                        paceValue.setText(Stage.timeToString(paceInTime) + " " + TrainingActivity.this.getResources().getString(R.string.arrow_up));
                        if (lastSignal == 0) {
                            lastSignal = time;
                        } else if (lastSignal < time + ALRET_BASE_INTERVAL * (-5 - paceOk)) {
                            signalingModule.tooSlowAlert();
                            lastSignal = time;
                        }
                        break;
                }
            }
            paceValue.setTextColor(color);
            distanceValue.setText(distanceToPrettyString());
            timeValue.setText(timeToPrettyString());

            // Stages before the current one are shown as full, and the current stage shows its
            // progress multiplied by 100 and cast to int.
            for( int i = 0; i <= training.getcurrentStageIndex();i++ ){
                //progress bar
                ProgressBar pb =(ProgressBar) progressBarsLayout.getChildAt(i);
                if(i == training.getcurrentStageIndex())
                    pb.setProgress((int)(getCurrentStageProgress()*100));
                else
                    pb.setProgress(100);
            }

        }


        @Override
        protected void handleSetUpView() {
            resetStatistics();
            enableStartButton();
            // A training with a single stage has no next stage, so the button starts out labelled
            // stop.
            if(training.isLastStage())
                nextStageButton.setText(R.string.stop_training_button);
        }

        @Override
        protected void handleStartRun() {
            resetStatistics();
            enablePauseButton();
            signalingModule.singleAlert();
            lastSignal=0;
            // Zeroing lastSignal makes the pace-alert timing start over with each run.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); /// keep the screen on while running
        }

        @Override
        protected void handlePauseRun() {
            enableStartButton();
            signalingModule.runFinishedAlert();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        protected void handleStopRun() {
            // Fills every bar to mark the whole training as done before the buttons are hidden and
            // the finished label is shown.
            fullfillProgressBars(trainingUnit.getStages(userLevel).size());
            buttonsLayout.setVisibility(View.GONE);
            trainingFinishedLabel.setVisibility(View.VISIBLE);
            signalingModule.runFinishedAlert();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        protected void handleResumeRun() {
            enablePauseButton();
            signalingModule.singleAlert();
            lastSignal=0;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        protected void handleStageChange() {
            // Fills the bars of all stages before the new current stage, then moves the pointer
            // and stage details to it.
            fullfillProgressBars(getcurrentStageIndex());
            signalingModule.singleAlert();
            onProgressBarTouch(training.getcurrentStageIndex());
            if(training.isLastStage())
                nextStageButton.setText(R.string.stop_training_button);
        }
    }



    //***** tracking utils ******
    private void startTracking() {
        try {
            // A SecurityException (location permission not granted) or an IllegalArgumentException
            // (no GPS provider) is only logged, so the activity stays open without location
            // updates.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0,TRACKING_MIN_DISTANCE,training);
        } catch (SecurityException ex) {
            Log.i(TAG_TRAINING_ACTIVITY, "fail to request location update" + ex.getMessage());
        } catch (IllegalArgumentException ex) {
            Log.d(TAG_TRAINING_ACTIVITY, "gps provider does not exist" + ex.getMessage());
        }
    }

    private void stopTracking() {
        // Unregisters the listener first, then stops a session that is still running.
        locationManager.removeUpdates(training);
        if(training.isRunning())
            training.stopRun();
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_training, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Tracking is stopped before the signaling module is released, so a stop triggered here
        // still happens while that module is available.
        stopTracking();
        signalingModule.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Only a session that has started and not yet stopped asks for confirmation; any other
        // state closes the activity at once.
        if(training.isStarted() && !training.isStopped()) {
            DialogFactory dialogFactory = new DialogFactory();
            LastNumberButtonOnCheckedListener lastNumberButtonOnCheckedListener = new LastNumberButtonOnCheckedListener();
            dialogFactory.createCustomDialog(this,lastNumberButtonOnCheckedListener);
            dialogFactory.show();
        }
        else {
            finish();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate, so it gets the same confirmation as
        // the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Confirmation listener for the exit dialog: the superclass handling runs first, and a checked
     * button then stops the run and closes the inherited dialog.
     */
    private class LastNumberButtonOnCheckedListener extends DialogFactory.NumberButtonOnCheckedListener{
        public LastNumberButtonOnCheckedListener() {
            super(TrainingActivity.this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            super.onCheckedChanged(buttonView, isChecked);

            // Unchecking does nothing, so only a check ends the session.
            if(buttonView.isChecked()) {
                training.stopRun();
                dialog.dismiss();
            }

        }
    }

}
