/*
 * Toggles which row of a TrainingsArrayAdapter is shown expanded when a row is tapped.
 */
package pl.ixvovik.mobile.coopertest.listeners;

import android.view.View;
import android.widget.AdapterView;

import pl.ixvovik.mobile.coopertest.adapters.TrainingsArrayAdapter;

/**
 * A tap on a row makes it the adapter's expanded view; a tap on the expanded row collapses it.
 */
public class TrainingOnClickListener implements AdapterView.OnItemClickListener {

    private TrainingsArrayAdapter adapter;

    public TrainingOnClickListener(TrainingsArrayAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Compares row views by reference: tapping the expanded row stores null, and tapping any
        // other row makes it the expanded one. notifyDataSetChanged then redraws the rows.
        adapter.setExpandedView(view == adapter.getExpandedView() ? null : view);
        adapter.notifyDataSetChanged();
    }
}
