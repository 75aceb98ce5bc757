/*
 * The stand-in server's endpoints for the face card: face files, favourites, views, comments and
 * the claim/report messages, computed from the catalogue and kept in memory.
 */
package standin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Card {
    static final Map<String, Integer> VIEWS = new HashMap<>();
    static final Map<String, List<Map<String, Object>>> COMMENTS = new HashMap<>();
    static int nextCommentId = 1;

    private Card() {
    }

    static Map<String, Object> face(String id) {
        for (Map<String, Object> f : Catalog.FACES) if (f.get("id").equals(id)) return f;
        return null;
    }

    /**
     * A .bin face file: a 256-byte image with "WFBIN" at 0, the face id (32-bit LE) at 8 and the
     * model id (the device slug, 16 bytes) at 0x20, then the name. (.wfz files are FaceFiles'.)
     */
    static StandInServer.Answer bin(String id) {
        Map<String, Object> f = face(id);
        if (f == null) return StandInServer.Answer.notFound();
        ByteBuffer b = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        b.put("WFBIN".getBytes(StandardCharsets.US_ASCII));
        b.putInt(8, Integer.parseInt(id));
        byte[] model = ((String) f.get("device")).getBytes(StandardCharsets.US_ASCII);
        b.position(0x20);
        b.put(model, 0, Math.min(16, model.length));
        b.position(0x30);
        byte[] name = ((String) f.get("name")).getBytes(StandardCharsets.UTF_8);
        b.put(name, 0, Math.min(64, name.length));
        for (int i = 0x70; i < 256; i++) b.put(i, (byte) (Integer.parseInt(id) * 31 + i));
        return new StandInServer.Answer(200, "application/octet-stream", b.array());
    }

    /** /api/fav?act=add|del&uid&wfid -> {"ok": "added" | "exist" | "removed"}. */
    static StandInServer.Answer fav(Map<String, String> q) {
        Set<String> fav = Catalog.favourites(q.get("uid"));
        String ok;
        synchronized (Catalog.FAVOURITES) {
            if ("add".equals(q.get("act"))) ok = fav.add(q.get("wfid")) ? "added" : "exist";
            else ok = fav.remove(q.get("wfid")) ? "removed" : "notexist";
        }
        return StandInServer.Answer.json(Map.of("ok", ok));
    }

    /** /api/view?d&wfid counts one view of the face. */
    static StandInServer.Answer view(Map<String, String> q) {
        synchronized (VIEWS) {
            return StandInServer.Answer.json(Map.of("ok", "1", "views", VIEWS.merge(q.getOrDefault("wfid", ""), 1, Integer::sum)));
        }
    }

    /** /api/comments?wfid -> {"comments": [...]}. */
    static StandInServer.Answer comments(Map<String, String> q) {
        synchronized (COMMENTS) {
            return StandInServer.Answer.json(Map.of("comments", thread(q.get("wfid"))));
        }
    }

    static List<Map<String, Object>> thread(String wfid) {
        return COMMENTS.computeIfAbsent(wfid == null ? "" : wfid, k -> new ArrayList<>());
    }

    /**
     * POST /api/comment act=add|reply|edit|del|like|report with wfid, uid, name, emailhash,
     * comment_id and comment -> {"ok": act, "message"} or {"error", "message"}. Only the writer may
     * edit or delete; signed-out users ("0", "anonym") may do nothing.
     */
    static StandInServer.Answer comment(Map<String, String> q) {
        String act = q.getOrDefault("act", ""), uid = q.getOrDefault("uid", "0");
        if (uid.equals("0") || uid.equals("anonym")) return error("Sign in to comment");
        synchronized (COMMENTS) {
            List<Map<String, Object>> thread = thread(q.get("wfid"));
            Map<String, Object> target = null;
            for (Map<String, Object> c : thread) if (String.valueOf(c.get("comment_id")).equals(q.get("comment_id"))) target = c;
            if (act.equals("add") || act.equals("reply")) {
                if (q.getOrDefault("comment", "").isEmpty()) return error("Empty comment");
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("comment", q.get("comment"));
                c.put("comment_id", nextCommentId++);
                c.put("isadmin", false);
                c.put("time", Catalog.DATE.format(java.time.LocalDateTime.of(2024, 6, 1, 12, 0).plusMinutes(nextCommentId)));
                c.put("uid", uid);
                c.put("name", q.getOrDefault("name", ""));
                c.put("emailhash", q.getOrDefault("emailhash", ""));
                if (act.equals("add")) {
                    c.put("replys", new ArrayList<>());
                    c.put("likes", 0);
                    thread.add(c);
                    return ok(act, "Comment added");
                }
                if (target == null) return error("No such comment");
                @SuppressWarnings("unchecked") List<Object> replys = (List<Object>) target.get("replys");
                replys.add(c);
                return ok(act, "Answer added");
            }
            if (target == null) return error("No such comment");
            switch (act) {
                case "edit":
                case "del":
                    if (!uid.equals(target.get("uid"))) return error("Not your comment");
                    if (act.equals("del")) thread.remove(target);
                    else target.put("comment", q.getOrDefault("comment", ""));
                    return ok(act, act.equals("del") ? "Comment deleted" : "Comment edited");
                case "like":
                    target.merge("likes", 1, (a, b) -> (Integer) a + (Integer) b);
                    return ok(act, "Liked");
                case "report":
                    target.put("reported", true);
                    return ok(act, "Reported");
                default:
                    return error("Unknown action");
            }
        }
    }

    static StandInServer.Answer ok(String act, String message) {
        return StandInServer.Answer.json(Map.of("ok", act, "message", message));
    }

    static StandInServer.Answer error(String message) {
        return StandInServer.Answer.json(Map.of("error", "1", "message", message));
    }
}
