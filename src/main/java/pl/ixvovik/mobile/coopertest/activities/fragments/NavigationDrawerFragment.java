/*
 * Shows a white single-choice list of three section titles and reports taps to the hosting
 * activity. onAttach stores the activity as the callback before onCreate selects the first
 * section, so the host hears about position 0 before any view exists. The list is built in
 * onCreateView and checked at the stored position. setUp must be called later with the
 * DrawerLayout, and only after that does a selection also close the drawer.
 * selectItemWithoutCallback lets the host move the check mark without being notified back.
 */
package pl.ixvovik.mobile.coopertest.activities.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import pl.ixvovik.mobile.coopertest.R;

/**
 * Drawer list of the sections: test (0), approaches (1) and setup (2). The hosting activity
 * receives the chosen section through {@link NavigationDrawerCallbacks}.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    /**
     * Index of the checked section. It is kept between onCreate and onCreateView because the list
     * does not exist yet when the first selection is made.
     */
    private int mCurrentSelectedPosition = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement NavigationDrawerCallbacks; otherwise this cast throws
        // ClassCastException when the fragment is attached.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app opens on the first section.
        selectItem(mCurrentSelectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = new ListView(getActivity());
        mDrawerListView.setBackgroundColor(Color.WHITE);
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1, android.R.id.text1,
                new String[]{getString(R.string.title_test), getString(R.string.title_approaches),
                        getString(R.string.title_setup)}));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // Applies a selection made before the view existed, such as the position 0 chosen in
        // onCreate.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return mDrawerListView;
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    private void selectItem(int position) {
        selectItemWithoutCallback(position);
        // Null until setUp runs, which is still the case for the selection made in onCreate, so
        // the drawer is only closed for later taps.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    /**
     * Marks the item as chosen without telling the activity.
     */
    public void selectItemWithoutCallback(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            // Before onCreateView the list is null, and the stored position is applied when the
            // list is built instead.
            mDrawerListView.setItemChecked(position, true);
        }
    }
}
