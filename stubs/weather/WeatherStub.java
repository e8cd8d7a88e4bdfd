/*
 * A small stand-in for the weather service (OpenWeatherMap API 2.5), which cannot be reached here.
 * It answers the two requests the app makes (see WeatherHttpClient), computing every answer from
 * the request: the nearest known place, and a temperature and icon code from that place and the
 * time (now for /weather, "start" for /history/city). Bad coordinates get 400, other paths 404.
 *
 * Run:   java stubs/weather/WeatherStub.java [port]      (default 8089, 0 = any free port)
 * Point the app at it with -Dweather.url=http://127.0.0.1:<port>
 * Tests: weather.WeatherStub stub = new WeatherStub(0); stub.getBaseUrl(); ... stub.stop();
 */
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class WeatherStub {

    private static final String[] NAMES = {"Warsaw", "Krak\u00f3w", "Gda\u0144sk", "Wroc\u0142aw", "Pozna\u0144",
            "\u0141\u00f3d\u017a", "Berlin", "Prague", "Vienna", "Paris", "London", "Rome", "Madrid", "Oslo"};
    private static final double[][] COORDS = {{52.23, 21.01}, {50.06, 19.94}, {54.35, 18.65}, {51.11, 17.03},
            {52.41, 16.93}, {51.76, 19.46}, {52.52, 13.40}, {50.08, 14.44}, {48.21, 16.37}, {48.86, 2.35},
            {51.51, -0.13}, {41.90, 12.50}, {40.42, -3.70}, {59.91, 10.75}};
    private static final String[] ICONS = {"01", "02", "03", "04", "09", "10", "11", "50"};

    private final HttpServer server;

    /** Starts the stub on 127.0.0.1 at the given port (0 = any free port). */
    public WeatherStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() { return server.getAddress().getPort(); }

    /** Value for the weather.url system property. */
    public String getBaseUrl() { return "http://127.0.0.1:" + getPort(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws IOException {
        WeatherStub stub = new WeatherStub(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Weather stub listening on " + stub.getBaseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean current = "/weather".equals(path);
        int status = 200;
        String body;
        if (!"GET".equals(exchange.getRequestMethod()) || !current && !"/history/city".equals(path)) {
            status = 404;
            body = "{\"cod\":\"404\",\"message\":\"not found\"}";
        } else {
            try {
                // Only lat, lon and start are read, so appid is never checked, while
                // OpenWeatherMap answers 401 without a valid key. The temperature here is always
                // on the Celsius scale, while OpenWeatherMap gives Kelvin unless units=metric is
                // sent.
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                double lat = coordinate(query.get("lat"), 90);
                double lon = coordinate(query.get("lon"), 180);
                long seconds = current ? System.currentTimeMillis() / 1000 : Long.parseLong(query.get("start"));
                int place = nearest(lat, lon);
                String weather = weather(place, seconds);
                // The /weather body holds only name, weather and main, fewer members than
                // OpenWeatherMap returns, such as coord, wind and sys.
                body = current ? "{\"name\":\"" + NAMES[place] + "\"," + weather + "}"
                        : "{\"list\":[{" + weather + "}]}";
            } catch (IllegalArgumentException e) {
                status = 400;
                body = "{\"cod\":\"400\",\"message\":\"invalid or missing lat, lon or start\"}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private static double coordinate(String text, double limit) {
        double value = Double.parseDouble(text == null ? "missing" : text);
        if (!(value >= -limit && value <= limit)) { // also rejects NaN
            throw new IllegalArgumentException("coordinate out of range");
        }
        return value;
    }

    /** Index of the nearest known place, by equirectangular distance. */
    private static int nearest(double lat, double lon) {
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < COORDS.length; i++) {
            double dLon = Math.IEEEremainder(COORDS[i][1] - lon, 360);
            double x = dLon * Math.cos(Math.toRadians((COORDS[i][0] + lat) / 2));
            double y = COORDS[i][0] - lat;
            if (x * x + y * y < bestDistance) {
                bestDistance = x * x + y * y;
                best = i;
            }
        }
        return best;
    }

    /** The "weather" and "main" members for the place at the given unix time. */
    private static String weather(int place, long seconds) {
        double lat = COORDS[place][0];
        double localHour = Math.floorMod(seconds + Math.round(COORDS[place][1] / 15 * 3600), 86400) / 3600.0;
        double dayOfYear = (seconds / 86400.0) % 365.25;
        double temp = 28 - 0.38 * Math.abs(lat)
                + Math.signum(lat) * 10 * Math.cos(2 * Math.PI * (dayOfYear - 200) / 365.25)
                + 4 * Math.cos(2 * Math.PI * (localHour - 15) / 24);
        String code = temp < 0 ? "13" : ICONS[new Random(place * 1000003L + seconds / 3600).nextInt(ICONS.length)];
        char suffix = localHour < 6 || localHour >= 20 ? 'n' : 'd';
        return String.format(Locale.US, "\"weather\":[{\"icon\":\"%s%c\"}],\"main\":{\"temp\":%.2f}", code, suffix, temp);
    }
}
