/*
 * Collects one approach (a distance and a start date and time) and saves it through the
 * application's DAO session. The distance field's text watcher and onPrepareOptionsMenu keep the
 * save item disabled while the field is empty. Touching the date or time field opens a dialog
 * whose button writes the picked values into the shared calendar and reformats the field. Saving
 * inserts the approach and, if the checkbox is ticked, stores a recent GPS fix linked to it and
 * runs an ApproachWeatherUpdater on it before the screen closes.
 */
package pl.ixvovik.mobile.coopertest.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import pl.ixvovik.mobile.coopertest.R;
import pl.ixvovik.mobile.coopertest.application.CooperTest;
import pl.ixvovik.mobile.coopertest.dao.Approach;
import pl.ixvovik.mobile.coopertest.dao.ApproachDao;
import pl.ixvovik.mobile.coopertest.dao.Coordinate;
import pl.ixvovik.mobile.coopertest.dao.CoordinateDao;
import pl.ixvovik.mobile.coopertest.services.ApproachWeatherUpdater;

public class AddApproachActivity extends ActionBarActivity {

  private static final String TAG_ADD_APPROACH_ACTIVITY = "ADD APPROACH ACTIVITY";
  private EditText distanceInput;
  /**
   * Stays null until onCreateOptionsMenu runs, which is why the text watcher checks it first.
   */
  private Menu optionsMenu;
  private EditText dateInput;
  private EditText timeInput;
  private CheckBox checkbox;
  private ApproachDao approachDao;
  private CoordinateDao coordinateDao;
  /**
   * Holds the start date and time being edited; both picker buttons change parts of it and
   * saveApproach reads it for the approach and the coordinate.
   */
  private Calendar calendar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The application object supplies the title typeface and the DAO session used below.
    final CooperTest application = (CooperTest) getApplicationContext();

    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayShowTitleEnabled(false);
    // The action bar shows a custom title view in the application typeface instead of the plain
    // title.
    View v = LayoutInflater.from(this).inflate(R.layout.title_view, null);
    TextView textView = (TextView) v.findViewById(R.id.title_view_label);
    textView.setText(getString(R.string.title_activity_add_approach));
    textView.setTypeface(application.getTypeface());
    actionBar.setCustomView(v);

    // Both DAOs come from the same session, so the approach and its coordinate are written through
    // one session.
    approachDao = application.getDaoSession().getApproachDao();
    coordinateDao = application.getDaoSession().getCoordinateDao();

    setContentView(R.layout.activity_add_approach);

    checkbox = (CheckBox) findViewById(R.id.add_approach_checkbox);
    distanceInput = (EditText) findViewById(R.id.distanceInput);
    distanceInput.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence s, int start,
                                    int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start,
                                int before, int count) {

      }

      // The first menu item is enabled only while the distance field holds text. Text restored
      // after a rotation arrives before the menu exists; onPrepareOptionsMenu then reads it.
      public void afterTextChanged(Editable s) {
        if (optionsMenu == null) {
          return;
        }
        if (s.length() != 0) {
          optionsMenu.getItem(0).setEnabled(true);
        }else{
          optionsMenu.getItem(0).setEnabled(false);
        }
      }

    });

    final View datePickerView = View.inflate(this, R.layout.date_picker, null);
    final View timePickerView = View.inflate(this, R.layout.time_picker, null);
    final AlertDialog dateDialog = new AlertDialog.Builder(this).create();
    final AlertDialog timeDialog = new AlertDialog.Builder(this).create();

    dateInput = (EditText) findViewById(R.id.date_input);
    timeInput = (EditText) findViewById(R.id.time_input);
    // The calendar starts at the current moment, so an untouched form saves the time the screen
    // was opened.
    calendar = new GregorianCalendar();
    // Formats use the default locale; the day 5 of month 3 shows as 05.03 followed by the
    // four-digit year, and 18:30 shows in 24-hour form.
    final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    dateInput.setText(dateFormat.format(calendar.getTime()));
    final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    timeInput.setText(timeFormat.format(calendar.getTime()));

    datePickerView.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        DatePicker datePicker = (DatePicker) datePickerView.findViewById(R.id.date_picker);
        // DatePicker months are zero-based like Calendar's, so they pass straight through; the
        // hour and minute already in the calendar are kept, e.g. 18:30 survives a date change.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        dateInput.setText(dateFormat.format(calendar.getTime()));
        dateDialog.dismiss();
      }
    });

    timePickerView.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        TimePicker timePicker = (TimePicker) timePickerView.findViewById(R.id.time_picker);
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();

        // Only the hour and minute change; year, month and day are read back from the calendar so
        // an earlier date choice is kept.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), hour, minute);
        timeInput.setText(timeFormat.format(calendar.getTime()));
        timeDialog.dismiss();
      }
    });

    // Returning true consumes the touch, so the field does not handle it as normal text input; the
    // date can only be changed through the dialog.
    dateInput.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        // The same picker view is set on each touch, so the picker keeps the last values the user
        // scrolled to.
        dateDialog.setView(datePickerView);
        dateDialog.show();
        return true;
      }
    });

    timeInput.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        timeDialog.setView(timePickerView);
        timeDialog.show();
        return true;
      }
    });


  }


  /**
   * Keeping the menu reference lets the text watcher toggle the save item after the menu exists.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    Log.e(TAG_ADD_APPROACH_ACTIVITY, "onCreateOptionsMenu()");
    getMenuInflater().inflate(R.menu.menu_add_approach, menu);
    optionsMenu = menu;

    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    Log.e(TAG_ADD_APPROACH_ACTIVITY, "onPrepareOptionsMenu()");
    // The save item is disabled while the distance is empty, so no approach is saved without one.
    menu.getItem(0).setEnabled(distanceInput.getText().length() != 0);
    return true;
  }


  /**
   * Up navigation closes the screen without saving; the add option saves, and saveApproach closes
   * the screen itself when parsing succeeds.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    boolean result = true;
    //noinspection SimplifiableIfStatement
    if (id == android.R.id.home) {
      finish();
    } else if (id == R.id.add_approach_option) {
      saveApproach();
    } else {
      result = super.onOptionsItemSelected(item);
    }

    return result;
  }

  /**
   * The approach is inserted before the coordinate so that its id is there to link the coordinate
   * to it.
   */
  private void saveApproach() {
    Approach newApproach = new Approach();
    try {
      newApproach.setDistance(Float.parseFloat(distanceInput.getText().toString()));
    } catch (NumberFormatException e) {
      // Text that is not a number, such as a lone ".", keeps the form open.
      return;
    }
    newApproach.setIsFinished(true);
    // The start date comes from the calendar the pickers edited, not from the moment of saving.
    newApproach.setStartDate(calendar.getTime());
    approachDao.insert(newApproach);
    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    //noinspection ResourceType
    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

    if (checkbox.isChecked()) {

      // Only a GPS fix from the last 30 minutes is stored.
      if (location != null && location.getTime() > Calendar.getInstance().getTimeInMillis() - 30 * 60 * 1000) {
        Coordinate newCoordinate = new Coordinate();
        newCoordinate.setLatitude(location.getLatitude());
        newCoordinate.setLongitude(location.getLongitude());
        // The coordinate takes the approach's chosen start date rather than the fix's own time.
        newCoordinate.setDate(calendar.getTime());
        newCoordinate.setApproachId(newApproach.getId());
        coordinateDao.insert(newCoordinate);
      }

      // The updater runs whenever the checkbox is ticked, even when no recent fix was found and no
      // coordinate was stored.
      new ApproachWeatherUpdater(approachDao).execute(newApproach);
    }
    finish();
  }



}
