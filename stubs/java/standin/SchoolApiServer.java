/*
 * STAND-IN, not the real thing: a small working replacement for the school's API server, which
 * cannot be had here. Plain HTTP on a loopback port (JDK com.sun.net.httpserver + Gson). Its store
 * is loaded at start from a JSON data file (stubs/school-data.json); every answer is computed from
 * the request and that store, and what the app sends (certificates, sent mail, read and delete
 * marks, push tokens and settings) changes the store for later answers.
 *
 * Start (from the project root; port 0 or none = a free port, printed):
 *   java -cp ~/.m2/repository/com/google/code/gson/gson/2.8.5/gson-2.8.5.jar \
 *       stubs/java/standin/SchoolApiServer.java 8080 stubs/school-data.json
 * From a test: String base = SchoolApiServer.start(0, "stubs/school-data.json");
 * The app finds it through the routing rules at <base>/mobile/RoutingRules.txt (the preference
 * "routing_rules_url"); the rules and the login answer point every later call at <base>.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class SchoolApiServer {

    /** Header by which the app's AuthInterceptor names the account's certificate. */
    static final String CERTIFICATE_HEADER = "CertyfikatKlucz";

    /** The pupil lists each list call answers with (keys as in the data file and the app's responses). */
    private static final Map<String, String[]> LISTS = new HashMap<>();

    static {
        LISTS.put("getGradeSummary", new String[]{"AverageGrades", "ProposedGrades", "EndGrades"});
        LISTS.put("getGrades", new String[]{"Grades"});
        LISTS.put("getHomeworkAttachments", new String[]{"HomeworkAttachment"});
        LISTS.put("getHomework", new String[]{"Homework"});
        LISTS.put("getExams", new String[]{"Exams"});
        LISTS.put("getNotes", new String[]{"Notes"});
        LISTS.put("getMailAttachments", new String[]{"MailAttachment"});
        LISTS.put("getReceivedMail", new String[]{"ReceivedMail"});
        LISTS.put("getSentMail", new String[]{"SentMail"});
        LISTS.put("getRemovedMail", new String[]{"RemovedMail"});
        LISTS.put("getSchedule", new String[]{"Schedule"});
        LISTS.put("getPresence", new String[]{"Presence"});
        LISTS.put("getTeacherSubjects", new String[]{"TeacherSubjects", "TeacherSchools"});
        LISTS.put("getSchoolData", new String[]{"SchoolData"});
    }

    private final JsonObject store;
    private String base;

    private SchoolApiServer(JsonObject store) {
        this.store = store;
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free one) and returns its base address. */
    public static String start(int port, String dataFile) throws IOException {
        JsonObject store;
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            store = new JsonParser().parse(reader).getAsJsonObject();
        }
        SchoolApiServer api = new SchoolApiServer(store);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", api::handle);
        server.start();
        api.base = "http://127.0.0.1:" + server.getAddress().getPort();
        return api.base;
    }

    public static void main(String[] args) throws IOException {
        String base = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : "stubs/school-data.json");
        System.out.println("Stand-in school API server at " + base + " (routing rules: " + base + "/mobile/RoutingRules.txt)");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String reply;
        try {
            if ("GET".equals(exchange.getRequestMethod()) && path.endsWith("/RoutingRules.txt")) {
                reply = routingRules();
            } else {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject body = text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
                String[] parts = path.replaceAll("^/+|/+$", "").split("/");
                synchronized (store) {
                    reply = answer(parts[0], parts[parts.length - 2], parts[parts.length - 1],
                            exchange.getRequestHeaders().getFirst(CERTIFICATE_HEADER), body).toString();
                }
            }
        } catch (HttpError e) {
            status = e.status;
            reply = e.getMessage();
        } catch (RuntimeException e) {
            status = 400;
            reply = String.valueOf(e);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One line per distinct token prefix of the stored logins, each pointing at this server. */
    private String routingRules() {
        Set<String> prefixes = new LinkedHashSet<>();
        for (JsonElement login : store.getAsJsonArray("Logins")) {
            prefixes.add(str(login.getAsJsonObject(), "Token").substring(0, 3));
        }
        StringBuilder rules = new StringBuilder();
        for (String prefix : prefixes) {
            rules.append(prefix).append(',').append(base).append('\n');
        }
        return rules.toString();
    }

    private JsonObject answer(String symbol, String service, String method, String certificate, JsonObject body) {
        if ("registerCertificate".equals(method)) {
            return registerCertificate(symbol, body);
        }
        JsonObject login = loginByCertificate(certificate);
        JsonObject reply = new JsonObject();
        switch (method) {
            case "getPupils":
                JsonArray pupils = new JsonArray();
                for (JsonElement pupil : login.getAsJsonArray("Pupils")) {
                    pupils.add(pupil.getAsJsonObject().get("Pupil"));
                }
                reply.add("Pupils", pupils);
                return reply;
            case "getDictionaries":
                return store.getAsJsonObject("Dictionaries").deepCopy();
            case "sendMobileRequest":
                return reply;
            case "getGrade":
                return byId(login, "Grades", body);
            case "getNote":
                return byId(login, "Notes", body);
            case "getPushSettings":
                return pushSettings(pupil(login, body.get("EntityId")));
            default:
                break;
        }
        JsonObject pupil = pupil(login, body.get("IdUczen"));
        switch (method) {
            case "sendMessage":
                return sendMessage(pupil, body);
            case "changeMailStatus":
                return changeMailStatus(pupil, body);
            case "sendPushToken":
                return sendPushToken(pupil, body);
            default:
                break;
        }
        String[] lists = LISTS.get(method);
        if (lists == null) {
            throw new HttpError(404, "No such call: " + service + "/" + method);
        }
        String from = str(body, "DataPoczatkowa");
        String to = str(body, "DataKoncowa");
        for (String list : lists) {
            JsonArray rows = new JsonArray();
            for (JsonElement row : array(pupil, list)) {
                String day = str(row.getAsJsonObject(), "DataTekst");
                // Rows with a day are answered only inside the requested range (a week, a term).
                if (day == null || from == null || to == null || (day.compareTo(from) >= 0 && day.compareTo(to) <= 0)) {
                    rows.add(row);
                }
            }
            reply.add(list, rows);
        }
        return reply;
    }

    private JsonObject registerCertificate(String symbol, JsonObject body) {
        JsonObject reply = new JsonObject();
        reply.addProperty("IsError", true);
        reply.addProperty("IsMessageForUser", false);
        JsonObject login = null;
        for (JsonElement candidate : store.getAsJsonArray("Logins")) {
            if (candidate.getAsJsonObject().get("Token").getAsString().equals(str(body, "TokenKey"))) {
                login = candidate.getAsJsonObject();
            }
        }
        if (login == null) {
            reply.addProperty("Message", "TokenNotFound");
        } else if ("Dead".equals(str(login, "State"))) {
            reply.addProperty("Message", "TokenDead");
        } else if (!str(login, "Symbol").equalsIgnoreCase(symbol)) {
            reply.addProperty("Message", "Podany symbol grupujący jest nieprawidłowy");
        } else if (!str(login, "Pin").equals(str(body, "PIN"))) {
            reply.addProperty("IsMessageForUser", true);
            reply.addProperty("Message", "Niepoprawny PIN");
        } else if ("OnlyKindergarten".equals(str(login, "State"))) {
            reply.addProperty("Message", "OnlyKindergarten");
        } else if (array(login, "Pupils").size() == 0) {
            reply.addProperty("Message", "NoPupils");
        } else {
            String key = UUID.randomUUID().toString();
            array(login, "Certificates").add(key);
            JsonObject account = new JsonObject();
            account.addProperty("UzytkownikLogin", str(login, "UzytkownikLogin"));
            account.addProperty("UzytkownikNazwa", str(login, "UzytkownikNazwa"));
            account.addProperty("AdresBazowyRestApi", base + "/" + str(login, "Symbol") + "/");
            account.addProperty("GrupaKlientow", str(login, "Symbol"));
            account.addProperty("CertyfikatKlucz", key);
            account.addProperty("CertyfikatData", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            account.addProperty("Debug", login.has("Debug") && login.get("Debug").getAsBoolean());
            reply.addProperty("IsError", false);
            reply.add("Account", account);
        }
        return reply;
    }

    private JsonObject loginByCertificate(String certificate) {
        for (JsonElement login : store.getAsJsonArray("Logins")) {
            for (JsonElement key : array(login.getAsJsonObject(), "Certificates")) {
                if (key.getAsString().equals(certificate)) {
                    return login.getAsJsonObject();
                }
            }
        }
        throw new HttpError(401, "Unknown certificate");
    }

    /** The login's pupil with the given server id. */
    private JsonObject pupil(JsonObject login, JsonElement id) {
        for (JsonElement pupil : login.getAsJsonArray("Pupils")) {
            if (id != null && pupil.getAsJsonObject().getAsJsonObject("Pupil").get("Id").getAsInt() == id.getAsInt()) {
                return pupil.getAsJsonObject();
            }
        }
        throw new HttpError(403, "Not a pupil of this login: " + id);
    }

    private JsonObject byId(JsonObject login, String list, JsonObject body) {
        JsonObject reply = new JsonObject();
        reply.add("Data", JsonNull.INSTANCE);
        for (JsonElement pupil : login.getAsJsonArray("Pupils")) {
            for (JsonElement row : array(pupil.getAsJsonObject(), list)) {
                if (row.getAsJsonObject().get("Id").getAsInt() == body.get("EntityId").getAsInt()) {
                    reply.add("Data", row);
                }
            }
        }
        return reply;
    }

    private JsonObject sendMessage(JsonObject pupil, JsonObject body) {
        int id = 0;
        for (String list : new String[]{"ReceivedMail", "SentMail", "RemovedMail"}) {
            for (JsonElement mail : array(pupil, list)) {
                id = Math.max(id, mail.getAsJsonObject().get("WiadomoscId").getAsInt());
            }
        }
        Date now = new Date();
        JsonObject mail = new JsonObject();
        mail.addProperty("WiadomoscId", id + 1);
        mail.addProperty("NadawcaId", pupil.getAsJsonObject("Pupil").get("UzytkownikLoginId").getAsInt());
        mail.addProperty("Tytul", str(body, "Tytul"));
        mail.addProperty("Tresc", str(body, "Tresc"));
        mail.addProperty("DataWyslania", new SimpleDateFormat("yyyy-MM-dd").format(now));
        mail.addProperty("GodzinaWyslania", new SimpleDateFormat("HH:mm").format(now));
        mail.addProperty("DataWyslaniaUnixEpoch", now.getTime() / 1000);
        mail.addProperty("Folder", "Wyslane");
        mail.add("Adresaci", body.has("Adresaci") ? body.get("Adresaci") : new JsonArray());
        array(pupil, "SentMail").add(mail);
        JsonObject reply = new JsonObject();
        reply.add("RequestId", body.get("RequestId"));
        reply.addProperty("WiadomoscId", id + 1);
        return reply;
    }

    /** "Widoczna" marks a received mail read, "Usunieta" moves a mail to the removed ones. */
    private JsonObject changeMailStatus(JsonObject pupil, JsonObject body) {
        int id = body.get("WiadomoscId").getAsInt();
        for (String list : new String[]{"ReceivedMail", "SentMail"}) {
            JsonArray mails = array(pupil, list);
            for (int i = 0; i < mails.size(); i++) {
                JsonObject mail = mails.get(i).getAsJsonObject();
                if (mail.get("WiadomoscId").getAsInt() != id) {
                    continue;
                }
                if ("Usunieta".equals(str(body, "Status"))) {
                    mails.remove(i);
                    mail.addProperty("Folder", "Usuniete");
                    array(pupil, "RemovedMail").add(mail);
                } else if ("Widoczna".equals(str(body, "Status")) && str(mail, "DataPrzeczytania") == null) {
                    mail.addProperty("DataPrzeczytania", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                }
                JsonObject reply = new JsonObject();
                reply.add("RequestId", body.get("RequestId"));
                return reply;
            }
        }
        throw new HttpError(404, "No mail " + id);
    }

    private JsonObject sendPushToken(JsonObject pupil, JsonObject body) {
        JsonObject reply = new JsonObject();
        if (str(body, "RemoteMobileAppVersion") == null || !str(body, "RemoteMobileAppVersion").matches("\\d+(\\.\\d+)*")) {
            reply.addProperty("ErrorCode", "IncorrectAppVersionFormat");
            return reply;
        }
        JsonObject push = new JsonObject();
        push.addProperty("TokenKey", str(body, "TokenKey"));
        push.addProperty("Grade", flag(body, "PushOceny"));
        push.addProperty("Attendance", flag(body, "PushFrekwencja"));
        push.addProperty("Mail", flag(body, "PushWiadomosci"));
        push.addProperty("Note", flag(body, "PushUwagi"));
        pupil.add("Push", push);
        return reply;
    }

    private JsonObject pushSettings(JsonObject pupil) {
        JsonObject push = pupil.has("Push") ? pupil.getAsJsonObject("Push") : new JsonObject();
        JsonObject reply = new JsonObject();
        reply.addProperty("TokenPresent", str(push, "TokenKey") != null && !str(push, "TokenKey").isEmpty());
        for (String group : new String[]{"Grade", "Attendance", "Mail", "Note"}) {
            reply.addProperty(group, flag(push, group));
        }
        return reply;
    }

    private static JsonArray array(JsonObject object, String name) {
        if (!object.has(name)) {
            object.add(name, new JsonArray());
        }
        return object.getAsJsonArray(name);
    }

    private static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean flag(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
