/*
 * The stand-in server's endpoints, one method per API the app calls (see StandInServer).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

final class Routes {
    private Routes() {
    }

    static StandInServer.Answer answer(String host, String path, Map<String, String> q) {
        switch (host + path) {
            case "watchportal.example/api/startup":
                return startup(q);
            case "watchportal.example/api/login":
                return login(q);
            case "catalog.example/api/get":
            case "selriro.com/api/get":
                return Catalog.get(q);
            case "backend.example/api/report":
                return Account.report(q);
            case "account.normezo.com/v2/client/login":
                return Account.signIn(q);
            case "api-user.normezo.com/v2/client/login":
                return Account.tokens(q);
            case "api-mifit-de2.normezo.com/v1/sport/run/history.json":
                return Account.history(q);
            case "catalog.example/api/fav":
                return Card.fav(q);
            case "catalog.example/api/view":
                return Card.view(q);
            case "catalog.example/api/comments":
                return Card.comments(q);
            case "catalog.example/api/comment":
                return Card.comment(q);
            case "backend.example/api/claim":
                return StandInServer.Answer.text("ok");
            case "tags-api.example/api/tags":
                return tags(q);
            case "appstore.example/api/app/amaz_watch_app.apk":
                return watchApp();
            case "dialhub.example/tutorial.mp4":
                return tutorial();
            default:
                if (host.equals("faces.example") && path.matches("/files/\\d+\\.bin")) {
                    return Card.bin(path.replaceAll("\\D", ""));
                }
                if (host.equals("faces.example") && path.matches("/files/\\d+\\.wfz")) {
                    try {
                        return FaceFiles.wfz(path.replaceAll("\\D", ""));
                    } catch (java.io.IOException e) {
                        throw new java.io.UncheckedIOException(e);
                    }
                }
                if (host.equals("faces.example") && path.matches("/thumbs/\\d+\\.png")) {
                    try {
                        return Catalog.thumbnail(path.replaceAll("\\D", ""));
                    } catch (java.io.IOException e) {
                        throw new java.io.UncheckedIOException(e);
                    }
                }
                return StandInServer.Answer.notFound();
        }
    }

    /** Code "0" lets the app in; a version below standin.minVersion gets code "2", the update it must make. */
    static StandInServer.Answer startup(Map<String, String> q) {
        String ver = q.getOrDefault("ver", "0");
        Map<String, String> r = new LinkedHashMap<>();
        if (compareVersions(ver, System.getProperty("standin.minVersion", "0")) >= 0) {
            r.put("code", "0");
        } else {
            r.put("code", "2");
            r.put("message", "Version " + ver + " is out of date: please update to "
                    + System.getProperty("standin.minVersion") + " or newer.");
            r.put("label", "Update");
            r.put("url", "https://watchportal.example/update");
        }
        r.put("sec", sha256(q.getOrDefault("uid", "0") + ":" + ver).substring(0, 16));
        return StandInServer.Answer.json(r);
    }

    /** Checks the form's username and password against the users in data.json. */
    static StandInServer.Answer login(Map<String, String> q) {
        for (JsonElement e : StandInServer.DATA.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("username").getAsString().equals(q.get("username"))
                    && u.get("password").getAsString().equals(q.get("password"))) {
                Map<String, String> r = new LinkedHashMap<>();
                r.put("uid", u.get("uid").getAsString());
                r.put("uname", u.get("uname").getAsString());
                return StandInServer.Answer.json(r);
            }
        }
        return StandInServer.Answer.text("bad login");
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    static int num(String s) {
        String d = s.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The tags of device d's faces (every device for "0" or none), as a JSON array of strings. */
    static StandInServer.Answer tags(Map<String, String> q) {
        String d = q.getOrDefault("d", "0");
        java.util.Set<Object> tags = new java.util.TreeSet<>();
        for (Map<String, Object> f : Catalog.FACES)
            if (d.equals("0") || d.equals(f.get("device"))) tags.addAll((java.util.List<?>) f.get("tags"));
        return StandInServer.Answer.json(tags);
    }

    /** The help video (help_video_link): a small MP4 file, its type box alone. */
    static StandInServer.Answer tutorial() {
        byte[] ftyp = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'm', 'p', '4', '1'};
        return new StandInServer.Answer(200, "video/mp4", ftyp);
    }

    /** The watch app's package for FileTask: a small zip holding its manifest entry. */
    static StandInServer.Answer watchApp() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest package=\"com.normezo.watch.app\"/>".getBytes(StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return new StandInServer.Answer(200, "application/vnd.android.package-archive", out.toByteArray());
    }
}
