/*
 * Fills weather details into recorded approaches on a background thread and saves them afterwards.
 * onPreExecute creates the HTTP client. doInBackground queries current weather at each approach's
 * first coordinate for the location name, icon code and temperature. For approaches that started
 * more than an hour ago it also queries historical weather for the start time, and those values
 * replace the current ones. onPostExecute then passes every approach, changed or not, to the DAO,
 * and each approach is mutated in place.
 */
package pl.ixvovik.mobile.coopertest.services;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import pl.ixvovik.mobile.coopertest.dao.Approach;
import pl.ixvovik.mobile.coopertest.dao.ApproachDao;
import pl.ixvovik.mobile.coopertest.exceptions.WeatherDataDownloadingException;

public class ApproachWeatherUpdater extends AsyncTask<Approach, Void, Approach[]> {

    private static final String TAG_WEATHER_UPDATER = "WEATHER UPDATER";

    /**
     * One hour in milliseconds; an approach whose start is older than this gets historical weather
     * on top of the current lookup.
     */
    private static final int WEATHER_TERM_OF_VALIDITY = 3600000; // milliseconds
    private WeatherHttpClient weatherHttpClient;

    private ApproachDao approachDao;

    public ApproachWeatherUpdater(ApproachDao approachDao) {
        super();
        this.approachDao = approachDao;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d(TAG_WEATHER_UPDATER, "onPreExecute()");
        // Created here because AsyncTask runs onPreExecute on the UI thread before doInBackground,
        // which relies on this client.
        weatherHttpClient = new WeatherHttpClient();
    }

    @Override
    protected Approach[] doInBackground(Approach... approaches) {
        Log.d(TAG_WEATHER_UPDATER, "doInBackground()");
        for (Approach approach : approaches) {
            // Approaches without coordinates get no weather at all, not even the historical
            // lookup, but are still saved in onPostExecute.
            if (approach.getCoordinateList() == null || approach.getCoordinateList().size() <= 0) {
                continue;
            }

            try {
                String data = weatherHttpClient.getWeatherData(approach.getCoordinateList().get(0).getLatitude(), approach.getCoordinateList().get(0).getLongitude());
                Log.d(TAG_WEATHER_UPDATER, "CURRENT WEATHER RESPONSE: " + data);
                if (data != null && !data.isEmpty()) {
                    // Name and weather are parsed in separate blocks, so a missing name key does
                    // not stop the icon and temperature from being read.
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        approach.setLocationName(jsonObject.getString("name"));
                    } catch (JSONException e) {
                        Log.e(TAG_WEATHER_UPDATER, "JSON EXCEPTION: " + e);
                    }

                    try {
                        JSONObject jObj = new JSONObject(data);
                        JSONObject jWeatherObj = jObj.getJSONArray("weather").getJSONObject(0);
                        approach.setWeatherCode(jWeatherObj.getString("icon"));

                        JSONObject mainObj = jObj.getJSONObject("main");
                        approach.setTemperature(mainObj.getDouble("temp"));
                    } catch (JSONException e) {
                        Log.e(TAG_WEATHER_UPDATER, "JSON EXCEPTION: " + e);
                    }
                }
            } catch (WeatherDataDownloadingException e) {
                Log.e(TAG_WEATHER_UPDATER, "CURRENT WEATHER DATA DOWNLOADING ERROR: " + e);
            }

            final Date oneHourEarlier = new Date(System.currentTimeMillis() - WEATHER_TERM_OF_VALIDITY);
            // Example: at 12:00 an approach started at 10:30 lies before 11:00 and takes the
            // historical branch; one started at 11:30 keeps the current values.
            if (approach.getStartDate().before(oneHourEarlier)) {
                try {
                    String data = weatherHttpClient.getHistoricalWeatherData(approach.getCoordinateList().get(0).getLatitude(), approach.getCoordinateList().get(0).getLongitude(), approach.getStartDate().getTime());
                    Log.d(TAG_WEATHER_UPDATER, "HISTORICAL WEATHER RESPONSE: " + data);
                    if (data != null && !data.isEmpty()) {
                        try {
                            JSONObject jObj = new JSONObject(data);
                            JSONObject listObj = jObj.getJSONArray("list").getJSONObject(0);
                            JSONObject jWeatherObj = listObj.getJSONArray("weather").getJSONObject(0);
                            approach.setWeatherCode(jWeatherObj.getString("icon"));
                            JSONObject mainObj = listObj.getJSONObject("main");
                            approach.setTemperature(mainObj.getDouble("temp"));
                        } catch (JSONException e) {
                            Log.e(TAG_WEATHER_UPDATER, "JSON EXCEPTION: " + e);
                        }
                    }
                } catch (WeatherDataDownloadingException e) {
                    Log.e(TAG_WEATHER_UPDATER, "HISTORICAL WEATHER DATA DOWNLOADING ERROR: " + e);
                    // A failed historical download clears the icon and temperature taken from
                    // current weather, so a past approach never keeps present-day values; the
                    // location name stays.
                    approach.setWeatherCode(null);
                    approach.setTemperature(null);
                }
            }
        }
        return approaches;
    }

    @Override
    protected void onPostExecute(Approach[] approaches) {
        Log.d(TAG_WEATHER_UPDATER, "onPostExecute()");
        for (Approach approach : approaches) {
            // Runs on the UI thread after doInBackground returns; each approach is written back
            // whether or not any field changed.
            approachDao.update(approach);
        }
        super.onPostExecute(approaches);
    }
}
