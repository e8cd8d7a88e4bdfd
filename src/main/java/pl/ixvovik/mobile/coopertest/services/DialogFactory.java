/*
 * Builds a title-less dialog holding three toggle buttons that must be checked in order 1, 2, 3.
 * Each button's listener holds the button before it. Checking a button whose predecessor is
 * unchecked undoes the check, while an accepted check colours the text and disables the button so
 * it cannot be unchecked. The caller supplies the listener for the third button, which also
 * receives the dialog. createCustomDialog must run before show, since show uses the dialog it
 * stores.
 */
package pl.ixvovik.mobile.coopertest.services;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import pl.ixvovik.mobile.coopertest.R;
import pl.ixvovik.mobile.coopertest.application.CooperTest;

public class DialogFactory {

    protected Dialog dialog;

    private Context context;

    private Typeface typeFace;

    public void createCustomDialog(final Context context, NumberButtonOnCheckedListener lastNumberButtonOnCheckedListener) {

        // Expects the application context to be a CooperTest; any other application class fails
        // this cast.
        typeFace = ((CooperTest)context.getApplicationContext()).getTypeface();

        dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.cancel_approch_dialog, null, false);
        // Tapping outside the dialog cancels it, as does the exit button below.
        dialog.setCanceledOnTouchOutside(true);

        dialog.setContentView(view);

        Button exitButton = (Button) dialog.findViewById(R.id.exit_dialog_button);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView textView = (TextView) dialog.findViewById(R.id.custom_dialog_text);
        textView.setTypeface(typeFace);

        ToggleButton numberButton1 = (ToggleButton)dialog.findViewById(R.id.number_button_1);
        ToggleButton numberButton2 = (ToggleButton)dialog.findViewById(R.id.number_button_2);
        ToggleButton numberButton3 = (ToggleButton)dialog.findViewById(R.id.number_button_3);

        numberButton1.setTypeface(typeFace);
        numberButton2.setTypeface(typeFace);
        numberButton3.setTypeface(typeFace);

        // The first button has no predecessor, so any change to it is accepted.
        numberButton1.setOnCheckedChangeListener(new NumberButtonOnCheckedListener(context));

        NumberButtonOnCheckedListener numberButtonOnCheckedListener = new NumberButtonOnCheckedListener(context);
        numberButtonOnCheckedListener.setPreviousOne(numberButton1);

        numberButton2.setOnCheckedChangeListener(numberButtonOnCheckedListener);

        // The caller's listener is bound to the second button and to this dialog; calling
        // createCustomDialog twice with the same listener rebinds it to the newer dialog.
        lastNumberButtonOnCheckedListener.setPreviousOne(numberButton2);
        lastNumberButtonOnCheckedListener.setDialog(dialog);

        numberButton3.setOnCheckedChangeListener(lastNumberButtonOnCheckedListener);
    }

    public void show(){
        dialog.show();
    }

    /**
     * Enforces the check order for one toggle button; previousOne stays null for the first button
     * of a chain.
     */
    public static class NumberButtonOnCheckedListener implements CompoundButton.OnCheckedChangeListener {

        private ToggleButton previousOne;

        public void setPreviousOne(ToggleButton previousOne) {
            this.previousOne = previousOne;
        }

        /**
         * Only stores the dialog in the protected field, where subclasses can reach it.
         */
        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        protected Dialog dialog;

        private Context context;

        public NumberButtonOnCheckedListener(Context context) {
            this.context = context;
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // With the previous button unchecked, the button is unchecked again. That fires this
            // listener once more with isChecked false; setChecked(false) then changes nothing, so
            // there are no further callbacks.
            if (previousOne != null) {
                if (previousOne.isChecked()) {
                    // Accepted change: blue text when checked, white otherwise, then the button is
                    // disabled so its state is frozen.
                    button.setTextColor(isChecked ? context.getResources().getColor(R.color.custom_blue) : Color.WHITE);
                    button.setEnabled(false);
                } else {
                    button.setChecked(false);
                }
            } else {
                button.setTextColor(isChecked ? context.getResources().getColor(R.color.custom_blue) : Color.WHITE);
                button.setEnabled(false);
            }
        }
    }
}
