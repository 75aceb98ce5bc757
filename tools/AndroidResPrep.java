/*
 * Prepares Android resources so a plain JVM build and Robolectric tests can use them. main reads
 * "--key value" pairs into opt, unpacks each AAR, reads the API-29 framework names from an aapt
 * dump, copies the app's and each library's res/ with rewrites, runs one aapt package over all of
 * them, and builds R.java files from aapt's R.txt. The static sets fwAttrs and fwRes are filled by
 * readFramework and must be ready before any rewrite consults them. removedStyleableAttrs is
 * filled while values files are rewritten and is read back by fixStyleables when the R classes are
 * written.
 */
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build tool: unpacks the AARs Maven resolved (classes into the class output, res/ into a work
 * folder), rewrites the resources that Debian's aapt 1 (Android 10) refuses against framework-res
 * API 29, runs aapt once over the app's res and every library's, and writes R.java for the app and
 * for each library package plus Robolectric's test_config.properties.
 *
 * usage: java tools/AndroidResPrep.java --aar-list F --test-aar-list F --manifest F --res D
 *        --assets D --framework APK --android-jar JAR --work D --gen D --classes D --test-classes D
 *        --test-config F [--verbose true]
 */
public class AndroidResPrep {
    /**
     * Keys are stored without their leading two characters, so "--aar-list" becomes "aar-list";
     * with an odd argument count the last argument is ignored.
     */
    static Map<String, String> opt = new HashMap<>();
    static boolean verbose;
    static Set<String> fwAttrs = new HashSet<>();   // android attr names known to API 29
    static Set<String> fwRes = new HashSet<>();     // "type/name" of every API-29 framework resource
    /** styleable -> android attr names removed before aapt (put back into R afterwards) */
    static Map<String, Set<String>> removedStyleableAttrs = new TreeMap<>();
    /**
     * Matches qualifier folders such as "layout-v30" or "values-v31-night", with group 1 holding
     * the API level that rewriteTree compares against 29.
     */
    static final Pattern VERSION_DIR = Pattern.compile(".*-v(\\d+)(-.*)?$");

    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i].substring(2), args[i + 1]);
        verbose = "true".equals(opt.get("verbose"));
        Path work = Paths.get(opt.get("work"));
        Files.createDirectories(work);
        List<Path> mainAars = readList(opt.get("aar-list"));
        List<Path> testAars = new ArrayList<>(readList(opt.get("test-aar-list")));
        // An AAR on both lists is handled only as a main library, so its classes go only to the
        // main class folder.
        testAars.removeAll(mainAars);

        List<Lib> libs = new ArrayList<>();
        for (Path aar : mainAars) libs.add(unpack(aar, work, Paths.get(opt.get("classes"))));
        // Test AARs only supply classes; their Lib is discarded, so their res and R.txt take no
        // part in aapt or writeR.
        for (Path aar : testAars) unpack(aar, work, Paths.get(opt.get("test-classes")));

        // Must run before rewriteTree: with empty fwAttrs every android: attribute and item would
        // be dropped.
        readFramework();
        Path resWork = work.resolve("res");
        List<Path> resDirs = new ArrayList<>();
        Path appRes = Paths.get(opt.get("res"));
        Path appOut = resWork.resolve("app");
        if (Files.isDirectory(appRes)) {
            if (rewriteTree(appRes, appOut)) System.err.println("WARNING: the app's own res/ needed rewriting for aapt 1; see " + appOut);
            resDirs.add(appOut);
        }
        for (Lib lib : libs) {
            if (!Files.isDirectory(lib.dir.resolve("res"))) continue;
            Path out = resWork.resolve(lib.name);
            // The changed flag is ignored for libraries; their notes are still written beside the
            // copy.
            rewriteTree(lib.dir.resolve("res"), out);
            resDirs.add(out);
        }
        // The -S folders are passed in this order: app first, then libraries in aar-list order.
        runAapt(work, resDirs);
        // Depends on the R.txt that runAapt writes into work through --output-text-symbols.
        writeR(work, libs);
        Path cfg = Paths.get(opt.get("test-config"));
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + work.resolve("AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + work.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + appPackage() + "\n");
    }

    /**
     * A null or missing file and blank content all give an empty list; otherwise the text is split
     * on File.pathSeparator, so "a.aar:b.aar" on Unix yields two paths.
     */
    static List<Path> readList(String f) throws IOException {
        if (f == null || !Files.exists(Paths.get(f))) return List.of();
        String s = Files.readString(Paths.get(f)).trim();
        if (s.isEmpty()) return List.of();
        return Arrays.stream(s.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
    }

    /**
     * name is the AAR file name without ".aar", dir is its unpack folder under work/aar, and pkg
     * comes from its manifest and stays null if none is found.
     */
    static class Lib {
        String name, pkg;
        Path dir;
    }

    /** Unzips one AAR (once, stamped) and copies its classes into the given class folder. */
    static Lib unpack(Path aar, Path work, Path classes) throws Exception {
        Lib lib = new Lib();
        // Two AARs with the same file name share one folder and one stamp, so only the first is
        // unpacked.
        lib.name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        lib.dir = work.resolve("aar").resolve(lib.name);
        // The stamp is written only after a full unzip; an interrupted run leaves no stamp, so the
        // partial folder is deleted and unpacked again.
        Path stamp = lib.dir.resolve(".unpacked");
        if (!Files.exists(stamp)) {
            deleteTree(lib.dir);
            Files.createDirectories(lib.dir);
            unzip(Files.newInputStream(aar), lib.dir);
            Files.writeString(stamp, "");
        }
        // A marker inside the class folder; clearing that folder forces the classes to be copied
        // again.
        Path copied = classes.resolve(".aar-" + lib.name);
        if (!Files.exists(copied)) {
            Files.createDirectories(classes);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(lib.dir.resolve("classes.jar"))) jars.add(lib.dir.resolve("classes.jar"));
            if (Files.isDirectory(lib.dir.resolve("libs")))
                try (Stream<Path> s = Files.list(lib.dir.resolve("libs"))) {
                    // Files.list is not recursive, so only jars directly under libs/ are merged.
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            for (Path jar : jars) copyClasses(jar, classes);
            Files.writeString(copied, "");
        }
        // The package is read on every run, even when both stamps cause the unzip and copy steps
        // to be skipped.
        Path manifest = lib.dir.resolve("AndroidManifest.xml");
        if (Files.exists(manifest)) {
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
            if (m.find()) lib.pkg = m.group(1);
        }
        return lib;
    }

    static void unzip(InputStream in, Path dest) throws IOException {
        try (ZipInputStream z = new ZipInputStream(in)) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                // Entries whose normalized path lands outside dest, for example through "..", are
                // skipped.
                Path p = dest.resolve(e.getName()).normalize();
                if (!p.startsWith(dest)) continue;
                if (e.isDirectory()) Files.createDirectories(p);
                else {
                    Files.createDirectories(p.getParent());
                    // Copying from the ZipInputStream reads only the current entry's bytes.
                    Files.copy(z, p, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void copyClasses(Path jar, Path classes) throws IOException {
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String n = e.getName();
                // Leaves out each jar's manifest, signature files, versioned classes and module
                // descriptors. Other META-INF entries are still copied, and a later jar overwrites
                // an earlier one's file of the same name.
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.startsWith("META-INF/versions/")
                        || n.endsWith("module-info.class") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                Path p = classes.resolve(n).normalize();
                if (!p.startsWith(classes)) continue;
                Files.createDirectories(p.getParent());
                Files.copy(z, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Names of the framework's attrs and resources, from aapt's dump of framework-res. */
    static void readFramework() throws Exception {
        // stderr is merged into stdout, and aapt's exit code is not checked.
        Process p = new ProcessBuilder("aapt", "dump", "resources", opt.get("framework")).redirectErrorStream(true).start();
        // A line such as "spec resource 0x01010000 android:attr/foo:" adds "attr/foo" to fwRes and
        // "foo" to fwAttrs.
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z-]+)/([A-Za-z0-9_.]+):");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) {
                Matcher m = spec.matcher(l);
                if (m.find()) {
                    fwRes.add(m.group(1) + "/" + m.group(2));
                    if (m.group(1).equals("attr")) fwAttrs.add(m.group(2));
                }
            }
        }
        // Called only after the output has been read to the end, so the process cannot block on a
        // full pipe.
        p.waitFor();
    }

    /** Copies a res/ tree with the rewrites aapt 1 needs; returns true if anything was changed. */
    static boolean rewriteTree(Path src, Path out) throws IOException {
        // The output is wiped first, so files dropped by this run cannot survive from an earlier
        // one.
        deleteTree(out);
        Files.createDirectories(out);
        StringBuilder notes = new StringBuilder();
        Map<String, String> macros = new HashMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(src)) {
            files = s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        // The first pass gathers every <macro> from all values folders before any file is written,
        // so a layout can use a macro defined elsewhere; a later definition of the same name wins.
        for (Path f : files) {
            if (f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml")) {
                Matcher m = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL).matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        boolean changed = false;
        for (Path f : files) {
            String dir = f.getParent().getFileName().toString();
            Matcher v = VERSION_DIR.matcher(dir);
            // A file under a folder qualified above v29 is not copied at all, and this counts as a
            // change.
            if (v.matches() && Integer.parseInt(v.group(1)) > 29) {
                notes.append("dropped ").append(src.relativize(f)).append('\n');
                changed = true;
                continue;
            }
            Path dest = out.resolve(src.relativize(f).toString());
            Files.createDirectories(dest.getParent());
            if (!f.toString().endsWith(".xml")) {
                Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
                continue;
            }
            String in = Files.readString(f, StandardCharsets.UTF_8);
            // Values folders get the element-level rewrites; every other XML file, such as
            // layouts, drawables and menus, gets the attribute-level ones.
            String s = dir.startsWith("values") ? rewriteValues(in, notes) : rewriteXml(in, notes);
            // Up to three passes expand macros that refer to other macros, stopping early once no
            // "@macro/" remains.
            for (int i = 0; i < 3 && s.contains("@macro/"); i++)
                for (Map.Entry<String, String> e : macros.entrySet()) s = s.replace("@macro/" + e.getKey(), e.getValue());
            // Any textual difference counts, including a purely cosmetic rewrite such as <id>
            // becoming <item type="id">.
            if (!s.equals(in)) changed = true;
            Files.writeString(dest, s, StandardCharsets.UTF_8);
        }
        if (notes.length() > 0) Files.writeString(out.resolve(".notes"), notes);
        if (verbose && notes.length() > 0) System.out.println(out + ":\n" + notes);
        return changed;
    }

    /**
     * Both element patterns are non-greedy and DOTALL, so a match spans lines but ends at the
     * first closing tag. ANDROID_ATTR_TAG accepts either a self-closing android attr or one with a
     * body such as enum children.
     */
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable\\s+name=\"([^\"]+)\"\\s*>(.*?)</declare-styleable>", Pattern.DOTALL);
    static final Pattern ANDROID_ATTR_TAG = Pattern.compile("<attr\\s[^>]*name=\"android:([A-Za-z0-9_]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);
    static final Pattern ITEM = Pattern.compile("<item\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*?(/>|>.*?</item>)", Pattern.DOTALL);
    static final Pattern ANY_ITEM = Pattern.compile("<item\\b[^>]*?(/>|>.*?</item>)", Pattern.DOTALL);
    static final Pattern FW_REF = Pattern.compile("[@?]android:(?:([a-z-]+)/)?([A-Za-z0-9_.]+)");

    static String rewriteValues(String s, StringBuilder notes) {
        s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // Macro definitions are removed here because rewriteTree has already collected them and
        // expands their uses afterwards.
        s = s.replaceAll("(?s)<macro\\s+name=\"[^\"]+\"\\s*>.*?</macro>", "");
        s = s.replaceAll("(?s)<overlayable\\b.*?</overlayable>", "");
        s = s.replaceAll("(?s)<staging-public-group\\b.*?</staging-public-group>", "");
        s = s.replaceAll("(?s)<staging-public-group-final\\b.*?</staging-public-group-final>", "");
        // For example, <dimen name="w">50%</dimen> becomes <item name="w" type="dimen"
        // format="fraction">50%</item>.
        s = s.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([0-9.]+%)\\s*</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        // styleables: no format= on android attrs; attrs newer than API 29 are removed (and put back into R)
        Matcher st = STYLEABLE.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (st.find()) {
            String name = st.group(1);
            Matcher a = ANDROID_ATTR_TAG.matcher(st.group(2));
            StringBuffer body = new StringBuffer();
            while (a.find()) {
                String attr = a.group(1);
                // An unknown attr is cut out and recorded for fixStyleables. A known one is
                // rewritten to a bare <attr name="android:x"/>, which drops format= and any enum
                // or flag children. Non-android attrs are left as they are.
                if (!fwAttrs.contains(attr)) {
                    removedStyleableAttrs.computeIfAbsent(name, k -> new TreeSet<>()).add(attr);
                    notes.append("styleable ").append(name).append(": removed android:").append(attr).append('\n');
                    a.appendReplacement(body, "");
                } else {
                    a.appendReplacement(body, Matcher.quoteReplacement("<attr name=\"android:" + attr + "\"/>"));
                }
            }
            a.appendTail(body);
            // quoteReplacement keeps any '$' or '\' in the body from being read as group
            // references.
            st.appendReplacement(sb, Matcher.quoteReplacement("<declare-styleable name=\"" + name + "\">" + body + "</declare-styleable>"));
        }
        st.appendTail(sb);
        s = sb.toString();
        // style items for android attrs that API 29 lacks
        Matcher it = ITEM.matcher(s);
        sb = new StringBuffer();
        while (it.find()) {
            // Style items naming an android attribute outside API 29 are removed whole.
            boolean drop = !fwAttrs.contains(it.group(1));
            if (drop) notes.append("item android:").append(it.group(1)).append(" dropped\n");
            it.appendReplacement(sb, drop ? "" : Matcher.quoteReplacement(it.group()));
        }
        it.appendTail(sb);
        s = sb.toString();
        // items whose value names a framework resource that API 29 lacks
        it = ANY_ITEM.matcher(s);
        sb = new StringBuffer();
        while (it.find()) {
            boolean drop = unknownFrameworkRef(it.group());
            if (drop) notes.append("item dropped (unknown framework ref): ").append(it.group().replaceAll("\\s+", " ")).append('\n');
            it.appendReplacement(sb, drop ? "" : Matcher.quoteReplacement(it.group()));
        }
        it.appendTail(sb);
        return sb.toString();
    }

    static boolean unknownFrameworkRef(String text) {
        Matcher m = FW_REF.matcher(text);
        while (m.find()) {
            String type = m.group(1);
            if (type == null) {
                if (text.charAt(m.start()) == '?' && !fwAttrs.contains(m.group(2))) return true;
                continue;
            }
            if (type.equals("attr") ? !fwAttrs.contains(m.group(2)) : !fwRes.contains(type + "/" + m.group(2))) return true;
        }
        return false;
    }

    /**
     * The leading whitespace is part of the match, so removing an attribute leaves no gap.
     */
    static final Pattern XML_ANDROID_ATTR = Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"");

    static String rewriteXml(String s, StringBuilder notes) {
        // Every "@id/" reference becomes "@+id/", so aapt creates the id wherever it appears.
        s = s.replace("\"@id/", "\"@+id/");
        Matcher m = XML_ANDROID_ATTR.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // An attribute is dropped when its name is outside API 29 or when its value refers to
            // a framework resource that API 29 lacks.
            boolean drop = !fwAttrs.contains(m.group(1)) || unknownFrameworkRef(m.group());
            if (drop) notes.append("xml attribute dropped: ").append(m.group().trim()).append('\n');
            m.appendReplacement(sb, drop ? "" : Matcher.quoteReplacement(m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static String appPackage() throws IOException {
        // Takes the first package="..." anywhere in the manifest text and throws if none is
        // present.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(Paths.get(opt.get("manifest"))));
        if (!m.find()) throw new IllegalStateException("no package in the manifest");
        return m.group(1);
    }

    static void runAapt(Path work, List<Path> resDirs) throws Exception {
        Path gen = work.resolve("aapt-gen");
        deleteTree(gen);
        Files.createDirectories(gen);
        // The copy gives test_config.properties a manifest path inside work.
        Files.copy(Paths.get(opt.get("manifest")), work.resolve("AndroidManifest.xml"), StandardCopyOption.REPLACE_EXISTING);
        // The framework APK is passed with -I, and --no-crunch leaves PNGs unprocessed.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-crunch",
                "-M", opt.get("manifest"), "-I", opt.get("framework")));
        for (Path d : resDirs) {
            cmd.add("-S");
            cmd.add(d.toString());
        }
        String assets = opt.get("assets");
        if (assets != null && Files.isDirectory(Paths.get(assets))) {
            cmd.add("-A");
            cmd.add(assets);
        }
        cmd.addAll(List.of("-J", gen.toString(), "--output-text-symbols", work.toString(), "-F", work.resolve("resources.ap_").toString()));
        // The command is saved with shell line continuations so it can be rerun by hand.
        Files.writeString(work.resolve("aapt-command.txt"), String.join(" \\\n  ", cmd) + "\n");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output is read to the end before waitFor; on a non-zero exit it is printed and the build
        // stops.
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) {
            System.err.println(out);
            throw new IllegalStateException("aapt failed (command in " + work.resolve("aapt-command.txt") + ")");
        }
        if (verbose) System.out.println(out);
    }

    /** One symbol of R.txt: "int attr foo 0x7f010000" or "int[] styleable Foo { 0x.., 0x.. }". */
    static class Sym {
        /**
         * For arrays, value keeps the full "{ 0x.., 0x.. }" text; otherwise it is the number as
         * written.
         */
        String type, name, value;
        boolean array;
    }

    static Map<String, Sym> parseRtxt(Path f) throws IOException {
        Map<String, Sym> m = new LinkedHashMap<>();
        for (String l : Files.readAllLines(f)) {
            // Splitting into at most four parts keeps an array's brace list, with its spaces, in
            // p[3]. Lines with fewer than four tokens are skipped, a repeated type/name keeps the
            // last value, and file order is kept.
            String[] p = l.trim().split("\\s+", 4);
            if (p.length < 4) continue;
            Sym s = new Sym();
            s.array = p[0].equals("int[]");
            s.type = p[1];
            s.name = p[2];
            s.value = p[3];
            m.put(s.type + "/" + s.name, s);
        }
        return m;
    }

    static List<Integer> arrayValues(String v) {
        // "{ 0x01010034, 0x7f010001 }" becomes [0x01010034, 0x7f010001], because Integer.decode
        // reads the 0x prefix; "{ }" gives an empty list.
        String inner = v.replaceAll("[{}\\s]", "");
        List<Integer> r = new ArrayList<>();
        if (!inner.isEmpty()) for (String x : inner.split(",")) r.add(Integer.decode(x));
        return r;
    }

    static void writeR(Path work, List<Lib> libs) throws Exception {
        Map<String, Sym> all = parseRtxt(work.resolve("R.txt"));
        // Mutates the map in place before any R is written, so the app's and the libraries' R
        // classes all see the corrected arrays and indices.
        fixStyleables(all);
        Path gen = Paths.get(opt.get("gen"));
        deleteTree(gen);
        String app = appPackage();
        writeRClass(gen, app, all.values(), all);
        // Seeded with the app package, so a library sharing it, or two libraries sharing a
        // package, never overwrite an R already written.
        Set<String> done = new HashSet<>(Set.of(app));
        for (Lib lib : libs) {
            if (lib.pkg == null || !done.add(lib.pkg)) continue;
            Path rtxt = lib.dir.resolve("R.txt");
            if (!Files.exists(rtxt)) continue;
            Collection<Sym> syms = parseRtxt(rtxt).values();
            if (syms.isEmpty()) continue;
            // The library's own R.txt decides which fields appear; their values come from the
            // merged aapt output.
            writeRClass(gen, lib.pkg, syms, all);
        }
    }

    /** Puts the android attrs removed before aapt back into the styleable arrays, in id order. */
    static void fixStyleables(Map<String, Sym> all) throws Exception {
        if (removedStyleableAttrs.isEmpty()) return;
        // The null parent makes android.R$attr load from the given android.jar alone, not from the
        // tool's classpath.
        ClassLoader cl = new URLClassLoader(new URL[]{Paths.get(opt.get("android-jar")).toUri().toURL()}, null);
        Class<?> attrs = Class.forName("android.R$attr", false, cl);
        for (Map.Entry<String, Set<String>> e : removedStyleableAttrs.entrySet()) {
            Sym arr = all.get("styleable/" + e.getKey());
            if (arr == null) continue;
            List<Integer> old = arrayValues(arr.value);
            List<Integer> ids = new ArrayList<>(old);
            Map<String, Integer> added = new HashMap<>();
            for (String a : e.getValue()) {
                try {
                    // An attr that android.jar's R.attr lacks is skipped and stays out of the
                    // array.
                    int id = attrs.getField(a).getInt(null);
                    ids.add(id);
                    added.put(e.getKey() + "_android_" + a, id);
                } catch (NoSuchFieldException ignored) {
                }
            }
            // Example: {0x01010034, 0x7f010001} plus an added 0x01010600 sorts to {0x01010034,
            // 0x01010600, 0x7f010001}. A field Foo_bar at index 1 becomes 2, and the new
            // Foo_android_x gets 1.
            Collections.sort(ids);
            arr.value = "{ " + ids.stream().map(i -> String.format("0x%08x", i)).collect(Collectors.joining(", ")) + " }";
            for (Sym s : all.values()) {
                if (s.array || !s.type.equals("styleable") || !s.name.startsWith(e.getKey() + "_")) continue;
                int idx = Integer.parseInt(s.value);
                // Each index is remapped through the old array's id to that id's position in the
                // sorted array; isIndexOf leaves alone fields owned by a longer styleable such as
                // Foo_Inner.
                if (idx < old.size() && isIndexOf(s.name, e.getKey(), all)) s.value = String.valueOf(ids.indexOf(old.get(idx)));
            }
            // New index fields follow aapt's naming, Styleable_android_attr.
            for (Map.Entry<String, Integer> a : added.entrySet()) {
                Sym s = new Sym();
                s.type = "styleable";
                s.name = a.getKey();
                s.value = String.valueOf(ids.indexOf(a.getValue()));
                all.put("styleable/" + s.name, s);
            }
        }
    }

    /** True when the index field belongs to this styleable and not to a longer-named one. */
    static boolean isIndexOf(String field, String styleable, Map<String, Sym> all) {
        // A field is refused when some longer array name followed by "_" prefixes it. Every symbol
        // is scanned on each call.
        for (Sym s : all.values())
            if (s.array && s.name.length() > styleable.length() && field.startsWith(s.name + "_")) return false;
        return true;
    }

    static void writeRClass(Path gen, String pkg, Collection<Sym> syms, Map<String, Sym> values) throws IOException {
        // The TreeMap orders the inner classes by type name; fields keep R.txt order.
        Map<String, List<String>> byType = new TreeMap<>();
        for (Sym s : syms) {
            Sym v = values.get(s.type + "/" + s.name);
            String val;
            // A symbol absent from the merged values gets "{ }" or 0.
            if (s.array) val = v != null ? v.value : "{ }";
            else val = v != null ? v.value : "0";
            String decl = s.array ? "public static final int[] " + s.name + " = " + val + ";"
                    : "public static final int " + s.name + " = " + val + ";";
            byType.computeIfAbsent(s.type, k -> new ArrayList<>()).add(decl);
        }
        StringBuilder sb = new StringBuilder("/* Generated by tools/AndroidResPrep.java from aapt's R.txt. */\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, List<String>> e : byType.entrySet()) {
            sb.append("  public static final class ").append(e.getKey()).append(" {\n");
            for (String d : e.getValue()) sb.append("    ").append(d).append('\n');
            sb.append("  }\n");
        }
        sb.append("}\n");
        // Package a.b is written to gen/a/b/R.java.
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, sb);
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order puts children before their parent, so each directory is empty by
            // the time it is deleted.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
