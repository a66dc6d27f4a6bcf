/*
 * Parses the records file into tables of column-to-value rows and serves each POST under /tspc/.
 * The path's last part is matched in answer to a lookup, filter or count over those tables. answer
 * is synchronized because the mPIN calls write into the shared user rows.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stands in for the council's web service, which can't be had here: a small HTTP server on this
 * machine that answers the app's calls (the url fields of Utility) from its records,
 * stubs/council.txt, and the request. Lookups, filters and counts are computed from the records;
 * the mPINs that users create or change are kept while it runs. Replies are in the formats that
 * the app's screens parse; an unknown call gets HTTP 404.
 *
 * Start: java stubs/CouncilService.java [port] [records]   (defaults 8085 and stubs/council.txt)
 */
public class CouncilService {

    private static final String PATH = "/tspc/";
    private static final String[] CATEGORIES = {"DPharm", "BPharm", "PharmD", "QC", "QP"};
    private static final String[] PHARMACIST_ROW = {"ind_district_one", "registration_no", "app_name",
            "org_category", "org_valid_from", "ren_valid_to", "mobileno", "pharmacist_status", "distname"};

    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        start(port, Path.of(args.length > 1 ? args[1] : "stubs/council.txt"));
        System.out.println("Council service stand-in on http://127.0.0.1:" + port + PATH);
    }

    public static HttpServer start(int port, Path records) throws IOException {
        CouncilService service = new CouncilService(records);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, service::handle);
        server.start();
        return server;
    }

    private CouncilService(Path records) throws IOException {
        List<Map<String, String>> rows = null;
        String[] columns = null;
        for (String line : Files.readAllLines(records)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[")) {
                rows = new ArrayList<>();
                tables.put(line.substring(1, line.length() - 1), rows);
                columns = null;
            } else if (columns == null) {
                columns = line.split("\\|", -1);
            } else {
                String[] values = line.split("\\|", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i], values[i]);
                }
                rows.add(row);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply = answer(exchange.getRequestURI().getPath().substring(PATH.length()), parse(body));
        byte[] bytes = (reply == null ? "Not found" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply == null ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String answer(String call, Map<String, String> q) throws IOException {
        switch (call) {
            case "login":
                return login(q, false);
            case "mpinCreation":
            case "changeMpin":
                return login(q, true);
            case "feeStructure":
                return array(table("fees"), "seq_no", "category", "fee", "web_link");
            case "news":
                return array(table("news"), "seq_no", "news", "cur_date");
            case "council":
                return council();
            case "searchByRegno":
                return searchByRegno(q);
            case "searchByName":
                return array(pharmacists(p -> p.get("app_name").toLowerCase().contains(q.get("pharmacist_name").toLowerCase())
                                && p.get("gender").equalsIgnoreCase(q.get("gender"))),
                        "registration_no", "app_name", "father_name", "org_category", "org_valid_from",
                        "pharmacist_status", "ren_valid_to");
            case "applicationStatus":
                return applicationStatus(q.get("referenceid"));
            case "stateWiseReport":
                return counts(table("states"), "state", "state_name", "name");
            case "districtWiseReport":
                return counts(districts(q.get("state_name")), "district", "dist_name", "name", "dist_code", "code");
            case "districtPharmacists":
                return districtPharmacists(q, null);
            case "bpharmReport":
                return districtPharmacists(q, "BPharm");
            case "dpharmReport":
                return districtPharmacists(q, "DPharm");
            case "pharmdReport":
                return districtPharmacists(q, "PharmD");
            default:
                return null;
        }
    }

    /** Login, and with newMpin the creation or change of the user's mPIN, which is kept. */
    private String login(Map<String, String> q, boolean newMpin) {
        String userId = q.getOrDefault("UserId", "");
        Map<String, String> user = find("users", "user_id", userId);
        if (user == null || !user.get("password_sha512").equalsIgnoreCase(q.getOrDefault("Password", ""))) {
            return object("statuscode", "401", "statusmsg", "Invalid User ID or Password",
                    "mPin_Status", "0", "mPin", "", "UserId", userId);
        }
        if (newMpin) {
            user.put("mpin", q.getOrDefault("mPin", ""));
        }
        String mpin = user.get("mpin");
        return object("statuscode", "200", "statusmsg", newMpin ? "mPIN saved" : "Login successful",
                "mPin_Status", mpin.isEmpty() ? "0" : "1", "mPin", mpin, "UserId", user.get("user_id"));
    }

    /** A "||" record by registration no.; role pharm must give the date of birth (dd-MM-yyyy). */
    private String searchByRegno(Map<String, String> q) throws IOException {
        Map<String, String> p = find("pharmacists", "registration_no", q.get("registration_no"));
        if (p == null) {
            return "404||No pharmacist is registered with this Registration No.";
        }
        if ("pharm".equals(q.get("role")) && !dayFirst(p.get("dob")).equals(q.get("dateofbirth"))) {
            return "404||Registration No. and Date of Birth do not match";
        }
        return String.join("||", "200", "Record found", p.get("app_name"), p.get("father_name"),
                dayFirst(p.get("dob")), p.get("org_category"), p.get("working_address"), p.get("state"),
                p.get("district"), p.get("gender"), p.get("mobileno"), dayFirst(p.get("org_valid_from")),
                p.get("adq_category"), dayFirst(p.get("ren_valid_to")), p.get("registration_no"),
                p.get("pharmacist_status"), p.get("status_reason"), p.get("remarks"), photo(p.get("photo")));
    }

    private String applicationStatus(String referenceId) {
        Map<String, String> a = find("applications", "reference_id", referenceId);
        if (a == null) {
            return "404||No application is found with this Reference ID";
        }
        Map<String, String> p = find("pharmacists", "registration_no", a.get("registration_no"));
        return String.join("||", "200", "Application found", a.get("purpose"), a.get("attendance"),
                a.get("cash"), p.get("registration_no"), p.get("app_name"), p.get("org_category"),
                p.get("pharmacist_status"), a.get("org_verf"), a.get("univ_verf"), a.get("dist_verf"),
                a.get("rereg_verf"), a.get("renewal_verf"), a.get("reg_approv"));
    }

    /**
     * For each place (a state or a district), the count of its pharmacists in each category and
     * in all; column is the pharmacists' column that holds the place's code (a district also
     * matches on its state). names pairs each key of the reply with the place's column it is
     * taken from.
     */
    private String counts(List<Map<String, String>> places, String column, String... names) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> place : places) {
            List<Map<String, String>> in = pharmacists(p -> p.get(column).equals(place.get("code"))
                    && (!place.containsKey("state") || p.get("state").equals(place.get("state"))));
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < names.length; i += 2) {
                row.put(names[i], place.get(names[i + 1]));
            }
            for (String category : CATEGORIES) {
                row.put(category.toLowerCase(), String.valueOf(in.stream()
                        .filter(p -> p.get("org_category").equals(category)).count()));
            }
            row.put("entrycount", String.valueOf(in.size()));
            rows.add(row);
        }
        return array(rows, rows.isEmpty() ? new String[0] : rows.get(0).keySet().toArray(new String[0]));
    }

    /** The pharmacists of one district of the named state, of one category or of all. */
    private String districtPharmacists(Map<String, String> q, String category) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> district : districts(q.get("state_name"))) {
            if (!district.get("code").equals(q.get("dist_code"))) {
                continue;
            }
            for (Map<String, String> p : pharmacists(p -> p.get("state").equals(district.get("state"))
                    && p.get("district").equals(district.get("code"))
                    && (category == null || p.get("org_category").equals(category)))) {
                Map<String, String> row = new LinkedHashMap<>(p);
                row.put("ind_district_one", p.get("district"));
                row.put("distname", district.get("name"));
                rows.add(row);
            }
        }
        return array(rows, PHARMACIST_ROW);
    }

    private String council() throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> member : table("council")) {
            Map<String, String> row = new LinkedHashMap<>(member);
            String colour = member.get("photo");
            row.put("image", colour.isEmpty() ? "" : "data:image/png;base64," + photo(colour));
            rows.add(row);
        }
        return array(rows, "name", "designation", "image");
    }

    private List<Map<String, String>> districts(String stateName) {
        Map<String, String> state = find("states", "name", stateName);
        return table("districts").stream()
                .filter(d -> state != null && d.get("state").equals(state.get("code")))
                .collect(Collectors.toList());
    }

    private List<Map<String, String>> pharmacists(Predicate<Map<String, String>> which) {
        return table("pharmacists").stream().filter(which).collect(Collectors.toList());
    }

    private List<Map<String, String>> table(String name) {
        return tables.getOrDefault(name, List.of());
    }

    private Map<String, String> find(String table, String column, String value) {
        return table(table).stream().filter(row -> row.get(column).equalsIgnoreCase(value)).findFirst().orElse(null);
    }

    private static String dayFirst(String date) {
        String[] ymd = date.split("-");
        return ymd[2] + "-" + ymd[1] + "-" + ymd[0];
    }

    /** A small placeholder photo of one colour, as PNG in Base64. */
    private static String photo(String colour) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(colour).getRGB();
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /** The string members of a flat JSON object. */
    private static Map<String, String> parse(String json) {
        Map<String, String> members = new HashMap<>();
        Matcher m = Pattern.compile("\"([^\"]+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        while (m.find()) {
            members.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
        }
        return members;
    }

    private static String array(List<Map<String, String>> rows, String... keys) {
        StringJoiner array = new StringJoiner(",", "[", "]");
        for (Map<String, String> row : rows) {
            String[] pairs = new String[keys.length * 2];
            for (int i = 0; i < keys.length; i++) {
                pairs[2 * i] = keys[i];
                pairs[2 * i + 1] = row.get(keys[i]);
            }
            array.add(object(pairs));
        }
        return array.toString();
    }

    private static String object(String... pairs) {
        StringJoiner object = new StringJoiner(",", "{", "}");
        for (int i = 0; i < pairs.length; i += 2) {
            object.add(quote(pairs[i]) + ":" + quote(pairs[i + 1]));
        }
        return object.toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
