/*
 * Persisted record of one run, with distance, start time, place, weather and finished flag, plus a
 * lazily loaded list of GPS coordinates. A DaoSession is attached to it, and its DAO is used to
 * load coordinates and to delete, update or refresh it. Beyond storage, it works out pace and
 * distance in km, fills an approach list row's labels and weather icon, and grades the distance
 * into one of five rating strings using sportsman, sex and age tables. Text and icons are resolved
 * through the context captured from CooperTest when the object is built.
 */
package pl.ixvovik.mobile.coopertest.dao;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.dao.DaoException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pl.ixvovik.mobile.coopertest.R;
import pl.ixvovik.mobile.coopertest.application.CooperTest;
import pl.ixvovik.mobile.coopertest.models.Test;

public class Approach {

    /**
     * Key used to query this approach's coordinates.
     */
    private Long id;
    /**
     * In metres, as getDistanceInKm divides by 1000 and labels the result km; must be non-null for
     * pace, rating and display.
     */
    private Float distance;
    private Date startDate;
    private String locationName;
    /**
     * Null means weather was never fetched; CooperTest queries such rows at startup.
     */
    private Double temperature;
    /**
     * Appended to "ic_w" to look up a drawable by name in getView.
     */
    private String weatherCode;
    /**
     * Unboxed in getPaceString, so a null value throws there.
     */
    private Boolean isFinished;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient ApproachDao myDao;

    /**
     * Cache for the to-many relation; null means not loaded yet, or reset.
     */
    private List<Coordinate> coordinateList;

    /**
     * Taken from the static application instance at construction; it is null if the object is
     * built before CooperTest.onCreate sets it.
     */
    private Context context = CooperTest.getContext();

    public Approach() {
    }

    public Approach(Long id) {
        this.id = id;
    }

    /**
     * Fills every column but attaches no session, so delete, update, refresh and the first
     * getCoordinateList throw until __setDaoSession is called.
     */
    public Approach(Long id, Float distance, Date startDate, String locationName, Double temperature, String weatherCode, Boolean isFinished) {
        this.id = id;
        this.distance = distance;
        this.startDate = startDate;
        this.locationName = locationName;
        this.temperature = temperature;
        this.weatherCode = weatherCode;
        this.isFinished = isFinished;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, and later DAO calls throw.
        myDao = daoSession != null ? daoSession.getApproachDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public Double getTemperature() {
        return temperature;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    public String getWeatherCode() {
        return weatherCode;
    }

    public void setWeatherCode(String weatherCode) {
        this.weatherCode = weatherCode;
    }

    public Boolean getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(Boolean isFinished) {
        this.isFinished = isFinished;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<Coordinate> getCoordinateList() {
        if (coordinateList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CoordinateDao targetDao = daoSession.getCoordinateDao();
            // The query runs outside the lock, so two threads may both query. Only the first
            // result is kept, and both callers then return the same list.
            List<Coordinate> coordinateListNew = targetDao._queryApproach_CoordinateList(id);
            synchronized (this) {
                if(coordinateList == null) {
                    coordinateList = coordinateListNew;
                }
            }
        }
        return coordinateList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetCoordinateList() {
        // The next getCoordinateList queries again and needs an attached session.
        coordinateList = null;
    }

    /**
     * Deletes this entity through its DAO.
     * Entity must be attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Updates this entity through its DAO.
     * Entity must be attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Refreshes this entity through its DAO.
     * Entity must be attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Divides the test duration by distance; getPaceString treats the result as seconds per
     * kilometre. A zero distance gives Infinity, which getPaceString shows as empty.
     */
    public float getPace() {
        return Test.TEST_DURATION / distance;
    }

    public float getPaceInSecondsPerMeter() {
        // Divides the per-kilometre pace by 1000 to get a per-metre value.
        return getPace() / 1000;
    }

    public double[] getLongitudeArray() {
        // getCoordinateList is called on every pass but only queries the first time. After that it
        // returns the cached list, and it throws if detached and not yet loaded.
        double[] array = new double[getCoordinateList().size()];

        for (int i = 0; i < getCoordinateList().size(); i++) {
            array[i] = getCoordinateList().get(i).getLongitude();
        }

        // Index i matches index i of getLatitudeArray, since both read the same cached list in
        // order.
        return array;
    }

    public double[] getLatitudeArray() {
        double[] array = new double[getCoordinateList().size()];

        for (int i = 0; i < getCoordinateList().size(); i++) {
            array[i] = getCoordinateList().get(i).getLatitude();
        }

        return array;
    }

    /**
     * For example, 2450 m gives 2.45.
     */
    public float getDistanceInKm() {
        return distance / 1000;
    }

    /**
     * Writes this approach into an existing row view that must contain all the approach_* ids, and
     * returns that same view.
     */
    public View getView(View view) {
        TextView distanceLabel = (TextView) view.findViewById(R.id.approach_distance_label);
        // Uses the default locale, so the decimal separator may be a comma; 2.45 km shows as "2.45
        // km" in an English locale.
        distanceLabel.setText(String.format("%.2f", getDistanceInKm()) + " km");

        TextView paceLabel = (TextView) view.findViewById(R.id.approach_pace_label);
        paceLabel.setText(getPaceString());

        TextView dateLabel = (TextView) view.findViewById(R.id.approach_date_label);
        // A new formatter is created per call; the date and time use the device's default time
        // zone.
        dateLabel.setText(new SimpleDateFormat("dd.MM.yyyy").format(startDate));

        TextView timeLabel = (TextView) view.findViewById(R.id.approach_time_label);
        timeLabel.setText(new SimpleDateFormat("HH:mm").format(startDate));

        TextView locationLabel = (TextView) view.findViewById(R.id.approach_location_label);
        if (locationName != null) {
            locationLabel.setText(locationName);
        } else {
            // Cleared explicitly because rows are recycled and would otherwise keep another
            // approach's text.
            locationLabel.setText("");
        }

        TextView weatherLabel = (TextView) view.findViewById(R.id.approach_weather_label);
        if (temperature != null) {
            weatherLabel.setText(String.format("%.1f", temperature) + " C");
        } else {
            weatherLabel.setText("");
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.approach_weather_image);
        if (weatherCode != null) {
            imageView.setVisibility(View.VISIBLE);
            // Builds the resource name from the code; for example code "10" looks up drawable
            // ic_w10. getIdentifier returns 0 when no such drawable exists.
            int iconId = context.getResources().getIdentifier("ic_w" + weatherCode,
                    "drawable", context.getPackageName());
            Drawable icon = ContextCompat.getDrawable(context, iconId);
            imageView.setImageDrawable(icon);
        } else {
            // Only the image is removed; the view's visibility is left as it was.
            imageView.setImageDrawable(null);
        }

        return view;
    }

    public String getPaceString() {
        int pace;
        String s;
        float f = getPace();
        // Only finished runs with a pace from 120 to 900 seconds per km, that is 2 to 15 minutes
        // per km, are shown. Otherwise the result is empty.
        if (!isFinished || f < 120 || f > 900) {
            s = "";
        } else {
            // Truncates fractions of a second. For example, 330.7 becomes 330, which is 5 minutes
            // and 30 seconds, formatted as "<pace label> 5'30/km".
            pace =  (int) f;
            int minutes = pace / 60;
            int seconds = pace % 60;
            s = String.format(context.getString(R.string.approach_pace) + " %d'%02d/km", minutes, seconds);
        }

        return s;
    }

    public String getRate(boolean male, boolean sportsman, int age) {
        String s;

        // All five labels are loaded from resources up front, whichever branch is taken.
        String veryBad = context.getResources().getString(R.string.rate_very_bad);
        String bad = context.getResources().getString(R.string.rate_bad);
        String mid = context.getResources().getString(R.string.rate_mid);
        String good = context.getResources().getString(R.string.rate_good);
        String veryGood = context.getResources().getString(R.string.rate_very_good);



        // Sportsman tables depend only on sex and ignore age.
        if (sportsman) {
            if (male) {
                // Each bound is an exclusive upper limit for its grade. A distance of exactly 2800
                // m is not below 2800, so it falls to the next test and is rated bad.
                if (distance < 2800) {
                    s = veryBad;
                } else if (distance < 3100) {
                    s = bad;
                } else if (distance < 3400) {
                    s = mid;
                } else if (distance < 3700) {
                    s = good;
                } else {
                    s = veryGood;
                }
            } else {
                if (distance < 2100) {
                    s = veryBad;
                } else if (distance < 2400) {
                    s = bad;
                } else if (distance < 2700) {
                    s = mid;
                } else if (distance < 3000) {
                    s = good;
                } else {
                    s= veryGood;
                }
            }
        } else {
            // Ages 8 to 12 have tables of their own and are matched exactly; any other age goes on
            // to the range checks below.
            if (age == 8) {
                if (male) {
                    if (distance < 1040) {
                        s= veryBad;
                    } else if (distance < 1420) {
                        s= bad;
                    } else if (distance < 1810) {
                        s= mid;
                    } else if (distance < 2190) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                } else {
                    if (distance < 980) {
                        s= veryBad;
                    } else if (distance < 1320) {
                        s= bad;
                    } else if (distance < 1670) {
                        s= mid;
                    } else if (distance < 2010) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                }
            } else if (age == 9) {
                if (male) {
                    if (distance < 1120) {
                        s= veryBad;
                    } else if (distance < 1540) {
                        s= bad;
                    } else if (distance < 1950) {
                        s= mid;
                    } else if (distance < 2350) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                } else {
                    if (distance < 1040) {
                        s= veryBad;
                    } else if (distance < 1400) {
                        s= bad;
                    } else if (distance < 1770) {
                        s= mid;
                    } else if (distance < 2120) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                }
            } else if (age == 10) {
                if (male) {
                    if (distance < 1260) {
                        s= veryBad;
                    } else if (distance < 1670) {
                        s= bad;
                    } else if (distance < 2070) {
                        s= mid;
                    } else if (distance < 2460) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                } else {
                    if (distance < 1050) {
                        s= veryBad;
                    } else if (distance < 1500) {
                        s= bad;
                    } else if (distance < 1860) {
                        s= mid;
                    } else if (distance < 2200) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                }
            } else if (age == 11) {
                if (male) {
                    if (distance < 1380) {
                        s= veryBad;
                    } else if (distance < 1790) {
                        s= bad;
                    } else if (distance < 2200) {
                        s= mid;
                    } else if (distance < 2610) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                } else {
                    if (distance < 1260) {
                        s= veryBad;
                    } else if (distance < 1620) {
                        s= bad;
                    } else if (distance < 1980) {
                        s= mid;
                    } else if (distance < 2330) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                }
            } else if (age == 12) {
                if (male) {
                    if (distance < 1470) {
                        s= veryBad;
                    } else if (distance < 1880) {
                        s= bad;
                    } else if (distance < 2290) {
                        s= mid;
                    } else if (distance < 2690) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                } else {
                    if (distance < 1320) {
                        s= veryBad;
                    } else if (distance < 1670) {
                        s= bad;
                    } else if (distance < 2030) {
                        s= mid;
                    } else if (distance < 2370) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                }
            } else if (age < 15) {
                // Ages 13 and 14, and also any age under 8 (such as 7 or 0), because only 8 to 12
                // were matched exactly above.
                if (male) {
                    if (distance < 2100) {
                        s= veryBad;
                    } else if (distance < 2200) {
                        s= bad;
                    } else if (distance < 2400) {
                        s= mid;
                    } else if (distance < 2700) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                } else {
                    if (distance < 1500) {
                        s= veryBad;
                    } else if (distance < 1600) {
                        s= bad;
                    } else if (distance < 1900) {
                        s= mid;
                    } else if (distance < 2000) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                }
            } else if (age < 17) {
                // Ages 15 and 16.
                if (male) {
                    if (distance < 2200) {
                        s= veryBad;
                    } else if (distance < 2300) {
                        s= bad;
                    } else if (distance < 2500) {
                        s= mid;
                    } else if (distance < 2800) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                } else {
                    if (distance < 1600) {
                        s= veryBad;
                    } else if (distance < 1700) {
                        s= bad;
                    } else if (distance < 2000) {
                        s= mid;
                    } else if (distance < 2100) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                }
            } else if (age < 21) {
                // Ages 17 to 20.
                if (male) {
                    if (distance < 2300) {
                        s= veryBad;
                    } else if (distance < 2500) {
                        s= bad;
                    } else if (distance < 2700) {
                        s= mid;
                    } else if (distance < 3000) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                } else {
                    if (distance < 1700) {
                        s= veryBad;
                    } else if (distance < 1800) {
                        s= bad;
                    } else if (distance < 2100) {
                        s= mid;
                    } else if (distance < 2300) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                }
            } else if (age < 30) {
                // Ages 21 to 29. For example, a 25-year-old woman who runs 2000 m is not below
                // 1500 or 1800 but is below 2200, so she is rated mid.
                if (male) {
                    if (distance < 1600) {
                        s= veryBad;
                    } else if (distance < 2200) {
                        s= bad;
                    } else if (distance < 2400) {
                        s= mid;
                    } else if (distance < 2800) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                } else {
                    if (distance < 1500) {
                        s= veryBad;
                    } else if (distance < 1800) {
                        s= bad;
                    } else if (distance < 2200) {
                        s= mid;
                    } else if (distance < 2700) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                }
            } else if (age < 40) {
                // Ages 30 to 39.
                if (male) {
                    if (distance < 1500) {
                        s= veryBad;
                    } else if (distance < 1900) {
                        s= bad;
                    } else if (distance < 2300) {
                        s= mid;
                    } else if (distance < 2700) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                } else {
                    if (distance < 1400) {
                        s= veryBad;
                    } else if (distance < 1700) {
                        s= bad;
                    } else if (distance < 2000) {
                        s= mid;
                    } else if (distance < 2500) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                }
            } else if (age < 50) {
                // Ages 40 to 49.
                if (male) {
                    if (distance < 1400) {
                        s= veryBad;
                    } else if (distance < 1700) {
                        s= bad;
                    } else if (distance < 2100) {
                        s= mid;
                    } else if (distance < 2500) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                } else {
                    if (distance < 1200) {
                        s= veryBad;
                    } else if (distance < 1500) {
                        s= bad;
                    } else if (distance < 1900) {
                        s= mid;
                    } else if (distance < 2300) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                }
            } else {
                // Ages 50 and above, with no upper limit.
                if (male) {
                    if (distance < 1300) {
                        s= veryBad;
                    } else if (distance < 1600) {
                        s= bad;
                    } else if (distance < 2000) {
                        s= mid;
                    } else if (distance < 2400) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                } else {
                    if (distance < 1100) {
                        s= veryBad;
                    } else if (distance < 1400) {
                        s= bad;
                    } else if (distance < 1700) {
                        s= mid;
                    } else if (distance < 2200) {
                        s= good;
                    } else {
                        s= veryGood;
                    }
                }
            }
        }

        // Every path assigns s, so one of the five labels is always returned for a non-null
        // distance.
        return s;
    }
}
