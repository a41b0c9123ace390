// Android resources for a Maven-only build; JDK single-file program, run from the project dir:
//   java tools/AndroidRes.java [--aapt aapt] [--framework framework-res.apk] [--android-all android-all.jar] ...
// Unzips the AARs (classes -> target/classes), rewrites their res/ (written for aapt2) for Debian's aapt v1 and
// the API 29 framework-res.apk, pins each resource the app ships to its id in the R.java files kept in src/main/java
// (fields without a shipped resource stay unpinned), runs aapt once, writes R classes for the libraries from
// their R.txt, and checks the kept R.java files against aapt's table.
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Holds the state the steps of run share: opts from the command line, macros gathered from library
 * res before any file is rewritten, and maxApi, set at the start of run and read by every tooNew
 * call. The static skipped set is filled by pinFromKeptR and read by checkKept, so checkKept skips
 * fields only when pinning ran first in the same process.
 */
public class AndroidRes {
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    /**
     * The trailing \s* is part of the match, so removing a macro also drops the whitespace after
     * it; a macro body that contains a tag does not match.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>\\s*");
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    /**
     * Only matches format written before name; the replacement keeps the name and drops the
     * format, e.g. <attr format="color" name="android:textColor" becomes <attr
     * name="android:textColor".
     */
    static final Pattern ANDROID_ATTR_FMT = Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"");
    /**
     * The value must end in % or %p, e.g. <dimen name="w">30%</dimen> becomes <item name="w"
     * type="dimen">30%</item>; plain sizes such as 12dp are left alone.
     */
    static final Pattern DIMEN_FRACTION = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%p?)\\s*</dimen>");
    static final Pattern ID_REF = Pattern.compile("@id/([A-Za-z0-9_.]+)");
    static final Pattern ANDROID_NAME = Pattern.compile("name=\"android:([A-Za-z0-9_]+)\"");
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    /**
     * Finds the first -vNN qualifier of a dir name, e.g. values-night-v31 gives 31; names without
     * one are never too new.
     */
    static final Pattern API = Pattern.compile("-v(\\d+)");
    /**
     * Ranks types in writeAnchors only, so anchor slots come out the same on every run; types not
     * listed rank last.
     */
    static final List<String> TYPE_ORDER = List.of("anim", "animator", "array", "attr", "bool", "color", "dimen",
            "drawable", "font", "fraction", "id", "integer", "interpolator", "layout", "menu", "mipmap", "navigation",
            "plurals", "raw", "string", "style", "transition", "xml");
    /**
     * Maps a tag directly under <resources> to its resource type for scan; item and
     * declare-styleable are handled there separately, and tags not listed are not counted.
     */
    static final Map<String, String> VALUE_TAGS = Map.ofEntries(Map.entry("string", "string"), Map.entry("color", "color"),
            Map.entry("dimen", "dimen"), Map.entry("bool", "bool"), Map.entry("integer", "integer"),
            Map.entry("style", "style"), Map.entry("attr", "attr"), Map.entry("plurals", "plurals"),
            Map.entry("string-array", "array"), Map.entry("integer-array", "array"), Map.entry("array", "array"),
            Map.entry("drawable", "drawable"), Map.entry("fraction", "fraction"));
    /**
     * Every key can be overridden from the command line. gen and android-all have no entry here:
     * gen gets its default in run, and a missing android-all gives the empty path, which is no
     * regular file.
     */
    static final Map<String, String> DEFAULTS = Map.of("aapt", "aapt", "framework", "/usr/share/android-framework-res/framework-res.apk",
            "max-api", "29", "manifest", "src/main/AndroidManifest.xml", "res", "src/main/res", "assets", "src/main/assets",
            "src", "src/main/java", "aar-files", "target/aar-files", "classes", "target/classes", "out", "target/android");

    final Map<String, String> opts = new HashMap<>(DEFAULTS);
    /**
     * Sorted map from macro name to resolved value, filled by collectMacros and read by fixText.
     */
    final Map<String, String> macros = new TreeMap<>();
    /**
     * Kept R fields, as class/field, that have no shipped resource; static so that the static
     * checkKept can read it.
     */
    static final Set<String> skipped = new HashSet<>();
    int maxApi;

    public static void main(String[] args) throws Exception {
        AndroidRes t = new AndroidRes();
        // Arguments come in pairs, e.g. --aapt /usr/bin/aapt sets the aapt option. A leading -- is
        // stripped, keys the code never reads are ignored, and an odd count throws on args[i + 1].
        for (int i = 0; i < args.length; i += 2) t.opts.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        t.run();
    }

    String opt(String k) { return opts.get(k); }
    /**
     * A key with no value gives Paths.get(""), the empty relative path.
     */
    Path path(String k) { return Paths.get(opts.getOrDefault(k, "")); }

    void run() throws Exception {
        long t0 = System.currentTimeMillis();
        maxApi = Integer.parseInt(opt("max-api"));
        String hint = ": apt-get install -y aapt android-framework-res";
        if (!Files.isRegularFile(path("framework"))) throw new IllegalStateException(opt("framework") + " missing" + hint);
        // Only checks that the aapt binary can be started: its exit code is ignored, and only an
        // IOException, such as a missing binary, stops the run.
        try { new ProcessBuilder(opt("aapt"), "version").redirectErrorStream(true).start().waitFor(); }
        catch (IOException e) { throw new IllegalStateException("cannot run " + opt("aapt") + hint, e); }
        Path out = path("out"), aars = out.resolve("aars"), gen = Paths.get(opts.getOrDefault("gen", "target/generated-sources/android-r"));
        // target/classes too: kapt's Dagger skips classes it finds there, which javac's incremental step then deletes
        for (Path d : List.of(out, gen, path("classes"))) deleteTree(d);
        Files.createDirectories(gen);

        // 1. AARs (the dependency plugin has no 'aar' unarchiver), most-depending first: its R.txt lists more
        System.out.println("AndroidRes: " + unpackAars(path("aar-files"), aars, path("classes")) + " AARs unpacked");
        List<Lib> libs = new ArrayList<>();
        try (Stream<Path> s = Files.list(aars)) {
            // Only unpacked dirs with an AndroidManifest.xml count as libraries; sorting the
            // listing first keeps the later order stable.
            for (Path d : s.sorted().collect(Collectors.toList())) if (Files.isRegularFile(d.resolve("AndroidManifest.xml"))) libs.add(new Lib(d));
        }
        // Longest R.txt first, then dir name. Step 6 writes one R class per package and the first
        // library wins, so when two AARs share a package, the one with more symbols supplies its R
        // class.
        libs.sort(Comparator.comparingInt((Lib l) -> -l.rtxt.size()).thenComparing(l -> l.dir.getFileName().toString()));

        // 2. copy + rewrite every res dir; navigation graphs become xml resources (aapt v1 has no such type)
        for (Lib l : libs) if (Files.isDirectory(l.dir.resolve("res"))) collectMacros(l.dir.resolve("res"));
        List<Path> resDirs = new ArrayList<>();
        Path appRes = out.resolve("res/_app");
        copyRes(path("res"), appRes);
        // Only the app's graphs are converted, and before the scan, so the scan sees them as xml
        // resources.
        navigationToXml(appRes);
        resDirs.add(appRes);
        for (Lib l : libs) {
            Path src = l.dir.resolve("res");
            // A library res dir that holds no regular file is left out of resDirs and so is never
            // passed to aapt.
            if (!Files.isDirectory(src) || isEmptyTree(src)) continue;
            Path dst = out.resolve("res").resolve(l.dir.getFileName());
            copyRes(src, dst);
            // Library dirs get only the ids they reference; the app dir waits until step 3, when
            // the pinned ids are known too.
            declareReferencedIds(dst, List.of());
            resDirs.add(dst);
        }
        // 3. ids pinned from the kept R.java files and from public.xml files
        List<Path> keptR;
        // Every R.java under src counts as kept; the list is sorted so pins and error output come
        // in a fixed order.
        try (Stream<Path> s = Files.walk(path("src"))) { keptR = s.filter(p -> p.getFileName().toString().equals("R.java")).sorted().collect(Collectors.toList()); }
        Scan scan = scan(resDirs);
        // The scan runs before the pins are written, so public_pins.xml is not read back;
        // pinFromKeptR adds its pins to scan.pins directly.
        Set<String> pinnedIds = pinFromKeptR(keptR, appRes.resolve("values/public_pins.xml"), scan);
        // Ids pinned by a library public.xml must be defined too, so they are declared in the app
        // dir along with the kept ones.
        for (String k : scan.pins.keySet()) if (k.startsWith("id/")) pinnedIds.add(k.substring(3));
        declareReferencedIds(appRes, new ArrayList<>(pinnedIds));
        // Must follow pinFromKeptR: writeAnchors picks free type slots from scan.pins, which now
        // also holds the kept R pins.
        writeAnchors(appRes.resolve("values/public_anchors.xml"), scan);

        // 4. attrs newer than the framework-res given to aapt (android:lStar ...) come from a stub "android" package
        Path stub = buildFrameworkStub(out.resolve("framework-stub"), resDirs);

        // 5. aapt (-J is needed for --output-text-symbols; the app R.java it writes there is not used)
        List<String> cmd = new ArrayList<>(List.of(opt("aapt"), "package", "-f", "-m", "--auto-add-overlay",
                "--max-res-version", opt("max-api"), "-M", opt("manifest"), "-I", opt("framework")));
        // Null when no referenced attr is missing from the framework; then only framework-res.apk
        // is included.
        if (stub != null) cmd.addAll(List.of("-I", stub.toString()));
        for (Path d : resDirs) cmd.addAll(List.of("-S", d.toString()));
        if (Files.isDirectory(path("assets"))) cmd.addAll(List.of("-A", opt("assets")));
        Files.createDirectories(out.resolve("aapt-java"));
        cmd.addAll(List.of("-J", out.resolve("aapt-java").toString(), "--output-text-symbols", out.toString(),
                "-F", out.resolve("resources.ap_").toString()));
        // Saved so the exact aapt call can be rerun by hand.
        Files.writeString(out.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        exec(cmd, out.resolve("aapt.log"));

        // 6. library R classes, AGP style: what the library's R.txt lists, with the final ids
        Map<String, String> table = readRtxt(out.resolve("R.txt"));
        // Packages that already have an R class, the manifest package and each kept R.java's
        // package, get none generated.
        Set<String> given = new HashSet<>(List.of(manifestPackage(path("manifest"))));
        for (Path g : keptR) {
            // Takes the first package statement in the raw text; comments are not stripped here.
            Matcher m = Pattern.compile("package\\s+([\\w.]+)\\s*;").matcher(Files.readString(g));
            if (m.find()) given.add(m.group(1));
        }
        Set<String> written = new TreeSet<>();
        int missing = 0;
        // written.add runs last, so a library skipped for an empty R.txt or a given package does
        // not claim its package ahead of a later library.
        for (Lib l : libs) if (!l.rtxt.isEmpty() && !given.contains(l.pkg) && written.add(l.pkg)) missing += writeR(l, table, gen);
        System.out.println("AndroidRes: R classes for " + written.size() + " library packages"
                + (missing > 0 ? " (" + missing + " symbols only defined for API > " + maxApi + ", set to 0)" : ""));

        // 7. the kept R.java files must agree with aapt's table
        int bad = 0;
        // Every kept file is checked before failing, so all mismatches are printed in one run.
        for (Path g : keptR) bad += checkKept(g, table);
        if (bad > 0) throw new IllegalStateException(bad + " kept R fields disagree with aapt's resource table (see above)");
        System.out.printf("AndroidRes: %d res dirs -> %s in %.1f s%n", resDirs.size(), out.resolve("resources.ap_"),
                (System.currentTimeMillis() - t0) / 1000.0);
    }

    // ---------------------------------------------------------------- libraries
    static class Lib {
        /**
         * Each R.txt row is split into at most 4 fields, so int[] styleable Foo { 0x7f040001,
         * 0x7f040002 } keeps the whole braced list as the fourth field; lines with fewer than 3
         * fields are dropped.
         */
        final Path dir; final String pkg; final List<String[]> rtxt = new ArrayList<>();
        Lib(Path dir) throws IOException {
            this.dir = dir;
            this.pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            Path r = dir.resolve("R.txt");
            if (Files.exists(r)) for (String line : Files.readAllLines(r)) {
                String[] f = line.trim().split("\\s+", 4);
                if (f.length >= 3) rtxt.add(f);
            }
        }
    }

    /**
     * Found by regex, not by parsing the XML: the first package="..." in the file wins.
     */
    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = PACKAGE.matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package= in " + manifest);
        return m.group(1);
    }

    // ---------------------------------------------------------------- res rewriting
    void collectMacros(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            // Only XML files directly inside a values* dir are searched.
            for (Path p : s.filter(p -> p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                Matcher m = MACRO.matcher(Files.readString(p));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        // Resolves macros defined as another macro, up to 10 rounds: with a = @macro/b and b =
        // 4dp, a becomes 4dp. A target that is not defined leaves the value unchanged. setValue
        // changes no keys, so editing during the iteration is allowed.
        for (int i = 0; i < 10; i++) for (Map.Entry<String, String> e : macros.entrySet())
            if (e.getValue().startsWith("@macro/")) e.setValue(macros.getOrDefault(e.getValue().substring(7), e.getValue()));
    }

    String fixText(String txt, boolean values) {
        // Runs on every XML file, values or not; quoteReplacement keeps any $ and \ in a macro
        // value literal.
        if (txt.contains("@macro/")) txt = MACRO_REF.matcher(txt).replaceAll(r -> Matcher.quoteReplacement(macros.get(r.group(1))));
        if (values) {
            txt = MACRO.matcher(txt).replaceAll("");                                  // aapt2 compile-time macros, inlined above
            txt = ID_TAG.matcher(txt).replaceAll("<item type=\"id\" name=\"$1\"/>");    // aapt2 shorthand <id name=.../>
            txt = ANDROID_ATTR_FMT.matcher(txt).replaceAll("<attr name=\"$1\"");       // re-declared format of android: attrs
            txt = DIMEN_FRACTION.matcher(txt).replaceAll("<item name=\"$1\" type=\"dimen\">$2</item>"); // <dimen>30%</dimen>
        }
        return txt;
    }

    /**
     * dst is created even when src is missing, so the app dir always exists for -S; only
     * subdirectories are copied, and top-level files are ignored.
     */
    void copyRes(Path src, Path dst) throws IOException {
        Files.createDirectories(dst);
        if (!Files.isDirectory(src)) return;
        try (Stream<Path> s = Files.list(src)) {
            for (Path d : s.filter(Files::isDirectory).sorted().collect(Collectors.toList())) {
                String dn = d.getFileName().toString();
                Path od = Files.createDirectories(dst.resolve(dn));
                try (Stream<Path> fs = Files.list(d)) {
                    for (Path f : fs.sorted().collect(Collectors.toList())) {
                        Path of = od.resolve(f.getFileName().toString());
                        // XML files are rewritten, with the values-only fixes in values* dirs;
                        // everything else is copied byte for byte.
                        if (f.toString().endsWith(".xml")) Files.writeString(of, fixText(Files.readString(f), dn.startsWith("values")));
                        else Files.copy(f, of, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    /** aapt v1 knows no 'navigation' resource type: graphs become xml resources (R.navigation ids pinned to them). */
    void navigationToXml(Path res) throws IOException {
        try (Stream<Path> s = Files.list(res)) {
            for (Path d : s.filter(p -> p.getFileName().toString().matches("navigation(-.*)?")).collect(Collectors.toList())) {
                // navigation becomes xml with its qualifiers kept, e.g. navigation-v21 becomes
                // xml-v21; a graph whose file name already exists there makes Files.move throw.
                Path x = Files.createDirectories(res.resolve(d.getFileName().toString().replaceFirst("^navigation", "xml")));
                try (Stream<Path> fs = Files.list(d)) {
                    for (Path f : fs.collect(Collectors.toList())) Files.move(f, x.resolve(f.getFileName()));
                }
                Files.delete(d);
            }
        }
        try (Stream<Path> s = Files.walk(res)) {
            for (Path p : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                // References to graphs follow them into the xml type in every XML file of the dir;
                // files without such a reference are not rewritten.
                String t = Files.readString(p), t2 = t.replace("@navigation/", "@xml/").replace("type=\"navigation\"", "type=\"xml\"");
                if (!t.equals(t2)) Files.writeString(p, t2);
            }
        }
    }

    /** aapt v1 needs an id to exist before a plain @id/x reference, and a pinned id to be defined. */
    void declareReferencedIds(Path res, List<String> extra) throws IOException {
        // Ids come from @id/x only: @+id/x and @android:id/x do not contain @id/ and are not
        // collected. The file name is fixed, so a second call on the same dir replaces the file,
        // and nothing is written when there are no ids.
        Set<String> ids = new TreeSet<>(extra);
        try (Stream<Path> s = Files.walk(res)) {
            for (Path p : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                Matcher m = ID_REF.matcher(Files.readString(p));
                while (m.find()) ids.add(m.group(1));
            }
        }
        if (ids.isEmpty()) return;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(Files.createDirectories(res.resolve("values")).resolve("zz_declared_ids.xml"), sb.append("</resources>\n"));
    }

    /** What the res dirs define (type -> names, ids included) and what public.xml files already pin. */
    static class Scan {
        /**
         * A TreeSet per type, so first() in writeAnchors gives the same name on each run.
         */
        final Map<String, TreeSet<String>> names = new TreeMap<>();
        final Map<String, Long> pins = new TreeMap<>();               // "type/name" -> id
        void add(String type, String name) { names.computeIfAbsent(type, k -> new TreeSet<>()).add(name); }
    }

    boolean tooNew(String dirName) {
        Matcher v = API.matcher(dirName);
        // With maxApi 29, values-v31 is too new and values-v21 is not; skipping these dirs matches
        // the --max-res-version given to aapt.
        return v.find() && Integer.parseInt(v.group(1)) > maxApi;
    }

    Scan scan(List<Path> resDirs) throws Exception {
        Scan sc = new Scan();
        javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
        // Inline @+id/x definitions in any XML file, layouts included, count as ids.
        Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        for (Path res : resDirs) try (Stream<Path> s = Files.list(res)) {
            for (Path d : s.filter(Files::isDirectory).sorted().collect(Collectors.toList())) {
                // The type is the dir name before the first '-', e.g. drawable-hdpi gives drawable
                // and xml-v21 gives xml.
                String dn = d.getFileName().toString(), type = dn.split("-")[0];
                if (tooNew(dn)) continue;
                try (Stream<Path> fs = Files.list(d)) {
                    for (Path p : fs.sorted().collect(Collectors.toList())) {
                        if (p.toString().endsWith(".xml")) {
                            Matcher m = plusId.matcher(Files.readString(p));
                            while (m.find()) sc.add("id", m.group(1));
                        }
                        if (!type.equals("values")) {
                            // A file resource is named by its file name up to the first dot, e.g.
                            // bg.9.png gives bg.
                            sc.add(type, p.getFileName().toString().split("\\.")[0]);
                            continue;
                        }
                        // Values files are parsed as XML, so a malformed one throws out of run;
                        // only direct children of <resources> are read.
                        org.w3c.dom.NodeList nl = f.newDocumentBuilder().parse(p.toFile()).getDocumentElement().getChildNodes();
                        for (int i = 0; i < nl.getLength(); i++) {
                            if (!(nl.item(i) instanceof org.w3c.dom.Element)) continue;
                            org.w3c.dom.Element e = (org.w3c.dom.Element) nl.item(i);
                            String tag = e.getTagName(), n = e.getAttribute("name");
                            if (tag.equals("public")) {
                                // Long.decode reads hex ids such as 0x7f040001.
                                sc.pins.put(e.getAttribute("type") + "/" + n, Long.decode(e.getAttribute("id")));
                            } else if (tag.equals("declare-styleable")) {
                                org.w3c.dom.NodeList as = e.getElementsByTagName("attr");
                                for (int j = 0; j < as.getLength(); j++) {
                                    org.w3c.dom.Element a = (org.w3c.dom.Element) as.item(j);
                                    // Counts only attrs a styleable defines itself, with a format
                                    // or with enum or flag children; bare references and android:
                                    // attrs do not belong to the library.
                                    if (!a.getAttribute("name").startsWith("android:") && (a.hasAttribute("format") || a.hasChildNodes()))
                                        sc.add("attr", a.getAttribute("name"));
                                }
                            } else {
                                // An <item> names its type in an attribute, and other tags go
                                // through VALUE_TAGS; unknown tags, empty names and android: names
                                // are not counted.
                                String t = tag.equals("item") ? e.getAttribute("type") : VALUE_TAGS.get(tag);
                                if (t != null && !t.isEmpty() && !n.isEmpty() && !n.startsWith("android:")) sc.add(t, n);
                            }
                        }
                    }
                }
            }
        }
        return sc;
    }

    /**
     * Every int field of a kept R.java becomes a <public> entry, so aapt assigns exactly that id. Field names flatten
     * '.' to '_', so the name is looked up among the defined ones (Theme_EuroCareerApp -> style Theme.EuroCareerApp);
     * ids need no definition (they are declared here).
     */
    Set<String> pinFromKeptR(List<Path> keptR, Path out, Scan sc) throws IOException {
        Set<String> ids = new TreeSet<>();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        List<String> errors = new ArrayList<>();
        int n = 0;
        for (Path g : keptR) for (String[] fld : intFields(g)) {
            // Graphs were moved to the xml type, so R.navigation fields are looked up among xml
            // resources.
            String cls = fld[0], field = fld[1], type = cls.equals("navigation") ? "xml" : cls;
            long id = Long.parseLong(fld[2]);
            List<String> cands = sc.names.getOrDefault(type, new TreeSet<>()).stream()
                    .filter(x -> x.replace('.', '_').replace(':', '_').equals(field)).collect(Collectors.toList());
            // An id field with no definition is pinned under its own name; run declares it
            // afterwards from the returned set.
            if (cands.isEmpty() && type.equals("id")) cands = List.of(field);
            // Fields skipped here are also left out by checkKept.
            if (cands.isEmpty()) { skipped.add(cls + "/" + field); continue; }   // a resource the app does not ship
            // Two defined names that flatten alike, e.g. styles A.B and A_B for field A_B, make
            // the field ambiguous, which is an error.
            if (cands.size() != 1) { errors.add(g + ": " + cls + "." + field + (cands.isEmpty() ? " has no resource" : " is ambiguous " + cands)); continue; }
            String key = type + "/" + cands.get(0);
            Long have = sc.pins.get(key);
            // A pin from a public.xml must carry the same id; an equal one needs no new entry.
            if (have != null) {
                if (have != id) errors.add(g + ": " + cls + "." + field + " = 0x" + Long.toHexString(id) + " but public.xml says 0x" + Long.toHexString(have));
                continue;
            }
            // Recorded so that a later kept R.java naming the same resource is checked against
            // this id.
            sc.pins.put(key, id);
            if (type.equals("id")) ids.add(cands.get(0));
            // %08x writes the id as 8 hex digits, e.g. 2130968577 as 0x7f040001.
            sb.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, cands.get(0), id));
            n++;
        }
        // All errors are printed before the run stops, so one pass shows every field that failed.
        if (!errors.isEmpty()) {
            errors.forEach(e -> System.out.println("AndroidRes: ERROR " + e));
            throw new IllegalStateException(errors.size() + " R fields could not be pinned");
        }
        // Written even when nothing is pinned; the values dir may not exist yet in the app copy.
        Files.writeString(Files.createDirectories(out.getParent()).resolve(out.getFileName()), sb.append("</resources>\n"));
        System.out.println("AndroidRes: " + n + " ids pinned from " + keptR + ", " + skipped.size() + " fields without a resource left unpinned");
        return ids;
    }

    /** (class, field, value) for every 'static final int' field (styleable excluded). */
    static List<String[]> intFields(Path rjava) throws IOException {
        // One pattern finds both class headers and int fields in document order, and each field
        // belongs to the last header seen. int[] fields do not match, because int is followed by [
        // rather than by a space.
        Matcher m = Pattern.compile("class\\s+(\\w+)\\s*\\{|static final int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|-?\\d+)\\s*;").matcher(javaBody(rjava));
        List<String[]> out = new ArrayList<>();
        String cls = null;
        while (m.find()) {
            // Values are stored in decimal, e.g. 0x7f040001 as 2130968577; styleable ints are
            // indexes into styleable arrays, not ids, so they are not pinned.
            if (m.group(1) != null) cls = m.group(1);
            else if (!cls.equals("styleable")) out.add(new String[]{cls, m.group(2), String.valueOf(Long.decode(m.group(3)))});
        }
        return out;
    }

    static String javaBody(Path p) throws IOException {
        // Block comments are removed first, then line comments, so commented-out fields are not
        // read.
        return Files.readString(p).replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("//[^\n]*", "");
    }

    /**
     * aapt v1 aborts ("First type is not attr!") unless type slot 0x01 is attr or empty. The kept R files pin attr at
     * 0x04, so every other type present gets one <public> entry too, in a free slot >= 0x02; then 0x01 stays empty.
     */
    void writeAnchors(Path out, Scan sc) throws IOException {
        Set<String> pinnedTypes = new HashSet<>();
        Set<Integer> used = new HashSet<>();
        for (Map.Entry<String, Long> e : sc.pins.entrySet()) {
            pinnedTypes.add(e.getKey().split("/")[0]);
            // Bits 16 to 23 of an id are its type slot, e.g. 0x7f040001 is in slot 0x04.
            used.add((int) (e.getValue() >> 16 & 0xff));
        }
        List<String> types = new ArrayList<>(sc.names.keySet());
        // Slots follow TYPE_ORDER, not name order; unknown types get 99 and come last.
        types.sort(Comparator.comparingInt(t -> TYPE_ORDER.contains(t) ? TYPE_ORDER.indexOf(t) : 99));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"), log = new StringBuilder();
        int next = 2;
        for (String t : types) {
            // A type with any pinned entry already owns its slot through that pin.
            if (pinnedTypes.contains(t)) continue;
            while (used.contains(next)) next++;
            used.add(next);
            // Entry 0 of the slot goes to the type's first name in sorted order, e.g. 0x7f020000.
            sb.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\"/>%n", t, sc.names.get(t).first(), next));
            // An anchored id is also defined here, because a pinned id must be defined.
            if (t.equals("id")) sb.append("    <item type=\"id\" name=\"").append(sc.names.get(t).first()).append("\"/>\n");
            log.append(String.format(" %s=0x%02x", t, next));
        }
        Files.writeString(out, sb.append("</resources>\n"));
        System.out.println("AndroidRes: type anchors" + log);
    }

    /** Attrs referenced as android:NAME that the -I framework lacks, with their real ids from android-all. */
    Path buildFrameworkStub(Path dir, List<Path> resDirs) throws Exception {
        // Framework attrs whose entry index is below this count are already in framework-res.apk.
        int frameworkAttrs = frameworkAttrCount(path("framework"));
        Map<String, Integer> known = new TreeMap<>(Map.of("lStar", 0x01010647));   // without android-all: the one seen so far
        if (Files.isRegularFile(path("android-all"))) {
            // With a null parent loader, android.R$attr cannot come from this program's own
            // classpath; only the jar and the boot classes are searched.
            try (URLClassLoader cl = new URLClassLoader(new URL[]{path("android-all").toUri().toURL()}, null)) {
                for (Field fl : Class.forName("android.R$attr", false, cl).getFields())
                    if (fl.getType() == int.class) known.put(fl.getName(), fl.getInt(null));
            }
        }
        Set<String> referenced = new TreeSet<>();
        for (Path res : resDirs) try (Stream<Path> s = Files.walk(res)) {
            // Only values* files are searched, where name="android:X" appears in style items and
            // styleable attrs.
            for (Path p : s.filter(p -> p.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
                if (tooNew(p.getParent().getFileName().toString())) continue;
                Matcher m = ANDROID_NAME.matcher(Files.readString(p));
                while (m.find()) referenced.add(m.group(1));
            }
        }
        StringBuilder attrs = new StringBuilder(), pub = new StringBuilder();
        List<String> added = new ArrayList<>();
        for (String n : referenced) {
            Integer id = known.get(n);
            // An attr is kept only if its id is a framework attr id (package 0x01, type 0x01) with
            // an entry index at or past the framework's count. For example, lStar 0x01010647 has
            // index 0x647 and is added when framework-res.apk has at most 0x647 attr entries.
            if (id == null || (id >>> 16) != 0x0101 || (id & 0xffff) < frameworkAttrs) continue;
            attrs.append("    <attr name=\"").append(n).append("\"/>\n");
            pub.append(String.format("    <public type=\"attr\" name=\"%s\" id=\"0x%08x\"/>%n", n, id));
            added.add(n);
        }
        // Returning null tells run to pass no second -I.
        if (added.isEmpty()) return null;
        Path values = Files.createDirectories(dir.resolve("res/values"));
        // Package android makes these attrs resolve as android:NAME in the app's res, and
        // public.xml gives each its real id.
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Files.writeString(values.resolve("attrs.xml"), "<resources>\n" + attrs + "</resources>\n");
        Files.writeString(values.resolve("public.xml"), "<resources>\n" + pub + "</resources>\n");
        Path apk = dir.resolve("framework-stub.apk");
        // -x asks aapt for non-application ids with package 0x01, matching the pinned ids.
        exec(List.of(opt("aapt"), "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()), dir.resolve("aapt.log"));
        System.out.println("AndroidRes: framework stub for API > " + maxApi + " attrs " + added);
        return apk;
    }

    /** Entry count of type 0x01 (attr) in the framework's resources.arsc. */
    static int frameworkAttrCount(Path apk) throws IOException {
        byte[] arsc;
        try (ZipFile z = new ZipFile(apk.toFile())) { arsc = z.getInputStream(z.getEntry("resources.arsc")).readAllBytes(); }
        ByteBuffer b = ByteBuffer.wrap(arsc).order(ByteOrder.LITTLE_ENDIAN);
        // Starts at the table header's first inner chunk.
        int pos = b.getShort(2) & 0xffff;                                   // after ResTable_header
        while (pos < arsc.length) {
            // Every chunk starts with a u16 type, a u16 header size and a u32 total size,
            // little-endian.
            int type = b.getShort(pos) & 0xffff, hsize = b.getShort(pos + 2) & 0xffff, size = b.getInt(pos + 4);
            if (type == 0x0200) { pos += hsize; continue; }                   // package: descend into its chunks
            // 0x0202 is a type-spec chunk: the byte at +8 is its type id and the u32 at +12 is its
            // entry count; the first spec of type 1 gives the answer.
            if (type == 0x0202 && (arsc[pos + 8] & 0xff) == 1) return b.getInt(pos + 12);
            // Other chunks, string pools included, are skipped whole by their size.
            pos += size;
        }
        throw new IllegalStateException("no attr typeSpec in " + apk);
    }

    // ---------------------------------------------------------------- R classes
    static Map<String, String> readRtxt(Path p) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String line : Files.readAllLines(p)) {
            String[] f = line.trim().split("\\s+", 4);
            // Only 4-field rows count, and the key leaves out int or int[], e.g. int attr
            // colorPrimary 0x7f040001 gives attr/colorPrimary -> 0x7f040001.
            if (f.length == 4) m.put(f[1] + "/" + f[2], f[3]);
        }
        return m;
    }

    static int writeR(Lib l, Map<String, String> table, Path gen) throws IOException {
        Map<String, List<String>> byType = new TreeMap<>();
        int missing = 0;
        for (String[] f : l.rtxt) {
            String v = table.get(f[1] + "/" + f[2]);
            boolean arr = f[0].equals("int[]");
            // A symbol missing from aapt's table becomes 0 or an empty array and is counted for
            // the message in run.
            if (v == null) { missing++; v = arr ? "{ }" : "0"; }
            // The R.txt value text is copied as is, so a braced list becomes a Java array
            // initializer; fields keep R.txt order within each class, and classes are in name
            // order.
            byType.computeIfAbsent(f[1], k -> new ArrayList<>()).add(
                    "        public static final " + (arr ? "int[] " : "int ") + f[2] + " = " + v + ";\n");
        }
        StringBuilder sb = new StringBuilder("// generated by AndroidRes.java from " + l.dir.getFileName() + "/R.txt\npackage " + l.pkg
                + ";\n\npublic final class R {\n    private R() {}\n");
        for (Map.Entry<String, List<String>> e : byType.entrySet()) {
            sb.append("    public static final class ").append(e.getKey()).append(" {\n        private ").append(e.getKey()).append("() {}\n");
            e.getValue().forEach(sb::append);
            sb.append("    }\n");
        }
        // The package becomes the folder path, e.g. androidx.core writes androidx/core/R.java.
        Path out = Files.createDirectories(gen.resolve(l.pkg.replace('.', '/'))).resolve("R.java");
        Files.writeString(out, sb.append("}\n"));
        return missing;
    }

    static int checkKept(Path rjava, Map<String, String> table) throws IOException {
        // Unlike intFields, this also matches int[] fields, written with or without new int[], and
        // captures the value as written, styleable included.
        Matcher m = Pattern.compile("class\\s+(\\w+)\\s*\\{|static final int(\\[\\])?\\s+(\\w+)\\s*=\\s*(new int\\[\\]\\s*)?(\\{[^}]*\\}|[^;]+);").matcher(javaBody(rjava));
        String cls = null;
        int n = 0, bad = 0;
        while (m.find()) {
            if (m.group(1) != null) { cls = m.group(1); continue; }
            // Both sides go through norm, so hex against decimal, or a difference in spacing, is
            // not a mismatch.
            String type = cls.equals("navigation") ? "xml" : cls, want = norm(m.group(5)), have = table.get(type + "/" + m.group(3));
            if (skipped.contains(cls + "/" + m.group(3))) continue;
            n++;
            // A field with no entry in aapt's table also counts as a mismatch.
            if (have == null || !norm(have).equals(want)) {
                bad++;
                System.out.println("AndroidRes: MISMATCH " + rjava + " " + cls + "." + m.group(3) + " kept=" + want + " aapt=" + (have == null ? "missing" : norm(have)));
            }
        }
        System.out.println("AndroidRes: " + rjava + ": " + n + " fields checked, " + bad + " mismatches");
        return bad;
    }

    static String norm(String v) {
        List<Long> nums = new ArrayList<>();
        Matcher m = Pattern.compile("0x[0-9a-fA-F]+|\\d+").matcher(v);
        while (m.find()) nums.add(Long.decode(m.group()));
        // Numbers become decimal, joined by commas, with brackets marking an array: { 0x7f040001,
        // 0x10 } gives [2130968577,16], and 0x10 gives 16.
        String s = nums.stream().map(String::valueOf).collect(Collectors.joining(","));
        return v.trim().startsWith("{") ? "[" + s + "]" : s;
    }

    // ---------------------------------------------------------------- AARs
    /** Each AAR unzipped into its own dir; the classes of its classes.jar and libs/*.jar into classesOut. */
    static int unpackAars(Path files, Path into, Path classesOut) throws IOException {
        Files.createDirectories(classesOut);
        List<Path> aarFiles;
        try (Stream<Path> s = Files.list(files)) { aarFiles = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        for (Path aar : aarFiles) {
            // Each AAR gets a dir named after its file without .aar, and every entry is extracted
            // into it.
            Path dir = into.resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
            unzip(Files.newInputStream(aar), dir, n -> true);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
            // Jars are extracted over each other in sorted AAR order, so a class found in two jars
            // ends up as the later one's copy; jar manifests are left out.
            for (Path jar : jars) unzip(Files.newInputStream(jar), classesOut, n -> !n.equals("META-INF/MANIFEST.MF"));
        }
        return aarFiles.size();
    }

    static void unzip(InputStream in, Path dest, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                Path out = dest.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves dest, e.g. ../a.class, stops the unzip
                // with an IOException.
                if (!out.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
                // Directory entries are created whatever keep says; keep filters files only.
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                if (!keep.test(e.getName())) continue;
                // Parents are created because an archive need not list its directory entries.
                Files.createDirectories(out.getParent());
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // ---------------------------------------------------------------- helpers
    static void exec(List<String> cmd, Path log) throws Exception {
        // All output goes to the log file first; the console gets at most 60 filtered lines of it.
        int rc = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log.toFile()).start().waitFor();
        // "ResourceType W ... entry index beyond type entryCount" lines come from the framework stub: noise
        Files.readAllLines(log).stream().filter(s -> !s.startsWith("ResourceType W") && !s.startsWith("max res ") && !s.isBlank())
                .limit(60).forEach(s -> System.out.println("aapt: " + s));
        // A failing exit throws only after the filtered output is printed.
        if (rc != 0) throw new IllegalStateException("aapt exited " + rc + " (full output in " + log + ")");
    }

    static boolean isEmptyTree(Path d) throws IOException {
        // A tree that holds only directories counts as empty.
        try (Stream<Path> s = Files.walk(d)) { return s.noneMatch(Files::isRegularFile); }
    }

    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        try (Stream<Path> s = Files.walk(d)) {
            // Reverse order lists children before their parents, so each directory is empty when
            // it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
