/*
 * Builds the rows of a list of approaches. The base adapter inflates or reuses each row, the
 * Approach fills its own labels, and then the adapter adds styling by list position and state: a
 * green or red strip for finished or unfinished runs, a cup icon on the beast approach, and a
 * larger first row. An optional label is shown only while the list is empty, and its visibility is
 * updated on every data change.
 */
package pl.ixvovik.mobile.coopertest.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pl.ixvovik.mobile.coopertest.R;
import pl.ixvovik.mobile.coopertest.dao.Approach;

public class ApproachesArrayAdapter extends ArrayAdapter<Approach> {

    /**
     * Matched by reference in getView, so only this exact instance gets the cup icon, not an equal
     * copy.
     */
    private Approach beastApproach;

    public void setBeastApproach(Approach beastApproach) {
        this.beastApproach = beastApproach;
    }

    private TextView anyApproachesLabel;

    public void setAnyApproachesLabel(TextView anyApproachesLabel) {
        this.anyApproachesLabel = anyApproachesLabel;
        // Refreshes at once so the new label shows the right visibility for the current count.
        notifyDataSetChanged();
    }

    public ApproachesArrayAdapter(Context context, int resource, int textViewResourceId, List<Approach> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses convertView and sets the item's toString text;
        // Approach.getView then overwrites each label it owns.
        View view = super.getView(position, convertView, parent);
        Approach approach = getItem(position);
        view = approach.getView(view);
        view.findViewById(R.id.approach_left_line).setBackgroundColor(approach.getIsFinished() ? getContext().getResources().getColor(R.color.custom_green) : getContext().getResources().getColor(R.color.custom_red));

        TextView distanceLabel = (TextView) view.findViewById(R.id.approach_distance_label);

        if (approach == beastApproach) {
            Drawable cup = ContextCompat.getDrawable(getContext(), R.drawable.ic_cup);
            distanceLabel.setCompoundDrawablesWithIntrinsicBounds(cup, null, null, null);
        } else {
            // Rows are recycled, so the icon must be cleared or a reused row would keep the cup.
            distanceLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        float scale = getContext().getResources().getDisplayMetrics().density;

        if (position == 0) {
            view.setBackgroundColor(Color.WHITE);
            // Converts dp to pixels and rounds to nearest: with density 2.0, 110 * 2 + 0.5 =
            // 220.5, which truncates to 220.
            view.setMinimumHeight((int) (110 * scale + 0.5f));
            distanceLabel.setTextSize(32f);
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setMinimumHeight((int) (70 * scale + 0.5f));
            distanceLabel.setTextSize(22f);
        }

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Runs before the base notify, so the empty label tracks getCount on every change,
        // including when items are added or removed.
        if (anyApproachesLabel != null) {
            anyApproachesLabel.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
        }
        super.notifyDataSetChanged();
    }
}
