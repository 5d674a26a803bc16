// Build step run by the pom (generate-sources): java scripts/AndroidRes.java BASEDIR TARGET PACKAGE
// 1. unpacks the AARs that maven-dependency-plugin copied to TARGET/aar; their classes.jar and libs/*.jar go to TARGET/classes;
// 2. links src/main/res with the AARs' res folders into TARGET/resources.ap_ using Debian's aapt against
//    framework-res.apk (API 29), after rewriting what aapt 1 rejects;
// 3. writes the library R classes (from each AAR's R.txt, ids from aapt's symbols) to TARGET/generated-sources/r;
//    aapt's own R for the app package is thrown away: the committed R.java is the app's R;
// 4. writes the processed manifest and Robolectric's com/android/tools/test_config.properties.
// Skips 1-3 when their inputs did not change since the last run.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidRes {
    /**
     * Given to aapt with -I so android: references resolve; because it is API 29, library folders
     * for newer versions and newer framework attributes are removed before the link.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Matches only a version qualifier at the end of a folder name: "values-v31" gives 31,
     * "drawable-night-v23" gives 23, "layout-v21-land" does not match.
     */
    static final Pattern V_QUALIFIER = Pattern.compile("-v(\\d+)$");

    public static void main(String[] a) throws Exception {
        // Arguments are positional: base directory, target directory, package name.
        Path base = Paths.get(a[0]), target = Paths.get(a[1]), aarDir = target.resolve("aar");
        String pkg = a[2];
        Path res = base.resolve("src/main/res"), manifest = base.resolve("src/main/AndroidManifest.xml");
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            // Sorting by libOrder fixes both the order of the -S folders given to aapt and the
            // order of libRTxt.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted(AndroidRes::libOrder).collect(Collectors.toList());
        }
        Path stamp = target.resolve("android-res.stamp");
        // The script's own source is part of the fingerprint, so editing this script forces a full
        // rerun.
        String fingerprint = fingerprint(Stream.concat(Stream.of(res, manifest, Paths.get(a[0], "scripts/AndroidRes.java")), aars.stream()));
        Path apk = target.resolve("resources.ap_"), outManifest = target.resolve("AndroidManifest.xml");
        // The properties file is written before the up-to-date check, so it is recreated on every
        // run even when linking is skipped.
        Path cfg = Files.createDirectories(target.resolve("test-classes/com/android/tools")).resolve("test_config.properties");
        Files.writeString(cfg, "android_merged_manifest=" + outManifest + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=" + pkg + "\n");
        // All four must hold to skip: a stamp, an apk, an unpacked androidx classes folder and an
        // unchanged fingerprint; if the classes folder was wiped, the AARs are unpacked again.
        if (Files.exists(stamp) && Files.exists(apk) && Files.isDirectory(target.resolve("classes/androidx"))
                && Files.readString(stamp).equals(fingerprint)) {
            System.out.println("Android resources up to date");
            return;
        }
        long t0 = System.currentTimeMillis();
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path work = target.resolve("aar-res"), genR = target.resolve("generated-sources/r");
        // Each run unzips fresh copies, so the in-place rewrites below always start from the AAR's
        // own files and folders of dropped AARs do not linger.
        deleteTree(work);
        deleteTree(genR);
        // One macro table for all libraries: a macro defined in one AAR's values.xml can be used
        // by another's; a later definition of the same name overwrites an earlier one.
        Map<String, String> macros = new HashMap<>();
        List<Path> libRes = new ArrayList<>();
        // Keyed by library package in AAR order; merge throws if two AARs with non-empty R.txt
        // declare the same package.
        Map<String, Path> libRTxt = new LinkedHashMap<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = work.resolve(name);
            // Native libraries under jni/ are never extracted.
            unzip(aar, dir, e -> !e.startsWith("jni/"));
            // Because && binds tighter than ||, .kotlin_module files are kept along with every
            // .class except module-info.class; a later jar overwrites a same-named class from an
            // earlier one.
            for (Path jar : jars(dir)) unzip(jar, classes, e -> e.endsWith(".class") && !e.endsWith("module-info.class") || e.endsWith(".kotlin_module"));
            String libPkg = attr(Files.readString(dir.resolve("AndroidManifest.xml")), "package");
            Path rtxt = dir.resolve("R.txt");
            // An AAR whose R.txt is missing or empty gets no generated R class.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) libRTxt.merge(libPkg, rtxt, (x, y) -> { throw new IllegalStateException("two AARs for package " + libPkg); });
            Path r = dir.resolve("res");
            // An AAR without res still contributes its classes and R.txt but no -S folder.
            if (!Files.isDirectory(r)) continue;
            try (Stream<Path> s = Files.list(r)) {
                for (Path q : s.collect(Collectors.toList())) {
                    Matcher m = V_QUALIFIER.matcher(q.getFileName().toString());
                    // Folders of API 30 and above are deleted: "values-v31" goes, "values-v21"
                    // stays.
                    if (m.find() && Integer.parseInt(m.group(1)) >= 30) deleteTree(q); // dynamic colours etc.: newer than framework-res
                }
            }
            libRes.add(r);
            // Macros are read only from the AAR's merged values/values.xml, capturing each name
            // and its text body.
            Path values = r.resolve("values/values.xml");
            if (Files.exists(values)) {
                Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(Files.readString(values));
                while (m.find()) macros.put(m.group(1), m.group(2));
            }
        }
        // Rewriting waits until every AAR is read, because a library may use a macro defined in an
        // AAR that sorts after it.
        for (Path r : libRes) rewriteLibraryRes(r, macros);

        // Manifest with its placeholders filled in
        String man = Files.readString(manifest);
        // Placeholders look like ${name}; applicationId and packageName become the package
        // argument, any other name comes from a system property, then an environment variable,
        // else "".
        Matcher ph = Pattern.compile("\\$\\{([A-Za-z0-9_.]+)\\}").matcher(man);
        StringBuilder sb = new StringBuilder();
        while (ph.find()) {
            String k = ph.group(1);
            String v = k.equals("applicationId") || k.equals("packageName") ? pkg
                    : System.getProperty(k, System.getenv().getOrDefault(k, ""));
            // quoteReplacement inserts a value containing "$" or "\" literally instead of as a
            // group reference.
            ph.appendReplacement(sb, Matcher.quoteReplacement(v));
        }
        man = ph.appendTail(sb).toString();
        // Debian's framework-res.apk is API 29: it has no android:dataExtractionRules (API 31)
        man = man.replaceAll("\\s*android:dataExtractionRules=\"[^\"]*\"", "");
        // A manifest without a package attribute gets one from the package argument.
        if (attr(man, "package") == null) man = man.replaceFirst("<manifest\\b", "<manifest package=\"" + pkg + "\"");
        Files.writeString(outManifest, man);

        // aapt: the app's res first (it wins), then the libraries; its R.java goes to a throwaway folder
        Path symbols = Files.createDirectories(target.resolve("aapt-r"));
        // --auto-add-overlay lets later -S folders add resources that earlier ones lack instead of
        // only overriding them.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-M", outManifest.toString(), "-I", FRAMEWORK, "-F", apk.toString(),
                "-J", symbols.toString(), "--output-text-symbols", symbols.toString(), "-S", res.toString()));
        // Libraries follow in libOrder order.
        for (Path r : libRes) { cmd.add("-S"); cmd.add(r.toString()); }
        Path assets = base.resolve("src/main/assets");
        // Assets are passed only if the folder exists.
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // inheritIO sends aapt's own messages straight to the build output.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // Throwing here leaves the stamp unwritten, so the next build runs again.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed (see its messages above)");

        // Library R classes take their ids from aapt's final symbol table, not from the values in
        // each AAR's R.txt.
        writeLibraryR(symbols.resolve("R.txt"), libRTxt, genR);

        // Written only after every step succeeded; a run that fails before this line is repeated
        // next time.
        Files.writeString(stamp, fingerprint);
        // Integer division reports whole seconds, so a 900 ms run prints 0 s.
        System.out.println("Android resources linked in " + (System.currentTimeMillis() - t0) / 1000 + " s");
    }

    // material first, then appcompat, then the rest: the first -S folder wins a name that two libraries define
    static int libOrder(Path x, Path y) {
        // Equal ranks fall back to comparing paths, e.g. material-1.9.aar (0), then
        // appcompat-1.6.aar (1), then core-1.10.aar before fragment-1.6.aar (both 2).
        return Integer.compare(rank(x), rank(y)) != 0 ? Integer.compare(rank(x), rank(y)) : x.compareTo(y);
    }

    static int rank(Path p) {
        String n = p.getFileName().toString();
        return n.startsWith("material-") ? 0 : n.startsWith("appcompat-") ? 1 : 2;
    }

    /** What Debian's aapt 1 rejects in newer libraries, rewritten into forms it takes. */
    static void rewriteLibraryRes(Path r, Map<String, String> macros) throws IOException {
        // usedIds is a TreeSet so the generated id file lists names alphabetically and stays the
        // same from run to run.
        Set<String> usedIds = new TreeSet<>(), declaredIds = new HashSet<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(r)) {
            files = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path f : files) {
            String x = Files.readString(f), y = x;
            // Any folder starting with "values" counts, including qualified ones such as
            // values-night.
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            if (y.contains("@macro/")) {
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(y);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macro(macros, m.group(1))));
                y = m.appendTail(sb).toString();
            }
            if (values) {
                // Drops macro definitions, turns <id name=".."/> into an item of type id, strips
                // format from redeclared android: attrs, turns percentage dimens such as 50% into
                // typed items and removes the android:lStar declaration that API 29 lacks.
                y = y.replaceAll("\\s*<macro name=\"[^\"]+\">[^<]*</macro>", "")
                     .replaceAll("<id name=(\"[^\"]+\")\\s*/>", "<item type=\"id\" name=$1/>")
                     .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>")
                     .replaceAll("<dimen name=(\"[^\"]+\")>([0-9.]+%)</dimen>", "<item type=\"dimen\" name=$1>$2</item>")
                     .replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "");
                // Ids are collected after the rewrite, so declarations written either way count as
                // declared.
                Matcher d = Pattern.compile("<item type=\"id\" name=\"([^\"]+)\"").matcher(y);
                while (d.find()) declaredIds.add(d.group(1));
            } else {
                // Only a quoted "@id/name" is counted; "@+id/name" does not match, so an id
                // created with @+id in one layout but referenced as @id elsewhere still gets an
                // early declaration.
                Matcher u = Pattern.compile("\"@id/([A-Za-z0-9_]+)\"").matcher(y);
                while (u.find()) usedIds.add(u.group(1));
            }
            // Unchanged files are not rewritten.
            if (!y.equals(x)) Files.writeString(f, y);
        }
        usedIds.removeAll(declaredIds);
        // A library whose referenced ids are all declared in values gets no extra file.
        if (usedIds.isEmpty()) return;
        // ids a layout refers to before the layout that defines them: declare them up front
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : usedIds) ids.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.createDirectories(r.resolve("values"));
        // The generated file sits in values beside the library's own values files.
        Files.writeString(r.resolve("values/zz_early_ids.xml"), ids.append("</resources>\n"));
    }

    static String macro(Map<String, String> macros, String name) {
        String v = macros.get(name);
        if (v == null) throw new IllegalStateException("unknown macro " + name);
        return v.startsWith("@macro/") ? macro(macros, v.substring(7)) : v;
    }

    /**
     * One R class per library package, with the symbols of its R.txt and the ids that aapt gave them.
     * Fields are not final (as in a library build). A styleable's array is rebuilt from its attrs' final ids,
     * sorted as aapt sorts them; a framework attr keeps its id from the library's R.txt even when framework-res
     * (API 29) lacks it and it was left out of the link (android:lStar).
     */
    static void writeLibraryR(Path finalRTxt, Map<String, Path> libs, Path out) throws IOException {
        // Maps "type name" to aapt's hex id, e.g. the line "int attr colorPrimary 0x7f030001"
        // gives key "attr colorPrimary"; styleable indexes and int[] lines are left out because
        // they are rebuilt below.
        Map<String, String> ids = new HashMap<>();
        for (String l : Files.readAllLines(finalRTxt)) {
            String[] t = l.split(" ", 4);
            if (t[0].equals("int") && !t[1].equals("styleable")) ids.put(t[1] + " " + t[2], t[3]);
        }
        for (Map.Entry<String, Path> lib : libs.entrySet()) {
            Map<String, List<String>> classes = new TreeMap<>();
            // Each entry pairs an attr's final id with the child's position in children, so the
            // name can be recovered after sorting by id.
            Map<String, List<long[]>> styleables = new LinkedHashMap<>(); // name -> [id, libIndex]
            Map<String, List<String>> children = new HashMap<>();
            String current = null;
            // Holds the library's own ids from the current int[] line, parsed with Long.decode so
            // "0x" values work; an empty "{ }" gives an empty array.
            long[] libArray = null;
            for (String l : Files.readAllLines(lib.getValue())) {
                String[] t = l.split(" ", 4);
                // Lines with fewer than four fields are skipped.
                if (t.length < 4) continue;
                if (t[0].equals("int[]")) {
                    // An int[] line opens a styleable; the index lines that follow must carry its
                    // name plus "_", otherwise the file is rejected.
                    current = t[2];
                    String body = t[3].replaceAll("[{}\\s]", "");
                    libArray = body.isEmpty() ? new long[0] : Arrays.stream(body.split(",")).mapToLong(v -> Long.decode(v)).toArray();
                    styleables.put(current, new ArrayList<>());
                    children.put(current, new ArrayList<>());
                } else if (t[1].equals("styleable")) {
                    if (current == null || !t[2].startsWith(current + "_")) throw new IllegalStateException(lib.getValue() + ": " + l);
                    // With current "Toolbar", "Toolbar_android_gravity" gives child
                    // "android_gravity".
                    String child = t[2].substring(current.length() + 1);
                    int idx = Integer.parseInt(t[3]);
                    // Framework attrs keep the id at their index in the library's array; other
                    // attrs take aapt's final id, or 0 if aapt has none.
                    long id = child.startsWith("android_") ? libArray[idx]
                            : Long.decode(ids.getOrDefault("attr " + child, "0"));
                    styleables.get(current).add(new long[] {id, children.get(current).size()});
                    children.get(current).add(child);
                } else {
                    // Every other type becomes a field with aapt's id or 0; the TreeMap sorts the
                    // nested classes by type name.
                    classes.computeIfAbsent(t[1], k -> new ArrayList<>())
                           .add("public static int " + t[2] + " = " + ids.getOrDefault(t[1] + " " + t[2], "0") + ";");
                }
            }
            List<String> st = new ArrayList<>();
            for (Map.Entry<String, List<long[]>> s : styleables.entrySet()) {
                List<long[]> attrs = new ArrayList<>(s.getValue());
                // Ascending ids give each child its new index: if a has 0x7f030005 and
                // android_text 0x101014f, the array is {0x101014f,0x7f030005}, android_text is 0
                // and a is 1.
                attrs.sort(Comparator.comparingLong(x -> x[0]));
                StringJoiner arr = new StringJoiner(",", "public static int[] " + s.getKey() + " = {", "};");
                for (int i = 0; i < attrs.size(); i++) {
                    arr.add("0x" + Long.toHexString(attrs.get(i)[0]));
                    st.add("public static int " + s.getKey() + "_" + children.get(s.getKey()).get((int) attrs.get(i)[1]) + " = " + i + ";");
                }
                // The array line follows its index fields in the same nested class.
                st.add(arr.toString());
            }
            // A styleable class appears only when the library has styleables.
            if (!st.isEmpty()) classes.put("styleable", st);
            StringBuilder j = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, List<String>> c : classes.entrySet()) {
                j.append("  public static final class ").append(c.getKey()).append(" {\n");
                for (String f : c.getValue()) j.append("    ").append(f).append('\n');
                j.append("  }\n");
            }
            Path file = out.resolve(lib.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, j.append("}\n"));
        }
    }

    static List<Path> jars(Path dir) throws IOException {
        List<Path> l = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) l.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(l::add); }
        return l;
    }

    static void unzip(Path zip, Path to, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directory entries are skipped; parent folders are created on demand for each
                // kept file.
                if (e.isDirectory() || !keep.test(e.getName())) continue;
                Path f = to.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves the target folder, such as "../x.class",
                // is skipped.
                if (!f.startsWith(to)) continue;
                Files.createDirectories(f.getParent());
                // Copies the bytes of the current entry only, replacing any existing file.
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String attr(String xml, String name) {
        // The lookbehind stops a match inside "android:package" or "xpackage"; the first match
        // anywhere in the text wins, and none gives null.
        Matcher m = Pattern.compile("(?<![\\w:])" + name + "\\s*=\\s*\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Lists every regular file of each existing root with its path, size and modification time,
     * sorted within each root; a missing root adds nothing.
     */
    static String fingerprint(Stream<Path> roots) {
        StringBuilder sb = new StringBuilder();
        roots.forEach(r -> {
            if (!Files.exists(r)) return;
            try (Stream<Path> s = Files.walk(r)) {
                s.filter(Files::isRegularFile).sorted().forEach(f -> {
                    try { sb.append(f).append(' ').append(Files.size(f)).append(' ').append(Files.getLastModifiedTime(f).toMillis()).append('\n'); }
                    catch (IOException e) { throw new UncheckedIOException(e); }
                });
            } catch (IOException e) { throw new UncheckedIOException(e); }
        });
        // The result is the listing's String hash in hex plus its length, e.g. "1a2b3c 2048", so
        // any change in path, size or time changes it.
        return Integer.toHexString(sb.toString().hashCode()) + " " + sb.length();
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order deletes "a/b" before "a", so each folder is empty when it is
            // removed.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
