/*
 * Hosts the navigation drawer and swaps the main container between the test, approaches list and
 * setup fragments by drawer position. Each switch resets the action bar's custom title through
 * onSectionAttached and restoreActionBar. While the last test fragment reports a non-null
 * number-button listener, both drawer selection and the back button are intercepted: a dialog
 * built from that listener is shown instead, and the drawer highlight returns to item 0. Facebook
 * app events are activated on resume and deactivated on pause.
 */
package pl.ixvovik.mobile.coopertest.activities;

import android.app.FragmentManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;

import pl.ixvovik.mobile.coopertest.R;
import pl.ixvovik.mobile.coopertest.activities.fragments.ApproachesListFragment;
import pl.ixvovik.mobile.coopertest.activities.fragments.CooperTestFragment;
import pl.ixvovik.mobile.coopertest.activities.fragments.NavigationDrawerFragment;
import pl.ixvovik.mobile.coopertest.activities.fragments.SetupFragment;
import pl.ixvovik.mobile.coopertest.application.CooperTest;
import pl.ixvovik.mobile.coopertest.services.DialogFactory;

public class DrawerActivity extends ActionBarActivity
    implements NavigationDrawerFragment.NavigationDrawerCallbacks {

  /**
   * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
   */
  private NavigationDrawerFragment mNavigationDrawerFragment;

  /**
   * Used to store the last screen title. For use in {@link #restoreActionBar()}.
   */
  private CharSequence mTitle;
  /**
   * Set only when position 0 is chosen and never cleared when another section replaces it, so the
   * checks below always consult the last test fragment created.
   */
  private CooperTestFragment testFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_drawer);

    mNavigationDrawerFragment = (NavigationDrawerFragment)
        getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
    mTitle = getTitle();

    // Set up the drawer.
    mNavigationDrawerFragment.setUp(
        R.id.navigation_drawer,
        (DrawerLayout) findViewById(R.id.drawer_layout));
  }

  @Override
  public void onNavigationDrawerItemSelected(int position) {
    FragmentManager fragmentManager;
    // A non-null listener blocks navigation; the requested section is ignored and the dialog is
    // shown instead.
    if (testFragment != null && testFragment.getLastNumberButtonOnCheckedListener() != null) {
      rescueTraining();
      // Moves the drawer selection back to item 0, the test screen's position here, without
      // re-entering this method.
      mNavigationDrawerFragment.selectItemWithoutCallback(0);
    } else {
      // Content fragments go through the platform fragment manager, while the drawer fragment was
      // found through the support manager in onCreate.
      fragmentManager = getFragmentManager();
      switch (position) {
        case 0:
          // Choosing position 0 always builds a fresh test fragment and keeps a reference to it
          // for the checks above.
          testFragment = new CooperTestFragment();
          fragmentManager.beginTransaction()
              .replace(R.id.container, testFragment)
              .commit();
          break;
        case 1:
          fragmentManager.beginTransaction()
              .replace(R.id.container, new ApproachesListFragment())
              .commit();

          break;
        case 2:
          fragmentManager.beginTransaction()
              .replace(R.id.container, new SetupFragment())
              .commit();

          break;
        default:
          break;
      }
      // Positions outside 0 to 2 replace nothing and leave the title unchanged, but the action bar
      // is still redrawn.
      onSectionAttached(position);
    }
  }

  public void onSectionAttached(int number) {

    switch (number) {
      case 0:
        mTitle = this.getString(R.string.title_test);
        break;
      case 1:
        mTitle = this.getString(R.string.title_approaches);
        break;
      case 2:
        mTitle = this.getString(R.string.title_setup);
        break;
      default:
        break;
    }
    restoreActionBar();
  }

  @SuppressWarnings("deprecation")
  public void restoreActionBar() {
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayShowTitleEnabled(false);
    View v = LayoutInflater.from(this).inflate(R.layout.title_view, null);
    TextView textView = (TextView) v.findViewById(R.id.title_view_label);
    textView.setText(mTitle);
    Typeface typeFace = ((CooperTest) getApplicationContext()).getTypeface();
    textView.setTypeface(typeFace);
    actionBar.setCustomView(v);
  }


  /**
   * The dialog is built from the test fragment's current number-button listener.
   */
  private void rescueTraining() {
    DialogFactory dialogFactory = new DialogFactory();
    DialogFactory.NumberButtonOnCheckedListener lastNumberButtonOnCheckedListener = testFragment.getLastNumberButtonOnCheckedListener();
    dialogFactory.createCustomDialog(this, lastNumberButtonOnCheckedListener);
    dialogFactory.show();
  }

  @Override
  public void onBackPressed() {
    // Back is intercepted under the same condition as drawer navigation, so the screen cannot be
    // left without the dialog appearing first.
    if (testFragment != null && testFragment.getLastNumberButtonOnCheckedListener() != null) {
      rescueTraining();
    } else {
      super.onBackPressed();
    }
  }


  @Override
  protected void onPause() {
    AppEventsLogger.deactivateApp(this);
    super.onPause();
  }

  @Override
  protected void onResume() {
    AppEventsLogger.activateApp(this);
    super.onResume();
  }
}
