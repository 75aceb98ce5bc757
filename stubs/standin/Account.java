/*
 * Stand-in for the bug-report endpoint and the fitness account sign-in service (a sign-in service:
 * plain, in memory). The sign-in page checks the users of data.json and ends on the redirect
 * address with a one-time access code; the code buys an app token; the tracker history answers
 * only to a token it issued (a fresh account has no tracks).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Account {
    static final String REDIRECT = "https://s3-us-west-2.amazonws.com/hm-registration/successsignin.html";
    /** Bug reports received: txt, email, info. */
    static final List<Map<String, String>> REPORTS = new ArrayList<>();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private Account() {
    }

    static StandInServer.Answer report(Map<String, String> q) {
        if (q.getOrDefault("txt", "").isEmpty()) return new StandInServer.Answer(400, "text/plain", "empty report".getBytes());
        synchronized (REPORTS) {
            REPORTS.add(Map.of("txt", q.get("txt"), "email", q.getOrDefault("email", ""), "info", q.getOrDefault("info", "")));
            return StandInServer.Answer.json(Map.of("id", REPORTS.size()));
        }
    }

    /** The sign-in page: a form; a right e-mail (username) and password lead to the redirect with a code. */
    static StandInServer.Answer signIn(Map<String, String> q) {
        String uid = null;
        for (JsonElement e : StandInServer.DATA.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("username").getAsString().equals(q.get("email")) && u.get("password").getAsString().equals(q.get("password"))) {
                uid = u.get("uid").getAsString();
            }
        }
        String page;
        if (uid == null) {
            page = "<form method=\"post\"><input name=\"email\"><input name=\"password\" type=\"password\">"
                    + (q.containsKey("email") ? "<p>Wrong e-mail or password</p>" : "") + "<button>Sign in</button></form>";
        } else {
            String code = UUID.randomUUID().toString().replace("-", "");
            CODES.put(code, uid);
            page = "<meta http-equiv=\"refresh\" content=\"0; url=" + REDIRECT + "?access=" + code + "\">";
        }
        return new StandInServer.Answer(200, "text/html; charset=utf-8", ("<html><body>" + page + "</body></html>").getBytes());
    }

    /** Exchanges a one-time access code (the JSON body's "pass") for the account's tokens. */
    static StandInServer.Answer tokens(Map<String, String> q) {
        JsonObject body = JsonParser.parseString(q.get("_body")).getAsJsonObject();
        String uid = body.has("pass") ? CODES.remove(body.get("pass").getAsString()) : null;
        if (uid == null) return new StandInServer.Answer(401, "application/json", "{\"result\":\"invalid_grant\"}".getBytes());
        String appToken = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(appToken, uid);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("app_token", appToken);
        info.put("login_token", UUID.randomUUID().toString().replace("-", ""));
        info.put("user_id", uid);
        info.put("ttl", 864000);
        info.put("app_ttl", 864000);
        return StandInServer.Answer.json(Map.of("result", "ok", "token_info", info));
    }

    static StandInServer.Answer history(Map<String, String> q) {
        if (!TOKENS.containsKey(q.getOrDefault("_apptoken", ""))) {
            return new StandInServer.Answer(401, "application/json", "{\"code\":0,\"message\":\"invalid token\"}".getBytes());
        }
        return StandInServer.Answer.json(Map.of("code", 1, "message", "success", "data", Map.of("summary", List.of())));
    }
}
