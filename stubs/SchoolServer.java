/*
 * A stand-in for the school's server (the PHP API under prisma/index.php/data/), which is not
 * part of this code. It answers the two report requests of the app from a data file:
 *   java stubs/SchoolServer.java [port] [data file]     (8080 and stubs/school.csv by default)
 * The data file has one record a line, its kind first:
 *   section,sectionID,classes,section
 *   student,id,sectionID,name,hostel (may be blank),roomNO (may be blank)
 *   period,date (d-MM-yyyy),hour,student id,present|absent
 *   hostel,date (d-MM-yyyy),student id,status
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolServer {
    private static final String API = "/prisma/index.php/data/";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/school.csv");
        start(port, data);
        System.out.println("School server stand-in on http://localhost:" + port + "/ with " + data);
    }

    /** Starts the server on 127.0.0.1 (port 0: a free one); the data file is read for each request. */
    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            List<String[]> rows = new ArrayList<>();
            for (String line : Files.readAllLines(data)) {
                if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split(",", -1));
            }
            if (path.equals(API + "get_att_all_report_by_hour_date")) {
                send(exchange, 200, hourReport(rows, form.get("date"), form.get("hour")));
            } else if (path.equals(API + "get_att_report_by_date_hostel")) {
                send(exchange, 200, hostelReport(rows, form.get("dd") + "-" + form.get("mth_yr")));
            } else {
                send(exchange, 404, "Not found");
            }
        });
        server.start();
        return server;
    }

    /** Each class-section with the number of its students present at that hour of that date. */
    static String hourReport(List<String[]> rows, String date, String hour) {
        Map<String, String> sectionOf = new HashMap<>();
        Map<String, Integer> present = new HashMap<>();
        for (String[] r : rows) {
            if (r[0].equals("student")) sectionOf.put(r[1], r[2]);
        }
        for (String[] r : rows) {
            if (r[0].equals("period") && r[1].equals(date) && r[2].equals(hour) && r[4].equals("present")) {
                present.merge(sectionOf.get(r[3]), 1, Integer::sum);
            }
        }
        StringBuilder out = new StringBuilder("{\"data\":[");
        for (String[] r : rows) {
            if (!r[0].equals("section")) continue;
            if (out.charAt(out.length() - 1) == '}') out.append(',');
            out.append("{\"sectionID\":").append(json(r[1])).append(",\"classes\":").append(json(r[2]))
                    .append(",\"section\":").append(json(r[3])).append(",\"count\":")
                    .append(json(String.valueOf(present.getOrDefault(r[1], 0)))).append('}');
        }
        return out.append("]}").toString();
    }

    /** Each student with a room and that date's hostel mark; "[]" when that date has no mark. */
    static String hostelReport(List<String[]> rows, String date) {
        Map<String, String> status = new HashMap<>();
        for (String[] r : rows) {
            if (r[0].equals("hostel") && r[1].equals(date)) status.put(r[2], r[3]);
        }
        if (status.isEmpty()) return "[]";
        StringBuilder out = new StringBuilder("{\"data\":[");
        for (String[] r : rows) {
            if (!r[0].equals("student") || r[5].isEmpty()) continue;
            if (out.charAt(out.length() - 1) == '}') out.append(',');
            out.append("{\"name\":").append(json(r[3])).append(",\"hostel\":")
                    .append(json(r[4].isEmpty() ? null : r[4])).append(",\"roomNO\":").append(json(r[5]))
                    .append(",\"status\":").append(json(status.get(r[1]))).append('}');
        }
        return out.append("]}").toString();
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String json(String s) {
        if (s == null) return "null";
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
