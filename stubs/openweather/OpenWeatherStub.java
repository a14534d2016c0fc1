// Stand-in for the OpenWeather API (/data/2.5/weather and /data/2.5/forecast), for tests and tries
// on this machine: answers from the cities in stubs/openweather/cities.csv, metric units only.
package openweather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OpenWeatherStub {

    private static final DateTimeFormatter DT_TXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // name, description, day's lowest, day's highest, pressure, humidity, wind speed
    private final Map<String, String[]> cities = new HashMap<>();

    /** Starts it alone: java stubs/openweather/OpenWeatherStub.java [port], from the project root. */
    public static void main(String[] args) throws IOException {
        HttpServer server = create(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("OpenWeather stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** A server on 127.0.0.1, not yet started; port 0 takes a free one. */
    public static HttpServer create(int port) throws IOException {
        OpenWeatherStub api = new OpenWeatherStub();
        for (String line : Files.readAllLines(Paths.get("stubs", "openweather", "cities.csv"))) {
            if (!line.startsWith("#")) {
                String[] row = line.split(",");
                api.cities.put(row[0].toLowerCase(Locale.ROOT), row);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/data/2.5/weather", exchange -> api.answer(exchange, false));
        server.createContext("/data/2.5/forecast", exchange -> api.answer(exchange, true));
        return server;
    }

    /**
     * Only q is read, and appid and units are ignored. The real OpenWeather API answers 401
     * without a valid key and gives Kelvin when units is absent, whereas this stub always answers
     * in Celsius.
     */
    private void answer(HttpExchange exchange, boolean forecast) throws IOException {
        String city = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith("q=")) {
                city = URLDecoder.decode(parameter.substring(2), "UTF-8").trim();
            }
        }
        // A query such as London,uk, which OpenWeather accepts, finds no row here and gets a 404.
        String[] row = cities.get(city.toLowerCase(Locale.ROOT));
        if (city.isEmpty()) {
            send(exchange, 400, "{\"cod\":\"400\",\"message\":\"Nothing to geocode\"}");
            return;
        } else if (row == null) {
            send(exchange, 404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
            return;
        }
        double low = Double.parseDouble(row[2]);
        double high = Double.parseDouble(row[3]);
        if (!forecast) {
            double now = temperature(low, high, LocalDateTime.now(ZoneOffset.UTC).getHour());
            send(exchange, 200, "{" + conditions(row, now, low, high) + ",\"name\":\"" + row[0] + "\"}");
        } else {
            // 40 entries, 3 hours apart, from the next hour that is a multiple of 3
            LocalDateTime time = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS);
            time = time.plusHours(3 - time.getHour() % 3);
            StringBuilder list = new StringBuilder();
            double spread = (high - low) / 8;
            for (int i = 0; i < 40; i++, time = time.plusHours(3)) {
                double temp = temperature(low, high, time.getHour());
                list.append(i == 0 ? "" : ",").append("{\"dt_txt\":\"").append(time.format(DT_TXT)).append("\",")
                        .append(conditions(row, temp, temp - spread, temp + spread)).append('}');
            }
            send(exchange, 200, "{\"cod\":\"200\",\"cnt\":40,\"list\":[" + list + "]}");
        }
    }

    /** The day's curve between its lowest (at 3:00) and highest (at 15:00) temperature. */
    private static double temperature(double low, double high, int hour) {
        return (low + high) / 2 - (high - low) / 2 * Math.cos(2 * Math.PI * (hour - 3) / 24);
    }

    private static String conditions(String[] row, double temp, double min, double max) {
        return String.format(Locale.ROOT, "\"weather\":[{\"description\":\"%s\"}],\"main\":{\"temp\":%.2f,"
                        + "\"temp_min\":%.2f,\"temp_max\":%.2f,\"pressure\":%s,\"humidity\":%s},\"wind\":{\"speed\":%s}",
                row[1], temp, min, max, row[4], row[5], row[6]);
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
