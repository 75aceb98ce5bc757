/*
 * The stand-in server's face catalogue: faces computed from data.json (devices, words, authors, tags,
 * languages, faces_per_device), filtered, sorted and paged as the app's /api/get queries ask, plus
 * the users' favourites kept in memory and plain generated thumbnails.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

final class Catalog {
    static final List<Map<String, Object>> FACES = new ArrayList<>();
    static final Map<String, Set<String>> FAVOURITES = new HashMap<>();
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static {
        JsonObject d = StandInServer.DATA;
        List<String> words = strings(d.getAsJsonArray("words")), authors = strings(d.getAsJsonArray("authors"));
        List<String> tags = strings(d.getAsJsonArray("tags")), langs = strings(d.getAsJsonArray("langs"));
        int n = d.get("faces_per_device").getAsInt(), di = 0;
        LocalDateTime base = LocalDateTime.of(2024, 6, 1, 12, 0);
        for (Map.Entry<String, JsonElement> dev : d.getAsJsonObject("devices").entrySet()) {
            di++;
            boolean wfz = dev.getKey().startsWith("verge") || dev.getKey().equals("stratos");
            for (int i = 0; i < n; i++) {
                Map<String, Object> f = new LinkedHashMap<>();
                String id = String.valueOf(di * 1000 + i + 1), author = authors.get(i % authors.size());
                f.put("id", id);
                f.put("name", words.get(i % words.size()) + " " + (i + 1));
                f.put("author", author);
                f.put("author_id", String.valueOf(100 + i % authors.size()));
                f.put("device", dev.getKey());
                f.put("compatible", dev.getKey());
                f.put("device_brand", "Watch");
                f.put("device_name", dev.getValue().getAsJsonObject().get("name").getAsString());
                f.put("description", "A " + words.get(i % words.size()).toLowerCase(Locale.ROOT) + " face by " + author + ".");
                f.put("tags", List.of(tags.get(i % tags.size()), tags.get((i * 3 + 1) % tags.size())));
                f.put("langs", langs.subList(0, 1 + i % langs.size()));
                int downloads = (i * 37) % 500;
                f.put("downloads", String.valueOf(downloads));
                f.put("views", String.valueOf(downloads * 3 + i));
                f.put("favourites", String.valueOf((i * 13) % 97));
                // epoch seconds, as the face card reads them
                f.put("date", String.valueOf(base.minusDays(i).toEpochSecond(java.time.ZoneOffset.UTC)));
                f.put("updated_at", String.valueOf(base.minusDays(i).plusDays(i % 5).toEpochSecond(java.time.ZoneOffset.UTC)));
                f.put("verified", i % 4 == 0 ? "1" : "0");
                f.put("donate_url", i % 5 == 0 ? "https://vendor-site.example/donate/" + author : "");
                String file = "https://faces.example/files/" + id + (wfz ? ".wfz" : ".bin");
                f.put("download_urls", i % 6 == 0 ? List.of(file, file + "?mirror=2") : List.of(file));
                f.put("thumb_normal", "https://faces.example/thumbs/" + id + ".png");
                f.put("url", "https://faces.example/face/" + id);
                FACES.add(f);
            }
        }
        for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("favourites").entrySet()) {
            Set<String> ids = new LinkedHashSet<>();
            for (JsonElement i : e.getValue().getAsJsonArray()) ids.add(String.valueOf(1000 + i.getAsInt()));
            FAVOURITES.put(e.getKey(), ids);
        }
    }

    private Catalog() {
    }

    static List<String> strings(JsonArray a) {
        List<String> r = new ArrayList<>();
        for (JsonElement e : a) r.add(e.getAsString());
        return r;
    }

    static Set<String> favourites(String uid) {
        synchronized (FAVOURITES) {
            return FAVOURITES.computeIfAbsent(uid == null ? "0" : uid, k -> new LinkedHashSet<>());
        }
    }

    /** One page of /api/get: items, pagination (page and the total count of matches), timedata, bodytype. */
    static StandInServer.Answer get(Map<String, String> q) {
        String uid = q.getOrDefault("userid", q.getOrDefault("uid", q.get("f_uid")));
        Set<String> fav = favourites(uid);
        List<Map<String, Object>> hits = new ArrayList<>();
        String device = q.getOrDefault("device", "0"), search = q.get("search"), lang = q.get("lang");
        for (Map<String, Object> f : FACES) {
            if (!device.equals("0") && !device.equals(f.get("device"))) continue;
            if ((q.containsKey("favact") || q.containsKey("f_uid")) && !fav.contains(f.get("id"))) continue;
            if (lang != null && !((List<?>) f.get("langs")).contains(lang)) continue;
            if (q.containsKey("tags") && !((List<?>) f.get("tags")).containsAll(List.of(q.get("tags").split(",")))) continue;
            if (search != null && !search.isEmpty() && !(f.get("id").equals(search)
                    || (f.get("name") + " " + f.get("author")).toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)))) continue;
            Map<String, Object> item = new LinkedHashMap<>(f);
            item.put("infav", fav.contains(f.get("id")));
            hits.add(item);
        }
        if (q.containsKey("random")) Collections.shuffle(hits, new Random((uid + q.get("page")).hashCode()));
        else hits.sort(order(q.getOrDefault("sort_by", q.containsKey("top_type") ? "downloads" : "date")));
        int max = Integer.parseInt(q.getOrDefault("max", "50")), page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int from = Math.min(hits.size(), (page - 1) * max);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("items", hits.subList(from, Math.min(hits.size(), from + max)));
        r.put("pagination", Map.of("page", page, "total", hits.size()));
        r.put("timedata", Map.of("timestamp", System.currentTimeMillis() / 1000));
        JsonObject dev = StandInServer.DATA.getAsJsonObject("devices").getAsJsonObject(device);
        r.put("bodytype", Map.of("isround", dev != null && dev.get("round").getAsBoolean()));
        return StandInServer.Answer.json(r);
    }

    static Comparator<Map<String, Object>> order(String sortBy) {
        switch (sortBy) {
            case "name":
                return Comparator.comparing(f -> (String) f.get("name"));
            case "downloads":
            case "views":
            case "favourites":
            case "id":
                return Comparator.comparing((Map<String, Object> f) -> Integer.parseInt((String) f.get(sortBy))).reversed();
            default:
                return Comparator.comparing((Map<String, Object> f) -> (String) f.get("updated_at")).reversed();
        }
    }

    /** A plain solid thumbnail whose colour follows the face id. */
    static StandInServer.Answer thumbnail(String id) throws IOException {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((id.hashCode() % 360) / 360f, 0.6f, 0.8f));
        g.fillRect(0, 0, 120, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new StandInServer.Answer(200, "image/png", out.toByteArray());
    }
}
