/*
 * Builds a query for the current weather, or for one past hour of weather, at a position and
 * fetches it with a GET. Both public methods only format the path and query. download adds the
 * base address in front, applies a 10 second connect and read timeout, and returns the body as
 * text. A status other than 200 and any I/O error both come out as
 * WeatherDataDownloadingException.
 */
package pl.ixvovik.mobile.coopertest.services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import pl.ixvovik.mobile.coopertest.exceptions.WeatherDataDownloadingException;

/**
 * Downloads current and historical weather as JSON text. The service address is read on every
 * request from the system property {@code weather.url}.
 */
public class WeatherHttpClient {

    public static final String WEATHER_URL_PROPERTY = "weather.url";

    public static final String DEFAULT_WEATHER_URL = "http://api.openweathermap.org/data/2.5";

    private static final int TIMEOUT = 10000; // milliseconds

    public String getWeatherData(double lat, double lon) throws WeatherDataDownloadingException {
        // Locale.US keeps a decimal point in the coordinates: latitude 50.06 becomes 50.060000,
        // where a locale with decimal commas would give 50,060000.
        return download(String.format(Locale.US, "/weather?lat=%.6f&lon=%.6f&units=metric", lat, lon));
    }

    /**
     * @param millis start of the searched hour, in milliseconds since the epoch
     */
    public String getHistoricalWeatherData(double lat, double lon, long millis) throws WeatherDataDownloadingException {
        // The service takes seconds, so the millisecond time is divided by 1000 with integer
        // division dropping the remainder: 90500 ms gives 90.
        return download(String.format(Locale.US, "/history/city?lat=%.6f&lon=%.6f&type=hour&start=%d&cnt=1&units=metric", lat, lon, millis / 1000));
    }

    private String download(String pathAndQuery) throws WeatherDataDownloadingException {
        // Read on each call, so changing the property redirects later requests.
        String address = System.getProperty(WEATHER_URL_PROPERTY, DEFAULT_WEATHER_URL) + pathAndQuery;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new WeatherDataDownloadingException("HTTP status " + status + " for " + address);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // Decoded only after the whole body is collected, so a multibyte UTF-8 character
                // split between two 4096-byte reads stays intact.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new WeatherDataDownloadingException("I/O error for " + address + ": " + e, e);
        } finally {
            if (connection != null) {
                // Runs on every outcome, including the status exception thrown above. That
                // exception is not an IOException, so it is passed on unwrapped.
                connection.disconnect();
            }
        }
    }
}
