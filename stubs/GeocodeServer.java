// Stand-in for the geocoding web service, which can't be reached from here: a small working
// replacement that answers <any path>/search with the places of stubs/places.csv that match the
// request. Start it from the project's root: java stubs/GeocodeServer.java 8080

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeocodeServer {

    private static List<String[]> places = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get("stubs/places.csv"), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            places.add(line.split(","));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", GeocodeServer::handle);
        server.start();
        System.out.println("Geocoding stand-in: http://127.0.0.1:" + args[0] + "/MapsService/V1/geocode");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/search")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
            }
        }
        String appid = params.get("appid");
        String street = params.getOrDefault("street", "");
        String city = params.get("city");
        String state = params.getOrDefault("state", "");

        List<String> problems = new ArrayList<>();
        if (appid == null || appid.isEmpty()) {
            problems.add("The appid is missing or empty.");
        }
        if (city == null) {
            problems.add("The city is missing.");
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        String answered;
        if (!problems.isEmpty()) {
            xml.append("<Error xmlns=\"urn:yahoo:api\">The request could not be processed.");
            for (String problem : problems) {
                xml.append(element("Message", problem));
            }
            xml.append("</Error>");
            answered = problems.size() + " messages";
        } else {
            xml.append("<ResultSet xmlns=\"urn:yahoo:maps\">");
            int found = 0;
            for (String[] place : places) {
                if (place[0].equalsIgnoreCase(city) && (state.isEmpty() || place[1].equalsIgnoreCase(state))) {
                    // Every match gets city precision, and a non-empty street only adds a warning,
                    // unlike the public geocoding service, which could place a street address and
                    // answer with address precision.
                    xml.append("<Result precision=\"city\"");
                    if (!street.isEmpty()) {
                        xml.append(" warning=\"The street could not be placed; the city is given.\"");
                    }
                    xml.append(">").append(element("Latitude", place[4])).append(element("Longitude", place[5]))
                            .append(element("Address", street)).append(element("City", place[0]))
                            .append(element("State", place[1])).append(element("Zip", place[2]))
                            .append(element("Country", place[3])).append("</Result>");
                    found++;
                }
            }
            xml.append("</ResultSet>");
            answered = found + " results";
        }

        byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        System.out.println(query + " -> " + answered);
    }

    private static String decode(String text) throws IOException {
        return URLDecoder.decode(text, "UTF-8");
    }

    private static String element(String name, String text) {
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + escaped + "</" + name + ">";
    }
}
