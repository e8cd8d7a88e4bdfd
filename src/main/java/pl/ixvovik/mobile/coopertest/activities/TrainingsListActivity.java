/*
 * Shows one stored approach, picked by the "id" intent extra, with a rate for the user's sex,
 * sportsman flag and age, plus a list of training days once a user level has been saved. onCreate
 * loads the approach through the application's DAO session, builds the action bar title and two
 * tabs, and places the approach's row view at the top of the training layout. The switches and the
 * age seek bar take their starting values from the package's private shared preferences. Each
 * change is written back there and refreshes the rate label through showRate. The options menu
 * shares the approach's distance and pace as an Open Graph run, and the home button closes the
 * activity.
 */
package pl.ixvovik.mobile.coopertest.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;

import pl.ixvovik.mobile.coopertest.R;
import pl.ixvovik.mobile.coopertest.adapters.TrainingDaysArrayAdapter;
import pl.ixvovik.mobile.coopertest.application.CooperTest;
import pl.ixvovik.mobile.coopertest.dao.Approach;
import pl.ixvovik.mobile.coopertest.dao.ApproachDao;
import pl.ixvovik.mobile.coopertest.models.TrainingDay;

public class TrainingsListActivity extends ActionBarActivity implements SeekBar.OnSeekBarChangeListener{
    private ListView listView;
    private ApproachDao dao;
    private Approach approach;
    private TrainingDaysArrayAdapter adapter;
    private SharedPreferences prefs;

    private RelativeLayout userAgeLayout;
    private TextView userAgeLabel;
    private TextView rateLabel;
    private SeekBar ageSeekBar;
    private Switch sexSwitch;
    private Switch sportsmanSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CooperTest application = (CooperTest)getApplicationContext();
        dao = application.getDaoSession().getApproachDao();
        // The starting intent must carry a long "id" extra, as the approaches list puts in when a
        // finished approach is clicked.
        long id = getIntent().getExtras().getLong("id");
        approach = dao.load(id);
        // Held in a field because the switch and seek bar listeners write the user's choices into
        // this same preferences file.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        setContentView(R.layout.fragment_trainings_list);
        // init action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        // The title view is inflated without a parent because it is handed to the action bar as
        // its custom view below.
        View v = inflator.inflate(R.layout.title_view, null);

        TextView textView = (TextView)v.findViewById(R.id.title_view_label);
        textView.setText(getString(R.string.title_activity_training_list));

        Typeface typeFace = application.getTypeface();
        textView.setTypeface(typeFace);

        actionBar.setCustomView(v);
        //init tab host
        final TabHost mTabHost = (TabHost) findViewById(R.id.tab_host);
        // setup() is required before addTab on a TabHost that is found by id rather than hosted by
        // a TabActivity.
        mTabHost.setup();
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(getResources().getString(R.string.standards_tab_label)).setContent(R.id.tab1));
        mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(getResources().getString(R.string.trainings_tab_label)).setContent(R.id.tab2));
        // Tab 0 is selected before the tab-change listener is attached, so only a later switch to
        // tab2 scrolls the list.
        mTabHost.setCurrentTab(0);

        View approachRow = getLayoutInflater().inflate(R.layout.approach_row_layout, null);
        LinearLayout layout = (LinearLayout)findViewById(R.id.training_layout);
        // Index 0 places the approach row above the layout's other children.
        layout.addView(approach.getView(approachRow), 0);

        // -1 is the default for a missing USER_LEVEL key, so the list stays hidden and a hint is
        // shown until a level has been saved.
        final int userLevel = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("USER_LEVEL", -1);
        if (userLevel == -1){
            final TextView userLevelInfo = (TextView) findViewById(R.id.set_level_first_hint);
            userLevelInfo.setVisibility(View.VISIBLE);
        }else{
            listView = (ListView) findViewById(R.id.trainings_list);
            listView.setVisibility(View.VISIBLE);
            // The current training day starts expanded, and each time tab2 is opened the list
            // scrolls so that this day's row is at the top.
            final TrainingDay expandedDay = TrainingDay.getCurrentTrainingDay();
            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    if (tabId.equals("tab2")) {
                        listView.setSelectionFromTop(expandedDay.getIndex(), 0);
                    }
                }
            });
            adapter = new TrainingDaysArrayAdapter(this, R.layout.training_row_layout, R.id.training_name_label, TrainingDay.values(), approach, userLevel);
            adapter.setExpandedDay(expandedDay);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clicking the expanded row collapses it, and clicking any other row expands
                    // that row instead. For example, with day 3 expanded, clicking position 3
                    // clears the expansion, while clicking position 5 expands day 5. This relies
                    // on list positions matching TrainingDay indices, since the adapter is given
                    // TrainingDay.values().
                    if (adapter.getExpandedDay() != null && adapter.getExpandedDay().getIndex() == position){
                        adapter.setExpandedDay(null);
                    }else{
                        adapter.setExpandedDay(TrainingDay.intToTrainingDay(position));
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }


        // init user info
        typeFace = application.getTypeface();
        userAgeLayout = (RelativeLayout) findViewById(R.id.user_age_layout);
        userAgeLabel = (TextView) findViewById(R.id.user_age_label);
        rateLabel = (TextView) findViewById(R.id.rate_label);
        rateLabel.setTypeface(typeFace);
        ageSeekBar = (SeekBar) findViewById(R.id.age_seekBar);
        sexSwitch = (Switch) findViewById(R.id.sex_switch);
        sportsmanSwitch = (Switch) findViewById(R.id.sportsman_switch);

        // A maximum of 42 combined with the offset of 8 in progressToAge covers ages 8 to 50. The
        // stored default age of 20 maps to progress 12.
        ageSeekBar.setMax(42);
        ageSeekBar.setOnSeekBarChangeListener(this);
        // The listener is attached first, so restoring the stored age runs onProgressChanged
        // whenever the restored progress differs from the initial one.
        ageSeekBar.setProgress(ageToProgress(getUserAge()));

        sportsmanSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // INVISIBLE hides the age controls for sportsmen but keeps their space in the
                    // layout. showRate still passes the seek bar's age.
                    userAgeLayout.setVisibility(View.INVISIBLE);
                }else{
                    userAgeLayout.setVisibility(View.VISIBLE);
                }
                prefs.edit().putBoolean("USER_SPORTSMAN", isChecked).apply();
                showRate();
            }
        });
        // The listener is attached before the stored value is restored, so the layout visibility
        // and the rate follow the stored flag whenever it changes the switch state.
        sportsmanSwitch.setChecked(prefs.getBoolean("USER_SPORTSMAN", false));
        sexSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showRate();
                // showRate reads isChecked() from the switch, which already holds the new state,
                // so it does not depend on the preference being saved first.
                prefs.edit().putBoolean("USER_SEX", isChecked).apply();
            }
        });
        // When nothing has been stored yet, the sex switch starts checked.
        sexSwitch.setChecked(prefs.getBoolean("USER_SEX", true));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // the last position of the seek bar stands for the oldest age and above
        userAgeLabel.setText(String.valueOf(progressToAge(progress)) + (progress == 42 ?  "+" : ""));
        // The age stored for the last position is 50, not "50+". getUserAge turns it back into
        // progress 42 on the next start.
        prefs.edit().putInt("USER_AGE", progressToAge(progress)).apply();
        showRate();
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) { }
    @Override public void onStopTrackingTouch(SeekBar seekBar) { }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    /**
     * Builds a fitness.course Open Graph object with a fixed duration of 720 s (12 minutes) and
     * the approach's distance in km and pace in s/m. The course is wrapped in a fitness.runs
     * action with the course as the preview property, and the share dialog opens on this activity.
     */
    private void share(){
        ShareOpenGraphObject course = new ShareOpenGraphObject.Builder()
                .putString("og:type", "fitness.course")
                .putString("og:title", getResources().getString(R.string.fb_share_title))
                .putString("og:description", getResources().getString(R.string.fb_share_content))
                .putDouble("fitness:duration:value", 720)
                .putString("fitness:duration:units", "s")
                .putDouble("fitness:distance:value", approach.getDistanceInKm())
                .putString("fitness:distance:units", "km")
                .putDouble("fitness:pace:value", approach.getPaceInSecondsPerMeter())
                .putString("fitness:pace:units", "s/m")
                .build();
        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType("fitness.runs")
                .putObject("fitness:course", course)
                .build();
        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName("fitness:course")
                .setAction(action)
                .build();
        ShareDialog.show(this, content);
    }

    /**
     * Returns true for share and home, which are handled here, and lets the superclass decide for
     * any other item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        if (id == R.id.action_share) {
            share();
        } else if (id == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showRate(){
        // The age comes from the seek bar's current position rather than from the stored
        // preference, so the rate matches what is on screen even mid-drag.
        rateLabel.setText(approach.getRate(sexSwitch.isChecked(), sportsmanSwitch.isChecked(), progressToAge(ageSeekBar.getProgress())));
    }

    // the seek bar starts at the age of 8
    private int progressToAge(int progress){
        return progress + 8;
    }

    private int ageToProgress(int age){
        return age - 8;
    }

    private int getUserAge(){
        // Defaults to 20 when no age has been stored.
        return prefs.getInt("USER_AGE", 20);
    }
}
