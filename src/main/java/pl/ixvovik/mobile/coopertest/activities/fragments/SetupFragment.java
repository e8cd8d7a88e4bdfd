/*
 * Lets the user pick a level from a radio group. The index of the checked button is stored in
 * private shared preferences under "USER_LEVEL", and the label and description come from the
 * string resources level_N and level_N_description. On creation, a stored level re-checks its
 * button, which runs the same listener; with no stored level, a hint is shown instead.
 */
package pl.ixvovik.mobile.coopertest.activities.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import pl.ixvovik.mobile.coopertest.R;
import pl.ixvovik.mobile.coopertest.application.CooperTest;

public class SetupFragment extends Fragment {

    private SharedPreferences prefs;

    private TextView iAmLabel;
    private TextView userLevelHint;
    private Typeface typeface;

    private RadioGroup radioGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeface = ((CooperTest) getActivity().getApplicationContext()).getTypeface();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_setup, container, false);

        userLevelHint = (TextView) view.findViewById(R.id.user_level_hint);
        iAmLabel = (TextView) view.findViewById(R.id.i_am_label);
        iAmLabel.setTypeface(typeface);

        radioGroup = (RadioGroup) view.findViewById(R.id.user_level_radios);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The child index, not the view id, is what gets stored, so the order of the
                // buttons in the layout defines the levels. For example, the third button gives 2
                // and the string level_2.
                int checkedLevel = radioGroup.indexOfChild(radioGroup.findViewById(checkedId));
                prefs.edit().putInt("USER_LEVEL", checkedLevel).apply();

                TextView userLevelLabel = (TextView) view.findViewById(R.id.user_level_label);
                userLevelLabel.setVisibility(View.VISIBLE);
                userLevelHint.setVisibility(View.GONE);
                int stringId = getResources().getIdentifier("level_" + checkedLevel, "string",
                        getActivity().getPackageName());
                int descriptionStringId = getResources().getIdentifier("level_" + checkedLevel + "_description", "string",
                        getActivity().getPackageName());
                userLevelLabel.setText(stringId);
                userLevelLabel.setTypeface(typeface);

                TextView levelDescription = (TextView) view.findViewById(R.id.user_level_description);
                levelDescription.setVisibility(View.VISIBLE);
                levelDescription.setText(descriptionStringId);
            }
        });

        // prefs must be assigned before the setChecked call below, because that call fires the
        // listener, which writes to prefs.
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        // A stored -1 is treated as no level chosen yet, and only the hint is shown.
        int userLevel = prefs.getInt("USER_LEVEL", -1);
        if (userLevel != -1) {
            // Checking the saved button fires the listener. It writes the same value back and
            // reveals the level label and description.
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(userLevel);
            radioButton.setChecked(true);
        } else {
            userLevelHint.setVisibility(View.VISIBLE);
        }

        return view;
    }

}
