/*
 * Stand-in for the broker's REST services (not the real ones), served by the stand-in server's
 * process on 127.0.0.1:
 *  - OAuth/DH login (the app's OauthDhRestAPI; base <rest>/auth.web/api/v1): /providers,
 *    /authorizations, the authorize page (/auth.web/authorize, checks the user against the data
 *    file and redirects with a code), /userinfo (starts a Diffie-Hellman exchange) and
 *    /dh/sessions (checks the client's challenge response and establishes the session, whose
 *    shared key the socket login then takes as the user's Zenith token);
 *  - misc urls (the app's MiscUrlsApi; /tws.proxy/url-delivery/urls?alias=...): a JSON map of the
 *    asked aliases to the urls of the data file;
 *  - watchlists (the app's WatchlistRestApiManager; /tws.proxy/ccpgw/watchlist/): "list" the cloud
 *    pages of the user logged in on the socket (its session stands for the gateway's cookie) as
 *    {"watchlists": [{id, name, hash}]}, "delete" the page of the "id" (an error when it has none);
 *  - referral code (the app's ReferralCodeRequest; below the SSO gateway, /sso/Dispatcher/referral/code): for the
 *    bearer's SSO token (SsoHandler) and one of its user's live accounts ("accountId"), {"code": the account's code,
 *    a digest of user and account}; another account or an unknown token is refused;
 *  - customer-effort configs (the app's WebDataLoader; "configs" beside the ces_rating2 page, /ces/configs): for the
 *    request's "lang", a config of each question of stubs/data/ces.txt in that language, else in English.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RestApi {
    public static final String AUTH_BASE = "/auth.web/api/v1";
    public static final String AUTHORIZE = "/auth.web/authorize";
    public static final String MISC_URLS = "/tws.proxy/url-delivery/urls";
    public static final String WATCHLISTS = "/tws.proxy/ccpgw/watchlist/";
    public static final String REFERRAL_CODE = "/sso/Dispatcher/referral/code";
    public static final String CES_CONFIGS = "/ces/configs";
    public static final String DIGEST = "SHA-256";

    /** One OAuth authorization, from /authorizations to /dh/sessions. */
    public static final class Authorization {
        final String id;
        final String redirectUri;
        volatile String code;
        volatile String userName;
        volatile BigInteger serverPrivate;
        volatile BigInteger challenge;

        Authorization(String id, String redirectUri) {
            this.id = id;
            this.redirectUri = redirectUri;
        }
    }

    public final StandInServer server;
    public final HttpServer http;
    public final SecureRandom random = new SecureRandom();
    public final BigInteger prime = BigInteger.probablePrime(512, random);
    public final BigInteger generator = BigInteger.valueOf(2);
    public final Map<String, Authorization> authorizations = new ConcurrentHashMap<>();
    /** The shared key of each user's established DH session. */
    public final Map<String, BigInteger> sessionKeys = new ConcurrentHashMap<>();
    /** The customer-effort questions: config id, language, tag, text, answer rule. */
    public final List<String[]> cesQuestions = new ArrayList<>();

    public RestApi(StandInServer server, InetAddress address, int port) throws IOException {
        this.server = server;
        http = HttpServer.create(new InetSocketAddress(address, port), 0);
        http.createContext(AUTH_BASE, this::handleAuthApi);
        http.createContext(AUTHORIZE, this::handleAuthorize);
        http.createContext(MISC_URLS, this::handleMiscUrls);
        http.createContext(WATCHLISTS, this::handleWatchlists);
        http.createContext(REFERRAL_CODE, this::handleReferralCode);
        http.createContext(CES_CONFIGS, this::handleCesConfigs);
        for (String line : Files.readAllLines(Paths.get("stubs", "data", "ces.txt"), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                cesQuestions.add(line.split("\\|", -1));
            }
        }
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void handleAuthApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(AUTH_BASE.length());
        try {
            JSONObject request = "POST".equals(exchange.getRequestMethod()) ? new JSONObject(body(exchange)) : new JSONObject();
            switch (path) {
                case "/providers":
                    send(exchange, 200, new JSONObject().put("providers", new JSONArray().put(new JSONObject().put("name", "standin"))));
                    break;
                case "/authorizations":
                    Authorization auth = new Authorization(token(), request.optString("redirectUri", null));
                    authorizations.put(auth.id, auth);
                    send(exchange, 201, new JSONObject().put("authorizationId", auth.id).put("providerName", "standin")
                            .put("authorizationUrl", baseUrl() + AUTHORIZE + "?authorizationId=" + auth.id));
                    break;
                case "/userinfo":
                    userinfo(exchange, request);
                    break;
                case "/dh/sessions":
                    session(exchange, request);
                    break;
                default:
                    send(exchange, 404, new JSONObject().put("error", "no such resource " + path));
            }
        } catch (JSONException e) {
            send(exchange, 400, errorJson("bad request: " + e.getMessage()));
        }
    }

    /** The authorize page: a form, and on POST the user check and the redirect with a code. */
    public void handleAuthorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Authorization auth = authorizations.get(String.valueOf(query.get("authorizationId")));
        if (auth == null) {
            sendText(exchange, 404, "text/plain", "unknown authorization");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendText(exchange, 200, "text/html", "<html><body><form method=\"post\">"
                    + "<input name=\"userName\"/><input name=\"password\" type=\"password\"/>"
                    + "<button type=\"submit\">Sign in</button></form></body></html>");
            return;
        }
        Map<String, String> fields = form(body(exchange));
        UserData.User user = server.users.user(fields.get("userName"));
        if (user == null || !user.password.equals(fields.get("password"))) {
            sendText(exchange, 401, "text/plain", "invalid username or password");
            return;
        }
        auth.userName = user.name;
        auth.code = token();
        String query2 = "code=" + auth.code + "&authorizationId=" + auth.id;
        if (auth.redirectUri != null) {
            exchange.getResponseHeaders().add("Location", auth.redirectUri + (auth.redirectUri.contains("?") ? "&" : "?") + query2);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        } else {
            sendText(exchange, 200, "text/plain", query2);
        }
    }

    public void userinfo(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        Authorization auth = authorizations.get(request.optString("authorizationId"));
        if (auth == null || auth.code == null || !auth.code.equals(request.optString("authorizationCode"))) {
            send(exchange, 401, errorJson("invalid authorization code"));
            return;
        }
        auth.serverPrivate = new BigInteger(256, random);
        auth.challenge = new BigInteger(128, random);
        BigInteger serverPublic = generator.modPow(auth.serverPrivate, prime);
        JSONObject dh = new JSONObject().put("alg", DIGEST).put("p", prime.toString(16)).put("g", generator.toString(16))
                .put("A", serverPublic.toString(16)).put("c", auth.challenge.toString(16));
        send(exchange, 200, new JSONObject().put("userInfo", new JSONObject().put("userName", auth.userName))
                .put("dhInitParameters", dh));
    }

    /** Checks CR = digest(c, digest(B^a mod p)) and establishes the session. */
    public void session(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        Authorization auth = authorizations.get(request.optString("authorizationId"));
        if (auth == null || auth.serverPrivate == null || !request.optString("userName").equals(auth.userName)) {
            send(exchange, 401, errorJson("no DH exchange for this user"));
            return;
        }
        BigInteger clientPublic = new BigInteger(request.getString("B"), 16);
        BigInteger shared = new BigInteger(1, digest(strip(clientPublic.modPow(auth.serverPrivate, prime).toByteArray())));
        BigInteger expected = new BigInteger(1, digest(strip(auth.challenge.toByteArray()), strip(shared.toByteArray())));
        if (!expected.equals(new BigInteger(request.getString("CR"), 16))) {
            send(exchange, 401, errorJson("challenge response does not match"));
            return;
        }
        authorizations.remove(auth.id);
        sessionKeys.put(auth.userName, shared);
        server.log("DH session for " + auth.userName);
        send(exchange, 201, new JSONObject().put("userName", auth.userName));
    }

    public void handleMiscUrls(HttpExchange exchange) throws IOException {
        JSONObject out = new JSONObject();
        String query = exchange.getRequestURI().getRawQuery();
        try {
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && "alias".equals(pair.substring(0, eq))) {
                    String alias = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    String url = server.users.urls.get(alias);
                    if (url != null) {
                        out.put(alias, url.replace("{base}", baseUrl()));
                    }
                }
            }
        } catch (JSONException e) {
            send(exchange, 500, errorJson(e.getMessage()));
            return;
        }
        send(exchange, 200, out);
    }

    public void handleWatchlists(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring(WATCHLISTS.length());
        String user = null;
        for (ClientSession session : server.sessions) {
            if (session.isLoggedIn()) {
                user = session.user.name;
            }
        }
        Map<String, JSONObject> pages = user == null ? null : ((WatchlistStorageHandler) server.handler(WatchlistStorageHandler.TYPE)).pagesByUser.get(user);
        if (pages == null) {
            send(exchange, 401, errorJson("Not logged in"));
            return;
        }
        JSONObject out = new JSONObject();
        try {
            synchronized (pages) {
                if ("list".equals(action)) {
                    JSONArray list = new JSONArray();
                    for (JSONObject page : pages.values()) {
                        list.put(new JSONObject().put("id", page.getString("id")).put("name", page.optString("name")).put("hash", page.toString().hashCode()));
                    }
                    out.put("watchlists", list);
                } else if ("delete".equals(action) && "DELETE".equals(exchange.getRequestMethod())) {
                    String id = form(exchange.getRequestURI().getRawQuery()).get("id");
                    if (id == null || pages.remove(id) == null) {
                        out.put("error", "No watchlist " + id);
                    }
                } else {
                    send(exchange, 404, errorJson("Unknown watchlist call " + action));
                    return;
                }
            }
        } catch (JSONException e) {
            send(exchange, 500, errorJson(e.getMessage()));
            return;
        }
        send(exchange, 200, out);
    }

    public void handleReferralCode(HttpExchange exchange) throws IOException {
        String bearer = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", "");
        UserData.User user = server.users.user(((SsoHandler) server.handlers.get(SsoHandler.TYPE)).tokenUsers.get(bearer));
        try {
            String accountId = new JSONObject(body(exchange)).optString("accountId");
            if (user != null && "POST".equals(exchange.getRequestMethod())) {
                for (UserData.Account account : user.accounts(false)) {
                    if (account.code.equals(accountId)) {
                        String code = new BigInteger(1, digest((user.name + "|" + accountId).getBytes(StandardCharsets.UTF_8))).toString(36);
                        send(exchange, 200, new JSONObject().put("code", code.substring(0, 8).toUpperCase()));
                        return;
                    }
                }
            }
            send(exchange, 403, errorJson("No referral code for account " + accountId));
        } catch (JSONException e) {
            send(exchange, 400, errorJson(e.getMessage()));
        }
    }

    public void handleCesConfigs(HttpExchange exchange) throws IOException {
        try {
            String lang = new JSONObject(body(exchange)).optString("lang", "en");
            Map<String, JSONObject> configs = new LinkedHashMap<>();
            for (String[] q : cesQuestions) {
                if (q[1].equals(lang) || q[1].equals("en") && !configs.containsKey(q[0])) {
                    configs.put(q[0], new JSONObject().put("ccid", q[0]).put("trigger", new JSONObject().put("c", "").put("e", ""))
                            .put("question", new JSONObject().put("tag", q[2]).put("text", q[3])).put("aq", q[4]));
                }
            }
            sendText(exchange, 200, "application/json", new JSONArray(configs.values()).toString());
        } catch (JSONException e) {
            send(exchange, 400, errorJson(e.getMessage()));
        }
    }

    public String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return new BigInteger(1, bytes).toString(16);
    }

    public static byte[] digest(byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance(DIGEST);
            for (byte[] part : parts) {
                md.update(part);
            }
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The magnitude bytes of a BigInteger, without the sign byte. */
    public static byte[] strip(byte[] bytes) {
        int i = 0;
        while (i < bytes.length - 1 && bytes[i] == 0) {
            i++;
        }
        byte[] out = new byte[bytes.length - i];
        System.arraycopy(bytes, i, out, 0, out.length);
        return out;
    }

    public static JSONObject errorJson(String text) {
        try {
            return new JSONObject().put("error", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Map<String, String> form(String text) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return out;
    }

    public static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return out.toString("UTF-8");
    }

    public static void send(HttpExchange exchange, int code, JSONObject json) throws IOException {
        sendText(exchange, code, "application/json", json.toString());
    }

    public static void sendText(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
