/*
 * Adapter over training units that inflates a fresh training_row_layout for every position,
 * without binding unit data or reusing convertView. It keeps an approach, a favourite-buttons flag
 * and an expanded view given by the caller. Its context must be an Activity for the inflater cast
 * to work.
 */
package pl.ixvovik.mobile.coopertest.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import pl.ixvovik.mobile.coopertest.R;
import pl.ixvovik.mobile.coopertest.dao.Approach;
import pl.ixvovik.mobile.coopertest.models.TrainingUnit;

public class TrainingsArrayAdapter extends ArrayAdapter<TrainingUnit> {

    private Approach approach;
    private boolean favButtons;
    private View expandedView;

    public View getExpandedView() {
        return expandedView;
    }

    public void setExpandedView(View expandedView) {
        this.expandedView = expandedView;
    }

    public TrainingsArrayAdapter(Context context, int resource, int textViewResourceId, TrainingUnit[] objects, Approach approach, boolean favButtons) {
        super(context, resource, textViewResourceId, objects);
        this.approach = approach;
        this.favButtons = favButtons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated with a null parent, so layout params from the row's root are not applied
        // against the list.
        return ((Activity)getContext()).getLayoutInflater().inflate(R.layout.training_row_layout, null);
    }
}
