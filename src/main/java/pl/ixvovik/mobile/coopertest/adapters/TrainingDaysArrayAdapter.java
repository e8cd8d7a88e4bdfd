/*
 * Supplies training-day rows. Each row is built by TrainingDay.getView from the shared approach,
 * the user's level and whether that day is the expanded one. The expanded day is matched by
 * reference and can be cleared with null. A non-null day is accepted only if it has a training
 * unit, so days without one cannot become expanded.
 */
package pl.ixvovik.mobile.coopertest.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import pl.ixvovik.mobile.coopertest.dao.Approach;
import pl.ixvovik.mobile.coopertest.models.Level;
import pl.ixvovik.mobile.coopertest.models.TrainingDay;

public class TrainingDaysArrayAdapter extends ArrayAdapter<TrainingDay> {

    private TrainingDay expandedDay;

    public TrainingDay getExpandedDay() {
        return expandedDay;
    }

    public void setExpandedDay(TrainingDay expandedDay) {
        // A day with no training unit is ignored and the previous expanded day stays set.
        if (expandedDay != null) {
            if (expandedDay.getTrainingUnit() != null) {
                this.expandedDay = expandedDay;
            }
        } else {
            this.expandedDay = expandedDay;
        }
    }

    private Approach approach;
    private int userLevel;

    public TrainingDaysArrayAdapter(Context context, int resource, int textViewResourceId, TrainingDay[] objects, Approach approach, int userLevel) {
        super(context, resource, textViewResourceId, objects);
        this.approach = approach;
        this.userLevel = userLevel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrainingDay trainingDay = getItem(position);
        // convertView is never reused, so a new row is built on every call. The context must be an
        // Activity or the cast fails. The int level is converted on each call.
        return trainingDay.getView(((Activity) getContext()).getLayoutInflater(), approach, Level.intToLevel(userLevel), expandedDay == trainingDay);
    }


}
