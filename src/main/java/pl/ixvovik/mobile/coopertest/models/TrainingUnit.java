/*
 * Defines the four weekly training units and, for each unit and runner Level, its stage list,
 * localized texts and list-row contents. Resource keys and the stage table are both selected by
 * the string UNIT_LEVEL built in toString(Level). Paces shown on a row come from each Stage ratio
 * and the test distance of the given Approach, with repeated identical stages folded into a single
 * counted label. Expanded rows add a description plus buttons that launch TrainingActivity or open
 * the unit's article link; favorites are per unit, kept in SharedPreferences.
 */
package pl.ixvovik.mobile.coopertest.models;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import pl.ixvovik.mobile.coopertest.R;
import pl.ixvovik.mobile.coopertest.activities.TrainingActivity;
import pl.ixvovik.mobile.coopertest.application.CooperTest;
import pl.ixvovik.mobile.coopertest.dao.Approach;

/**
 * Representation of a training unit
 */
public enum TrainingUnit {
    /**
     * First training
     */
    TRAINING1,
    /**
     * Second training
     */
    TRAINING2,
    /**
     * Third training
     */
    TRAINING3,
    /**
     * Fourth training
     */
    TRAINING4;

    /**
     * Stages with a ratio at or below this are rest periods and get no label; the 0.2f recovery
     * jogs of TRAINING3 are left out because 0.2f > 0.2f is false.
     */
    public static final float RESTING_PACE = 0.2f;
    /**
     * Context from application class
     */
    private Context context = CooperTest.getContext();

    /**
     * Returns localized name of the training for given level
     * @param level level of training
     * @return localized name of the training for given level
     */
    public String getName(Level level) {
        // Looks up for example TRAINING1_BEGINNER_training_name; getIdentifier yields 0 for a
        // missing name and getString then throws Resources.NotFoundException, which this method
        // does not catch.
        int resId = this.context.getResources().getIdentifier(this.toString(level) + "_training_name", "string", this.context.getPackageName());
        return this.context.getResources().getString(resId);
    }

    /**
     * Returns a link to an article about the given training
     * @param level level of training
     * @return link to an article about the given training
     */
    public String getLink(Level level) {
        int resId = this.context.getResources().getIdentifier(this.toString(level) + "_training_link", "string", this.context.getPackageName());
        String link = "";
        // Unlike getName, a missing link resource is caught here and the initial value is
        // returned.
        try {
            link = this.context.getResources().getString(resId);
        } catch (Resources.NotFoundException nfex) {

        }
        return link;
    }

    /**
     * Returns a description of the training
     * @param level level of training
     * @return description of the training
     */
    public String getDescription(Level level) {
        int resId = this.context.getResources().getIdentifier(this.toString(level) + "_training_description", "string", this.context.getPackageName());
        String description = "";
        try {
            description = this.context.getResources().getString(resId);
        } catch (Resources.NotFoundException nfex) {
        }
        return description;
    }

    /**
     * Method gets an info if a favorite
     * @return true if in favorites, false otherwise
     */
    public boolean isFavorite() {
        // The preferences file is named after the package and keyed by the unit name alone, so the
        // favorite flag is shared by all three levels; an unset key reads as false.
        SharedPreferences sharedPref = this.context.getSharedPreferences(
                this.context.getPackageName(), Context.MODE_PRIVATE);
        return sharedPref.getBoolean(this.name(), false);
    }

    /**
     * Adds training to favorites or removes if already a favorite
     */
    public void toggleFavorite() {
        SharedPreferences sharedPref = this.context.getSharedPreferences(
                this.context.getPackageName(), Context.MODE_PRIVATE);
        // Reads the current flag before writing its negation; apply() updates the in-memory
        // preferences at once and writes to disk in the background.
        sharedPref.edit().putBoolean(this.name(), !isFavorite()).apply();
    }

    /**
     * Returns a list of stated for a given level of training
     * @param level level of training
     * @return list of stages for a given level of training
     */
    public LinkedList<Stage> getStages(Level level) {
        LinkedList<Stage> stages = new LinkedList<>();
        // Every stage built here has 0 meters, so only ratio and seconds differ; a null level
        // makes a key such as TRAINING1_null, which matches no case and yields an empty list.
        switch (this.toString(level)) {
            case "TRAINING1_BEGINNER": {
                stages.add(new Stage(0.75f, 30 * 60, 0));
                break;
            }
            case "TRAINING1_INTERMEDIATE": {
                stages.add(new Stage(0.75f, 45 * 60, 0));
                break;
            }
            case "TRAINING1_ADVANCED": {
                stages.add(new Stage(0.75f, 60 * 60, 0));
                break;
            }
            case "TRAINING2_BEGINNER": {
                stages.add(new Stage(0.65f, 10 * 60, 0));
                stages.add(new Stage(0.85f, 20 * 60, 0));
                stages.add(new Stage(0.95f, 5 * 60, 0));
                break;
            }
            case "TRAINING2_INTERMEDIATE": {
                stages.add(new Stage(0.65f, 10 * 60, 0));
                stages.add(new Stage(0.75f, 20 * 60, 0));
                stages.add(new Stage(0.9f, 20 * 60, 0));
                stages.add(new Stage(0.95f, 5 * 60, 0));
                break;
            }
            case "TRAINING2_ADVANCED": {
                stages.add(new Stage(0.65f, 10 * 60, 0));
                stages.add(new Stage(0.75f, 20 * 60, 0));
                stages.add(new Stage(0.85f, 20 * 60, 0));
                stages.add(new Stage(0.9f, 20 * 60, 0));
                stages.add(new Stage(0.95f, 5 * 60, 0));
                break;
            }
            case "TRAINING3_BEGINNER": {
                stages.add(new Stage(0.65f, 10 * 60, 0));
                stages.add(new Stage(0.75f, 10 * 60, 0));

                // Interval block: each pass adds a 20 s sprint at 1.3 and a 90 s rest at 0.2, so
                // this level has 2 + 5*2 = 12 stages (intermediate 22, advanced 34).
                for (int i = 0; i < 5; ++i) {
                    stages.add(new Stage(1.3f, 20, 0));
                    stages.add(new Stage(0.2f, 90, 0));
                }

                break;
            }
            case "TRAINING3_INTERMEDIATE": {
                stages.add(new Stage(0.65f, 10 * 60, 0));
                stages.add(new Stage(0.75f, 20 * 60, 0));
                for (int i = 0; i < 10; ++i) {
                    stages.add(new Stage(1.3f, 20, 0));
                    stages.add(new Stage(0.2f, 90, 0));
                }
                break;
            }
            case "TRAINING3_ADVANCED": {
                stages.add(new Stage(0.65f, 10 * 60, 0));
                stages.add(new Stage(0.75f, 20 * 60, 0));
                for (int i = 0; i < 16; ++i) {
                    stages.add(new Stage(1.3f, 20, 0));
                    stages.add(new Stage(0.2f, 90, 0));
                }
                break;
            }
            case "TRAINING4_BEGINNER": {
                stages.add(new Stage(0.75f, 60 * 60, 0));
                break;
            }
            case "TRAINING4_INTERMEDIATE": {
                stages.add(new Stage(0.75f, 90 * 60, 0));
                break;
            }
            case "TRAINING4_ADVANCED": {
                stages.add(new Stage(0.75f, 120 * 60, 0));
                break;
            }
        }

        return stages;
    }

    /**
     * Translates the object to String
     * @param level level of training
     * @return function returns string [Name of unit]_[Level]
     */
    public String toString(Level level) {
        // Level does not override toString, so this gives for example TRAINING2_INTERMEDIATE, the
        // key used by getStages and by the resource lookups.
        return this.name() + "_" + level;
    }

    /**
     * Returns a list of stages labels
     * @param level level of training
     * @return list of stages labels
     */
    public LinkedList<String> getStagesLabels(Level level, float baseDistance) {

        // A list of (stage, count) pairs keeps first-appearance order, and matching uses
        // Stage.equals on seconds, meters and ratio.
        LinkedList<Map.Entry<Stage, Integer>> dictionary = new LinkedList<>();

        for (Stage stage : this.getStages(level)) {
            if (stage.getRatio() > RESTING_PACE) {
                boolean newEntry = true;

                // A stage equal to an existing entry increments that entry's count; otherwise a
                // new entry with count 1 is appended after the scan.
                for (Map.Entry<Stage, Integer> entry : dictionary) {
                    if (entry.getKey().equals(stage)) {
                        entry.setValue(entry.getValue() + 1);
                        newEntry = false;
                    }
                }

                if (newEntry) {
                    dictionary.add(new AbstractMap.SimpleEntry<>(stage, 1));
                }
            }
        }


        LinkedList<String> labels = new LinkedList<>();

        // Each label is an optional count prefix, the duration, a line break and the pace. For
        // TRAINING3_BEGINNER with 3 km the five sprints give 5x0:20min and 720000/(1.3*3) ≈ 184615
        // ms, i.e. 184 s, shown as 3'04/km; the 0.75 stage gives 720000/2.25 = 320000 ms, shown as
        // 5'20/km.
        for (Map.Entry<Stage, Integer> entry : dictionary) {
            labels.add(((entry.getValue() == 1) ? "" : (String.valueOf(entry.getValue()) + "x"))
                    + entry.getKey().getDurationString() + System.getProperty("line.separator")
                    + entry.getKey().getRecommendedPaceString(baseDistance));
        }

        return labels;
    }

    /**
     * Sets up a view for the unit
     * @param view view to set-up
     * @param level level of training
     * @param expanded if set to true method returns expanded training view
     * @return a view for the unit
     */
    public View getView(final View view, final Approach approach, final Level level, final boolean expanded) {

        TextView nameLabel = (TextView) view.findViewById(R.id.training_name_label);
        nameLabel.setText(getName(level));

        LinearLayout trainingsLabelsLayout = (LinearLayout) view.findViewById(R.id.training_labels_layout);
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        // Without an approach there is no test distance, so no stage labels are added.
        if(approach != null) {
            // The pace base is the approach's distance in km; one inflated training_label row is
            // appended per label.
            for (String trainingTime : getStagesLabels(level, approach.getDistanceInKm())) {
                LinearLayout trainingLabelLayout = (LinearLayout) layoutInflater.inflate(R.layout.training_label, null);
                TextView trainingTimeLabel = (TextView) trainingLabelLayout.findViewById(R.id.training_time_label);
                trainingTimeLabel.setText(trainingTime);
                trainingsLabelsLayout.addView(trainingLabelLayout);
            }
        }

        // view must be a LinearLayout, because the description block is appended to it through a
        // cast; any other root throws ClassCastException.
        if (expanded) {
            RelativeLayout trainingDescritpionLayout = (RelativeLayout) layoutInflater.inflate(R.layout.training_description_layout, null);
            TextView descriptionLabel = (TextView) trainingDescritpionLayout.findViewById(R.id.training_description_label);
            descriptionLabel.setText(this.getDescription(level));

            Button trainButton = (Button) trainingDescritpionLayout.findViewById(R.id.train_button);
            trainButton.setFocusable(false);

            // Starting a training needs an approach id, so the button is disabled when none is
            // given.
            if(approach == null) {
                trainButton.setEnabled(false);
            }
            else {
                trainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The extras carry the unit name and the approach id to TrainingActivity;
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not
                        // an Activity.
                        Intent myIntent = new Intent(context, TrainingActivity.class);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        myIntent.putExtra("training", TrainingUnit.this.name());
                        myIntent.putExtra("approach_id", approach.getId());
                        context.startActivity(myIntent);
                    }
                });
            }

            Button readMoreButton = (Button) trainingDescritpionLayout.findViewById(R.id.read_more_button);
            readMoreButton.setFocusable(false);
            readMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link resource is resolved at click time, not when the row is built.
                    Uri source = Uri.parse(TrainingUnit.this.getLink(level));
                    Intent intent = new Intent(Intent.ACTION_VIEW, source);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            ((LinearLayout) view).addView(trainingDescritpionLayout);
        }

        // Returns the same view it was given, now filled; TrainingDay ignores this result.
        return view;
    }

    public static List<TrainingUnit> getAllUnits()
    {
        // Fixed-size list over a fresh values() array in declaration order TRAINING1..TRAINING4;
        // add or remove throws UnsupportedOperationException.
        return Arrays.asList(TrainingUnit.values());
    }
}
