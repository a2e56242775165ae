// Stand-in for the Mapbox Directions API (driving profile) on this machine: answers
// GET /directions/v5/mapbox/driving/{lng},{lat};{lng},{lat} with one route computed from the two
// points: a straight GeoJSON line, great-circle (haversine) distance in metres, and the duration
// of that distance at a constant 30 km/h. Query parameters are ignored.
// Run: java directions.DirectionsServer [port]   (default port 8089, listens on 127.0.0.1)
package directions;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class DirectionsServer {
  public static final int DEFAULT_PORT = 8089;
  private static final String PREFIX = "/directions/v5/mapbox/driving/";
  /** Constant driving speed used for durations: 30 km/h. */
  private static final double SPEED_MPS = 30_000.0 / 3600.0;
  private static final double EARTH_RADIUS_M = 6_371_000.0;

  private static HttpServer server;

  private DirectionsServer() {}

  public static void main(String[] args) throws IOException {
    int port = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    System.out.println("Directions server on http://127.0.0.1:" + port);
  }

  /** Starts listening on 127.0.0.1 (port 0 picks a free one); returns the port in use. */
  public static synchronized int start(int port) throws IOException {
    if (server != null) return server.getAddress().getPort();
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", DirectionsServer::handle);
    server.start();
    return server.getAddress().getPort();
  }

  public static synchronized void stop() {
    if (server != null) server.stop(0);
    server = null;
  }

  private static void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      if (!"GET".equals(ex.getRequestMethod())) {
        send(ex, 405, error("MethodNotAllowed", "Only GET is served"));
      } else if (!path.startsWith(PREFIX)) {
        send(ex, 404, error("NotFound", "Not Found"));
      } else {
        double[] c = parse(path.substring(PREFIX.length()));
        if (c == null) {
          send(ex, 400, error("InvalidInput", "Expected {lng},{lat};{lng},{lat}"));
        } else {
          send(ex, 200, route(c[0], c[1], c[2], c[3]));
        }
      }
    } finally {
      ex.close();
    }
  }

  /** [lng1, lat1, lng2, lat2], or null when the text is not two valid coordinate pairs. */
  private static double[] parse(String text) {
    String[] points = text.split(";", -1);
    // Exactly two points are accepted here, whereas the Mapbox driving profile takes up to 25
    // coordinates in one request.
    if (points.length != 2) return null;
    double[] out = new double[4];
    for (int i = 0; i < 2; i++) {
      String[] ll = points[i].split(",", -1);
      if (ll.length != 2) return null;
      try {
        out[2 * i] = Double.parseDouble(ll[0].trim());
        out[2 * i + 1] = Double.parseDouble(ll[1].trim());
      } catch (NumberFormatException e) {
        return null;
      }
      if (!(Math.abs(out[2 * i]) <= 180) || !(Math.abs(out[2 * i + 1]) <= 90)) return null;
    }
    return out;
  }

  private static String route(double lng1, double lat1, double lng2, double lat2) {
    double dLat = Math.toRadians(lat2 - lat1);
    double dLng = Math.toRadians(lng2 - lng1);
    double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
        + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
        * Math.sin(dLng / 2) * Math.sin(dLng / 2);
    double distance = 2 * EARTH_RADIUS_M * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    // Mapbox by default returns the geometry as an encoded polyline unless geometries=geojson is
    // asked for, and it also returns waypoints and per-leg details. This stub always sends GeoJSON
    // and leaves those out.
    return String.format(Locale.ROOT,
        "{\"routes\":[{\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[%s,%s],[%s,%s]]},"
            + "\"distance\":%.1f,\"duration\":%.1f}],\"code\":\"Ok\"}",
        lng1, lat1, lng2, lat2, distance, distance / SPEED_MPS);
  }

  private static String error(String code, String message) {
    return "{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}";
  }

  private static void send(HttpExchange ex, int status, String json) throws IOException {
    byte[] body = json.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    ex.sendResponseHeaders(status, body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }
}
