// Stand-in for the game SDK's servers (the passport, the BSDK account server and the GSDK server: login, bind,
// succession codes, e-mail, log-off, friend chain, settings, server time, minors limits, activation codes): one
// in-memory HTTP server.
package com.bytedance.ttgame.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The account server on 127.0.0.1 (a free port): {@link #start()}, {@link #url()} (ends in '/'), {@link #stop()}.
 * Every answer is the envelope {@code {code, message, data}} (message "success" on code 0) with an {@code x-tt-logid}
 * header, computed from the request's query and form parameters and the server's state; unknown paths get HTTP 404.
 * <ul>
 * <li>A guest is known by the device key: parameter {@code client_uuid}, else {@code device_id} (common params).</li>
 * <li>A third-party sign-in token is {@code <platform>:<uid>}, optionally {@code :<permission>,<permission>} (e.g.
 * {@code facebook:alice:user_friends}); platform is one of google, facebook, twitter, line, kakaotalk, vk (user types
 * 5-10). Each such identity is one passport user (user id: its puid).</li>
 * <li>The passport ({@code passport/login}, {@code switch}, {@code logout}, {@code visitor/check}) answers
 * {@code {message:"success", data}} or {@code {message:"error", data:{error_code, description}}}; its login gives a
 * session in the answer header {@code X-Tt-Token}, which the client sends back in that request header; third-party
 * login, bind, connect and guest merge act on that session's identity.</li>
 * <li>Tests and stand-ins hold state through {@link #addActivationCode}, {@link #emailCode}, {@link #setLogOffObstacles},
 * {@link #setMultiBindStatus}, {@link #expireToken}, {@link #expireSessions}, {@link #setSetting}, and add endpoints
 * with {@link #handle}.</li>
 * </ul>
 */
public final class AccountServer {

    /** One endpoint: the answer envelope ({@link #ok}) for a request, or a thrown {@link Refusal}. */
    public interface Endpoint {
        Map<String, Object> answer(Request request) throws IOException;
    }

    /** A request's parameters (query, then form fields over them) and the exchange, for headers. */
    public static final class Request {
        public final Map<String, String> params;
        public final HttpExchange exchange;

        Request(Map<String, String> params, HttpExchange exchange) {
            this.params = params;
            this.exchange = exchange;
        }

        long number(String key) {
            String value = params.get(key);
            return value == null || value.isEmpty() ? 0 : (long) Double.parseDouble(value);
        }
    }

    /** A refused request: its code, message and optional data become the envelope. */
    public static final class Refusal extends RuntimeException {
        final int code;
        final Object data;

        public Refusal(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    private static final Gson GSON = new Gson();
    private static final List<String> PLATFORMS = Arrays.asList("google", "facebook", "twitter", "line", "kakaotalk", "vk");
    private static final String TOKEN_HEADER = "X-Tt-Token";
    private static final long EMAIL_CODE_LIFE_MS = 10 * 60 * 1000;

    /** One login method: a device guest or a third-party user, with its passport uid. */
    private static final class Identity {
        final String key;
        final int userType;
        final long puid;

        Identity(String key, int userType, long puid) {
            this.key = key;
            this.userType = userType;
            this.puid = puid;
        }
    }

    private static final class Account {
        final long userId;
        final Map<String, Identity> connects = new LinkedHashMap<>();
        final String token;
        String uuid;
        String email;
        String successionId;
        String successionCode;
        boolean deleted;
        /** Why log-off is refused: bit 1 unsafe login state, 2 unspent funds, 4 website account still bound. */
        int logOffObstacles;

        Account(long userId, String token) {
            this.userId = userId;
            this.token = token;
        }
    }

    private static final class EmailCode {
        final String email;
        final String code;
        final long sentAt = System.currentTimeMillis();
        int tries;

        EmailCode(String email, String code) {
            this.email = email;
            this.code = code;
        }
    }

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Random random = new Random();
    private final Map<Long, Account> accounts = new HashMap<>();
    private final Map<String, Identity> identities = new HashMap<>();
    private final Map<String, Long> owners = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Set<String> expiredTokens = new HashSet<>();
    /** Passport sessions: the identity key of each. */
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<Long, EmailCode> emailCodes = new HashMap<>();
    private final Set<String> activationCodes = new HashSet<>();
    private final Map<String, String> minorsLimits = new HashMap<>();
    private final Map<String, Object> settings = new LinkedHashMap<>();
    /** Paths whose next request the risk check refuses with a captcha demand (-30001 slider, -30002 tap). */
    private final Map<String, Integer> verifications = new HashMap<>();
    /** The app's bind mode, sent with every login: several platforms per account (true) or one (false). */
    private boolean multiBindStatus = true;
    private long nextUserId = 1_000_001;
    private long nextPuid = 7_000_001;
    private long nextLogId;
    private HttpServer server;

    public AccountServer() {
        handle("passport/login", passport(this::passportLogin));
        handle("passport/switch", passport(this::passportSwitch));
        handle("passport/logout", passport(this::passportLogout));
        handle("passport/visitor/check", passport(r -> ok(map("is_visitor", !sessions.containsKey(session(r))))));
        handle("gsdk/account/visitor_login", this::visitorLogin);
        handle("gsdk/account/visitor_status", this::visitorStatus);
        handle("gsdk/account/auth_login", this::authLogin);
        handle("gsdk/account/cn/auth_login", this::authLogin);
        handle("gsdk/account/token_login", this::tokenLogin);
        handle("gsdk/account/cn/token_login", this::tokenLogin);
        handle("gsdk/account/bind_visitor", this::bindVisitor);
        handle("gsdk/account/bind", this::bind);
        handle("gsdk/account/unbind", this::unbind);
        handle("gsdk/account/connect", this::connect);
        handle("gsdk/account/succession_code/create", r -> setSuccessionCode(r, true));
        handle("gsdk/account/succession_code/change", r -> setSuccessionCode(r, false));
        handle("gsdk/account/succession_code/query", r -> ok(successionData(withSuccessionCode(byToken(r)))));
        handle("gsdk/account/succession_code/login", this::successionLogin);
        handle("gsdk/account/email/send_code", this::sendEmailCode);
        handle("gsdk/account/email/bind", this::bindEmail);
        handle("gsdk/account/log_off", this::logOff);
        handle("gsdk/account/friend_chain_permission", this::friendChainPermission);
        handle("gsdk/account/login", this::activationLogin);
        handle("gsdk/payment/minors", this::minorsLimit);
        handle("gsdk/settings", r -> ok(map("settings", settings, "vid_info", new HashMap<>())));
        handle("gsdk/client-ip", r -> ok(map("timestamp", System.currentTimeMillis() / 1000,
                "ip", r.exchange.getRemoteAddress().getAddress().getHostAddress())));
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::dispatch);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers {@code path} (no leading '/') with {@code endpoint}, in place of any earlier one. */
    public synchronized void handle(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Holds an activation code: {@code gsdk/account/login} accepts it once. */
    public synchronized void addActivationCode(String code) {
        activationCodes.add(code);
    }

    /** The verification code last mailed to {@code email} and not used yet, or null: what the player reads in the mail. */
    public synchronized String emailCode(String email) {
        for (EmailCode c : emailCodes.values()) {
            if (c.email.equals(email)) {
                return c.code;
            }
        }
        return null;
    }

    /** Sets why the account's log-off is refused (bits of {@code Account.logOffObstacles}; 0: it is allowed). */
    public synchronized void setLogOffObstacles(long userId, int obstacles) {
        accounts.get(userId).logOffObstacles = obstacles;
    }

    /** Puts the app in multi-bind (true, the default) or single-bind (false) mode. */
    public synchronized void setMultiBindStatus(boolean multiBind) {
        multiBindStatus = multiBind;
    }

    /** Makes a login token expired: token login then answers -1003. */
    public synchronized void expireToken(String token) {
        expiredTokens.add(token);
    }

    /** Ends every passport session: a passport switch then answers error 1 (sign in again). */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    /** Sets one setting of {@code gsdk/settings} (e.g. "gsdk_account_config" to a map). */
    public synchronized void setSetting(String key, Object value) {
        settings.put(key, value);
    }

    /**
     * The risk check wants a captcha for the next request to {@code path}: it is refused with {@code code} (-30001
     * slider, -30002 tap); the client shows the captcha and retries only when the player passed it, which is accepted.
     */
    public synchronized void demandVerification(String path, int code) {
        verifications.put(path, code);
    }

    public static Map<String, Object> ok(Object data) {
        return map("code", 0, "message", "success", "data", data);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        byte[] out;
        synchronized (this) {
            exchange.getResponseHeaders().set("x-tt-logid", String.format("%d%06d", System.currentTimeMillis(), nextLogId++));
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                out = ("no endpoint " + path).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(404, out.length);
            } else {
                Map<String, Object> answer;
                try {
                    Integer captcha = verifications.remove(path);
                    if (captcha != null) {
                        throw new Refusal(captcha, "verification required", null);
                    }
                    answer = endpoint.answer(new Request(params(exchange), exchange));
                } catch (Refusal r) {
                    answer = map("code", r.code, "message", r.getMessage(), "data", r.data);
                }
                out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, out.length);
            }
        }
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String part : new String[]{exchange.getRequestURI().getRawQuery(), body}) {
            for (String pair : part == null || part.isEmpty() ? new String[0] : part.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    // ---- passport ----

    /** A passport endpoint: a refusal becomes the passport's error answer. */
    private static Endpoint passport(Endpoint endpoint) {
        return r -> {
            try {
                return endpoint.answer(r);
            } catch (Refusal e) {
                return map("message", "error", "data", map("error_code", e.code, "description", e.getMessage()));
            }
        };
    }

    private Map<String, Object> passportLogin(Request r) {
        Identity identity = thirdParty(r.params.containsKey("code") ? r.params.get("code") : r.params.get("access_token"));
        if (!identity.key.startsWith(r.params.get("platform") + ":")) {
            throw new Refusal(-1001, "the token is not of platform " + r.params.get("platform"), null);
        }
        String session = newId();
        sessions.put(session, identity.key);
        return passportUser(r, identity, session);
    }

    private Map<String, Object> passportSwitch(Request r) {
        String session = r.params.get("session");
        Identity identity = identities.get(sessions.get(session));
        if (identity == null || identity.puid != r.number("user_id")) {
            throw new Refusal(1, "session expired, sign in again", null);
        }
        return passportUser(r, identity, session);
    }

    private Map<String, Object> passportLogout(Request r) {
        if (sessions.remove(session(r)) == null) {
            throw new Refusal(1, "session expired", null);
        }
        return ok(null);
    }

    /** The passport user of a third-party identity, with its session in the answer header. */
    private static Map<String, Object> passportUser(Request r, Identity identity, String session) {
        r.exchange.getResponseHeaders().set(TOKEN_HEADER, session);
        String platform = identity.key.substring(0, identity.key.indexOf(':'));
        String name = nickname(identity);
        return ok(map("user_id", identity.puid, "name", name, "screen_name", name, "avatar_url", "",
                "connects", Arrays.asList(map("platform", platform, "platform_screen_name", name))));
    }

    private static String session(Request r) {
        return r.exchange.getRequestHeaders().getFirst(TOKEN_HEADER);
    }

    // ---- guests and logins ----

    private Map<String, Object> visitorLogin(Request r) {
        String key = deviceKey(r);
        if ("1".equals(r.params.get("is_create")) && (key == null || owners.containsKey("guest:" + key))) {
            key = newId();
        }
        if (key == null) {
            throw new Refusal(-1008, "device id is missing", null);
        }
        Account guest = owner("guest:" + key);
        if (guest == null) {
            guest = newAccount(identity("guest:" + key, 1));
            guest.uuid = key;
        }
        if (thirdPartyType(guest) != 0) {
            throw new Refusal(-1007, "this guest account is bound", map("userId", guest.userId, "userType", thirdPartyType(guest)));
        }
        return ok(userData(guest, 1));
    }

    private Map<String, Object> visitorStatus(Request r) {
        Account guest = deviceGuest(r);
        boolean bound = guest != null && thirdPartyType(guest) != 0;
        return ok(map("bindStatus", bound, "bindUserId", bound ? String.valueOf(guest.userId) : null,
                "bindType", bound ? thirdPartyType(guest) : 0));
    }

    private Map<String, Object> authLogin(Request r) {
        Identity signedIn = signedIn(r, (int) r.number("user_type"));
        Account account = owner(signedIn.key);
        if (account == null) {
            Account guest = deviceGuest(r);
            if (r.number("is_check_bind") == 1 && guest != null && thirdPartyType(guest) == 0) {
                throw new Refusal(-1011, "merge this device's guest account into the new login?", null);
            }
            account = newAccount(signedIn);
        }
        return ok(userData(account, signedIn.userType));
    }

    private Map<String, Object> tokenLogin(Request r) {
        Account account = byToken(r);
        if (account.userId != r.number("user_id")) {
            throw new Refusal(-1004, "token does not match the user", null);
        }
        return ok(userData(account, (int) r.number("user_type")));
    }

    private Map<String, Object> bindVisitor(Request r) {
        Identity signedIn = signedIn(r, (int) r.number("user_type"));
        Account guest = deviceGuest(r);
        if (owners.containsKey(signedIn.key) || guest == null || thirdPartyType(guest) != 0) {
            throw new Refusal(-1005, "no unbound guest account to merge, or the login has an account", null);
        }
        attach(guest, signedIn);
        return ok(userData(guest, signedIn.userType));
    }

    // ---- bindings ----

    private Map<String, Object> bind(Request r) {
        Account account = byToken(r);
        Identity signedIn = signedIn(r, (int) r.number("bind_type"));
        Account other = owner(signedIn.key);
        if (other == account) {
            throw new Refusal(-1005, "this login is bound already", null);
        }
        if (other != null && r.number("force") != 1) {
            throw new Refusal(-1014, "this login belongs to another account", map("conflictUserId", other.userId));
        }
        if (other != null) {
            detach(other, signedIn);
        }
        if (r.number("flag") == 1) {
            for (Identity old : new ArrayList<>(account.connects.values())) {
                if (old.userType != 1) {
                    detach(account, old);
                }
            }
        }
        attach(account, signedIn);
        return ok(userData(account, (int) r.number("user_type")));
    }

    private Map<String, Object> unbind(Request r) {
        Account account = byToken(r);
        Identity bound = null;
        for (Identity i : account.connects.values()) {
            bound = i.userType == r.number("unbind_type") ? i : bound;
        }
        if (bound == null || account.connects.size() <= 1) {
            throw new Refusal(-1005, bound == null ? "this login is not bound" : "the only login can not be unbound", null);
        }
        detach(account, bound);
        return ok(userData(account, (int) r.number("user_type")));
    }

    private Map<String, Object> connect(Request r) {
        Account account = accounts.get(r.number("user_id"));
        if (account == null || account.deleted) {
            throw new Refusal(-1001, "no such account", null);
        }
        Identity signedIn = signedIn(r, (int) r.number("connect_type"));
        Account other = owner(signedIn.key);
        if (other != null && other != account) {
            throw new Refusal(-1014, "this login belongs to another account", map("conflictUserId", other.userId));
        }
        attach(account, signedIn);
        return ok(userData(account, signedIn.userType));
    }

    // ---- succession codes ----

    private Map<String, Object> setSuccessionCode(Request r, boolean create) {
        Account account = byToken(r);
        if (create == (account.successionCode != null)) {
            throw new Refusal(-1001, create ? "a succession code exists, change it" : "no succession code yet", null);
        }
        String code = r.params.get("succession_code");
        int kinds = 0;
        for (String kind : new String[]{".*[a-z].*", ".*[A-Z].*", ".*[0-9].*"}) {
            kinds += code != null && code.matches(kind) ? 1 : 0;
        }
        if (code == null || !code.matches("[a-zA-Z0-9]{8,20}") || kinds < 2) {
            throw new Refusal(-1001, "a succession code is 8-20 letters and digits of two kinds", null);
        }
        if (create) {
            account.successionId = String.valueOf(4_000_000_000L + account.userId);
        }
        account.successionCode = code;
        return ok(successionData(account));
    }

    private Map<String, Object> successionLogin(Request r) {
        for (Account account : accounts.values()) {
            if (!account.deleted && account.successionCode != null && account.successionId.equals(r.params.get("succession_id"))
                    && account.successionCode.equals(r.params.get("succession_code"))) {
                return ok(userData(account, 99));
            }
        }
        throw new Refusal(-1001, "succession id or code is wrong", null);
    }

    private static Account withSuccessionCode(Account account) {
        if (account.successionCode == null) {
            throw new Refusal(-1001, "no succession code yet", null);
        }
        return account;
    }

    private static Map<String, Object> successionData(Account account) {
        return map("succession_id", account.successionId, "succession_code", account.successionCode);
    }

    // ---- e-mail ----

    private Map<String, Object> sendEmailCode(Request r) {
        Account account = byToken(r);
        String email = r.params.get("email");
        EmailCode last = emailCodes.get(account.userId);
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Refusal(-1307, "e-mail address is invalid", null);
        } else if (account.email != null) {
            throw new Refusal(-1306, "an e-mail address is bound already", null);
        } else if (last != null && System.currentTimeMillis() - last.sentAt < 60_000) {
            throw new Refusal(-1302, "a code was sent less than a minute ago", null);
        }
        emailCodes.put(account.userId, new EmailCode(email, String.format("%06d", random.nextInt(1_000_000))));
        return ok(null);
    }

    private Map<String, Object> bindEmail(Request r) {
        Account account = byToken(r);
        EmailCode sent = emailCodes.get(account.userId);
        if (sent == null || System.currentTimeMillis() - sent.sentAt > EMAIL_CODE_LIFE_MS) {
            throw new Refusal(-1303, "verification code expired", null);
        } else if (sent.tries >= 5) {
            throw new Refusal(-1305, "too many wrong codes", null);
        } else if (!sent.code.equals(r.params.get("code"))) {
            sent.tries++;
            throw new Refusal(-1304, "verification code is wrong", null);
        }
        emailCodes.remove(account.userId);
        account.email = sent.email;
        return ok(userData(account, firstType(account)));
    }

    // ---- log-off, friend chain, activation codes, minors limits ----

    private Map<String, Object> logOff(Request r) {
        Account account = accounts.get(tokens.get(r.params.get("token")));
        if (account != null && account.deleted) {
            throw new Refusal(-1503, "the account is being deregistered", null);
        }
        account = byToken(r);
        if (account.logOffObstacles != 0) {
            int[] codes = {0, -1511, -1515, -1512, -1517, -1513, -1516, -1514};
            throw new Refusal(codes[account.logOffObstacles & 7], "the account cannot be deregistered yet", null);
        }
        account.deleted = true;
        for (Identity i : new ArrayList<>(account.connects.values())) {
            owners.remove(i.key);
        }
        return ok(null);
    }

    private Map<String, Object> friendChainPermission(Request r) {
        String[] token = String.valueOf(r.params.get("access_token")).split(":");
        thirdParty(r.params.get("access_token"));
        return ok(map("hasPermission", token.length > 2 && Arrays.asList(token[2].split(",")).contains("user_friends")));
    }

    private Map<String, Object> activationLogin(Request r) {
        if (!activationCodes.remove(String.valueOf(r.params.get("activation_code")))) {
            throw new Refusal(-1001, "activation code is invalid or used", null);
        }
        return ok(null);
    }

    private Map<String, Object> minorsLimit(Request r) {
        String key = r.params.get("country") + "|" + r.params.get("sdk_open_id") + "|" + r.params.get("server_id");
        if (r.params.get("country") == null || r.params.get("sdk_open_id") == null || r.params.get("server_id") == null) {
            throw new Refusal(-1001, "country, sdk_open_id and server_id are needed", null);
        }
        if ("POST".equals(r.exchange.getRequestMethod())) {
            minorsLimits.put(key, String.valueOf(r.params.get("content")));
            return ok("");
        }
        return ok(minorsLimits.getOrDefault(key, ""));
    }

    // ---- state ----

    private Account byToken(Request r) {
        String token = r.params.get("token");
        if (expiredTokens.contains(token)) {
            throw new Refusal(-1003, "token expired", null);
        }
        Account account = accounts.get(tokens.get(token));
        if (account == null || account.deleted) {
            throw new Refusal(-1004, "token does not match any account", null);
        }
        return account;
    }

    /** The identity signed in at the passport by this request's session, which must be of {@code userType}. */
    private Identity signedIn(Request r, int userType) {
        String key = sessions.get(session(r));
        if (key == null) {
            throw new Refusal(-1002, "passport session expired", null);
        }
        Identity identity = identities.get(key);
        if (identity.userType != userType) {
            throw new Refusal(-1010, "the signed-in login is not of user type " + userType, null);
        }
        return identity;
    }

    private Identity thirdParty(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length < 2 || !PLATFORMS.contains(parts[0]) || parts[1].isEmpty()) {
            throw new Refusal(-1001, "sign-in token is not <platform>:<uid>", null);
        }
        return identity(parts[0] + ":" + parts[1], 5 + PLATFORMS.indexOf(parts[0]));
    }

    private Identity identity(String key, int userType) {
        return identities.computeIfAbsent(key, k -> new Identity(k, userType, nextPuid++));
    }

    private static String deviceKey(Request r) {
        String uuid = r.params.get("client_uuid");
        return uuid != null && !uuid.isEmpty() ? uuid : r.params.get("device_id");
    }

    private Account deviceGuest(Request r) {
        String key = deviceKey(r);
        return key == null ? null : owner("guest:" + key);
    }

    private Account owner(String identityKey) {
        Long userId = owners.get(identityKey);
        return userId == null ? null : accounts.get(userId);
    }

    private Account newAccount(Identity first) {
        Account account = new Account(nextUserId++, newId());
        accounts.put(account.userId, account);
        tokens.put(account.token, account.userId);
        attach(account, first);
        return account;
    }

    private void attach(Account account, Identity identity) {
        account.connects.put(identity.key, identity);
        owners.put(identity.key, account.userId);
    }

    private void detach(Account account, Identity identity) {
        account.connects.remove(identity.key);
        owners.remove(identity.key);
    }

    private static int thirdPartyType(Account account) {
        for (Identity i : account.connects.values()) {
            if (i.userType != 1) {
                return i.userType;
            }
        }
        return 0;
    }

    private static int firstType(Account account) {
        return account.connects.isEmpty() ? 1 : account.connects.values().iterator().next().userType;
    }

    /** The account as the client's UserInfoData reads it, for a login of {@code userType}. */
    private Map<String, Object> userData(Account account, int userType) {
        List<Map<String, Object>> connects = new ArrayList<>();
        for (Identity i : account.connects.values()) {
            connects.add(map("user_type", i.userType, "nickname", nickname(i), "puid", i.puid, "userId", i.puid));
        }
        return map("userId", account.userId, "userType", userType, "token", account.token,
                "nickname", account.connects.isEmpty() ? null : nickname(account.connects.values().iterator().next()),
                "sdkOpenId", "open-" + account.userId, "loginTime", System.currentTimeMillis() / 1000,
                "isBound", thirdPartyType(account) != 0, "multiBindStatus", multiBindStatus,
                "uuid", account.uuid, "email", account.email, "connect_infos", connects);
    }

    private static String nickname(Identity identity) {
        return identity.userType == 1 ? "Guest-" + identity.puid : identity.key.substring(identity.key.indexOf(':') + 1);
    }

    private String newId() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
