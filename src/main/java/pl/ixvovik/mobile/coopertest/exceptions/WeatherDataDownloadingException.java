/*
 * Checked exception that WeatherHttpClient raises for a failed download; the two-argument form
 * keeps the underlying I/O error as its cause.
 */
package pl.ixvovik.mobile.coopertest.exceptions;

/**
 * Thrown when weather data could not be downloaded: a connection error or a response status
 * other than 200.
 */
public class WeatherDataDownloadingException extends Exception {

    public WeatherDataDownloadingException(String message) {
        super(message);
    }

    public WeatherDataDownloadingException(String message, Throwable cause) {
        super(message, cause);
    }
}
