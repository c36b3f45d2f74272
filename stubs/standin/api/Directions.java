/*
 * Builds the reply from the origin and destination strings alone: Google's service also honours
 * options such as mode, language and alternatives, but this stub always returns a single WALKING
 * route with Russian instructions.
 */
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Stand-in for the Google Directions web service (GET /maps/api/directions/json), answered by
 * ApiServer: a walking route made of two straight segments, first along the meridian, then along
 * the parallel, as on a street grid. Distances by haversine, durations at 5 km/h. The JSON is the
 * Directions format that google-maps-services parses (status, routes[].legs[].steps[]).
 */
final class Directions {
    static final double WALK_METRES_PER_SECOND = 5000.0 / 3600.0;

    private Directions() {
    }

    static JsonObject route(String origin, String destination) {
        JsonObject answer = new JsonObject();
        double[] a = latLng(origin), b = latLng(destination);
        if (a == null || b == null) {
            // Google's service would geocode a place name or address here, but this stub rejects
            // anything that is not two comma-separated numbers, answering INVALID_REQUEST.
            answer.addProperty("status", "INVALID_REQUEST");
            answer.addProperty("error_message", "origin and destination must be \"lat,lng\"");
            answer.add("routes", new JsonArray());
            return answer;
        }
        double[] corner = {b[0], a[1]};
        JsonArray steps = new JsonArray();
        long metres = 0, seconds = 0;
        double[][][] segments = {{a, corner}, {corner, b}};
        for (int i = 0; i < 2; i++) {
            double[][] s = segments[i];
            long m = Math.round(haversine(s[0], s[1]));
            // A zero-length segment is left out, unless the whole route is zero long.
            if (m == 0 && (i == 0 || steps.size() > 0)) continue;
            long sec = Math.round(m / WALK_METRES_PER_SECOND);
            JsonObject step = new JsonObject();
            step.addProperty("html_instructions", instruction(s[0], s[1]));
            step.add("distance", distance(m));
            step.add("duration", duration(sec));
            step.add("start_location", point(s[0]));
            step.add("end_location", point(s[1]));
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", encode(s[0], s[1]));
            step.add("polyline", polyline);
            step.addProperty("travel_mode", "WALKING");
            steps.add(step);
            metres += m;
            seconds += sec;
        }
        JsonObject leg = new JsonObject();
        leg.add("distance", distance(metres));
        leg.add("duration", duration(seconds));
        leg.add("start_location", point(a));
        leg.add("end_location", point(b));
        leg.addProperty("start_address", origin);
        leg.addProperty("end_address", destination);
        leg.add("steps", steps);
        JsonObject bounds = new JsonObject();
        bounds.add("northeast", point(new double[]{Math.max(a[0], b[0]), Math.max(a[1], b[1])}));
        bounds.add("southwest", point(new double[]{Math.min(a[0], b[0]), Math.min(a[1], b[1])}));
        JsonObject overview = new JsonObject();
        overview.addProperty("points", encode(a, corner, b));
        JsonObject route = new JsonObject();
        // This stub always leaves the summary empty, where Google gives a short description of the
        // route.
        route.addProperty("summary", "");
        route.add("bounds", bounds);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        route.add("legs", legs);
        route.add("overview_polyline", overview);
        route.add("warnings", new JsonArray());
        route.add("waypoint_order", new JsonArray());
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonArray waypoints = new JsonArray();
        for (int i = 0; i < 2; i++) {
            JsonObject w = new JsonObject();
            // Each entry here has only a status, while Google's entries also carry place_id and
            // types.
            w.addProperty("geocoder_status", "OK");
            waypoints.add(w);
        }
        answer.add("geocoded_waypoints", waypoints);
        answer.add("routes", routes);
        answer.addProperty("status", "OK");
        return answer;
    }

    /** "lat,lng" to {lat, lng}; null when it is not two numbers. */
    static double[] latLng(String s) {
        if (s == null) return null;
        String[] p = s.split(",");
        if (p.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres between {lat, lng} points. */
    static double haversine(double[] a, double[] b) {
        double la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]);
        double dLa = la2 - la1, dLo = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Google's encoded polyline algorithm (5 decimal places, deltas, 5-bit chunks + 63). */
    static String encode(double[]... points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    private static String instruction(double[] from, double[] to) {
        if (from[0] == to[0]) return to[1] >= from[1] ? "Идите на <b>восток</b>" : "Идите на <b>запад</b>";
        return to[0] >= from[0] ? "Идите на <b>север</b>" : "Идите на <b>юг</b>";
    }

    private static JsonObject point(double[] p) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", p[0]);
        o.addProperty("lng", p[1]);
        return o;
    }

    private static JsonObject distance(long metres) {
        JsonObject o = new JsonObject();
        o.addProperty("value", metres);
        o.addProperty("text", metres < 1000 ? metres + " м" : String.format(Locale.US, "%.1f км", metres / 1000.0));
        return o;
    }

    private static JsonObject duration(long seconds) {
        JsonObject o = new JsonObject();
        o.addProperty("value", seconds);
        long min = Math.max(1, Math.round(seconds / 60.0));
        o.addProperty("text", min < 60 ? min + " мин." : (min / 60) + " ч " + (min % 60) + " мин.");
        return o;
    }
}
