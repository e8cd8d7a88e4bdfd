/*
 * Lists every stored approach, sorted with ApproachDateComparator, and tells the adapter which
 * approach is greatest by ApproachDistanceComparator. onCreate gets the DAO and turns on the
 * options menu, and onCreateView builds the adapter and the click handlers. onResume reloads the
 * list from the DAO, so approaches added in AddApproachActivity appear on return. A long press
 * deletes an approach after confirmation, and a click on a finished approach opens
 * TrainingsListActivity with its id.
 */
package pl.ixvovik.mobile.coopertest.activities.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import pl.ixvovik.mobile.coopertest.R;
import pl.ixvovik.mobile.coopertest.activities.AddApproachActivity;
import pl.ixvovik.mobile.coopertest.activities.TrainingsListActivity;
import pl.ixvovik.mobile.coopertest.adapters.ApproachesArrayAdapter;
import pl.ixvovik.mobile.coopertest.application.CooperTest;
import pl.ixvovik.mobile.coopertest.comparators.ApproachDateComparator;
import pl.ixvovik.mobile.coopertest.comparators.ApproachDistanceComparator;
import pl.ixvovik.mobile.coopertest.dao.Approach;
import pl.ixvovik.mobile.coopertest.dao.ApproachDao;

public class ApproachesListFragment extends Fragment {
    private ApproachesArrayAdapter adapter;
    private ListView listView;
    private ApproachDao dao;
    private List<Approach> approachList;
    private static final String TAG_APPROACHES_LIST_FRAGMENT = "APPROACHES LIST FRAG";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CooperTest application = (CooperTest)getActivity().getApplicationContext();
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        dao = application.getDaoSession().getApproachDao();
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_approaches_list, container, false);
        // The list is loaded here because the adapter needs initial contents, and it is loaded
        // again in onResume, which runs after the view is created.
        approachList = dao.loadAll();
        Collections.sort(approachList, new ApproachDateComparator());
        adapter = new ApproachesArrayAdapter(getActivity(), R.layout.approach_row_layout, R.id.approach_time_label, approachList);
        // Collections.max throws on an empty collection, so the farthest approach is only set when
        // at least one exists.
        if (!approachList.isEmpty()){
            adapter.setBeastApproach(Collections.max(approachList, new ApproachDistanceComparator()));
        }
        adapter.setAnyApproachesLabel((TextView)view.findViewById(R.id.any_approaches_label));
        listView = (ListView) view.findViewById(R.id.approaches_list);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.alert_dialog_title).setMessage(R.string.alert_dialog_content)
                        .setPositiveButton(R.string.alert_dialog_confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The row position is captured when the long press happens.
                                // Calling onResume afterwards reloads and re-sorts the list and
                                // recomputes the farthest approach.
                                dao.delete(adapter.getItem(position));
                                onResume();
                            }
                        })
                        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                // Returning true consumes the long press, so the item click handler does not also
                // run.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Approach approach = adapter.getItem(position);
                // Clicks on approaches that are not finished do nothing.
                if (approach.getIsFinished()){
                    Intent intent = new Intent(getActivity(), TrainingsListActivity.class);
                    intent.putExtra("id", approach.getId());
                    getActivity().startActivity(intent);
                }
            }
        });
        return view;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_approaches, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume(){
        Log.e(TAG_APPROACHES_LIST_FRAGMENT, "onResume()");
        approachList = dao.loadAll();
        Collections.sort(approachList, new ApproachDateComparator());
        // Clearing and refilling the existing adapter keeps the ListView bound to the same adapter
        // while its contents are replaced.
        adapter.clear();
        adapter.addAll(approachList);
        if (!approachList.isEmpty()){
            adapter.setBeastApproach(Collections.max(approachList, new ApproachDistanceComparator()));
        }
        // The superclass call comes last, after the list has been refreshed.
        super.onResume();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.add_approach_option) {
            Intent intent = new Intent(getActivity(), AddApproachActivity.class);
            getActivity().startActivity(intent);
            result = true;
        } else {
            // Items other than "add approach" are left to the superclass.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
