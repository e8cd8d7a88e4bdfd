/*
 * Shows one Event, picked by the "event" argument, with its name, date, whole-kilometre distance,
 * an icon looked up by name, and its training units sorted with TrainingComparator. The list
 * adapter also receives the most recent finished Approach, which may be null. Item clicks go to a
 * TrainingOnClickListener built on the same adapter.
 */
package pl.ixvovik.mobile.coopertest.activities.fragments;

import android.app.Fragment;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import pl.ixvovik.mobile.coopertest.R;
import pl.ixvovik.mobile.coopertest.adapters.TrainingsArrayAdapter;
import pl.ixvovik.mobile.coopertest.application.CooperTest;
import pl.ixvovik.mobile.coopertest.comparators.TrainingComparator;
import pl.ixvovik.mobile.coopertest.dao.Approach;
import pl.ixvovik.mobile.coopertest.dao.ApproachDao;
import pl.ixvovik.mobile.coopertest.listeners.TrainingOnClickListener;
import pl.ixvovik.mobile.coopertest.models.Event;
import pl.ixvovik.mobile.coopertest.models.TrainingUnit;

public class EventFragment extends Fragment {

    private ListView listView;
    private TrainingsArrayAdapter adapter;
    private Typeface typeFace;
    private ApproachDao dao;
    private Approach approach;
    private Event event;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The "event" argument must hold the exact name of an Event constant; Enum.valueOf throws
        // on any other string.
        event = Event.valueOf(getArguments().getString("event"));
        typeFace = ((CooperTest) getActivity().getApplicationContext()).getTypeface();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event, container, false);

        TextView eventNameLabel = (TextView) view.findViewById(R.id.event_name_label);
        eventNameLabel.setTypeface(typeFace);
        eventNameLabel.setText(event.getName());

        TextView eventDateLabel = (TextView) view.findViewById(R.id.event_date_label);
        // The date is formatted as year.month.day, for example "2016.05.01".
        eventDateLabel.setText(new SimpleDateFormat("yyyy.MM.dd").format(event.getDate()));

        TextView eventDistanceLabel = (TextView) view.findViewById(R.id.event_distance_label);
        // The cast truncates the distance, so 21.1 km is shown as "21 km".
        eventDistanceLabel.setText(getResources().getString(R.string.event_distance_label) + " " + (int) event.getDistanceInKm() + " km");

        ImageView imageView = (ImageView) view.findViewById(R.id.event_icon);
        // The drawable name is "ic_" plus the lowercased constant name; a constant FOO maps to
        // ic_foo. getIdentifier returns 0 when no such resource exists.
        int iconId = getResources().getIdentifier("ic_" + event.name().toLowerCase(), "drawable", getActivity().getPackageName());
        Drawable icon = ContextCompat.getDrawable(getActivity(), iconId);
        imageView.setImageDrawable(icon);

        TextView recommendedTrainingsLabel = (TextView) view.findViewById(R.id.recommended_trainings);
        recommendedTrainingsLabel.setTypeface(typeFace);

        CooperTest application = (CooperTest) getActivity().getApplicationContext();
        this.dao = application.getDaoSession().getApproachDao();
        // Picks the finished approach with the newest StartDate. With no finished approaches,
        // unique() returns null.
        this.approach = dao.queryBuilder().where(ApproachDao.Properties.IsFinished.eq(true)).orderDesc(ApproachDao.Properties.StartDate).limit(1).unique();

        // Copies the trainings into an array so they can be sorted without reordering the event's
        // own collection.
        TrainingUnit[] trainingUnits = new TrainingUnit[event.getTraninings().size()];
        event.getTraninings().toArray(trainingUnits);
        Arrays.sort(trainingUnits, new TrainingComparator());

        this.adapter = new TrainingsArrayAdapter(getActivity(), R.layout.training_row_layout, R.id.training_name_label, trainingUnits, approach, false);

        listView = (ListView) view.findViewById(R.id.event_trainings_list);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new TrainingOnClickListener(this.adapter));

        return view;
    }
}
