/*
 * Build helper for a Gradle-free, SDK-free Android build under Maven.
 * Run by exec-maven-plugin in generate-sources as a Java 11+ single-file program
 * ("java tools/AarResources.java key=value ..."), so it needs nothing but the JDK.
 *
 *  1. unzips every AAR that maven-dependency-plugin:copy-dependencies copied
 *     (main scope -> classes.jar + libs/*.jar into target/classes,
 *      test scope -> into target/test-classes),
 *  2. copies each main AAR's res/ into a sanitized tree that Debian's aapt v1 accepts
 *     (AARs are built for aapt2 and a newer framework than Debian's framework-res.apk, API 29),
 *  3. runs aapt package over app res + all AAR res (--auto-add-overlay), generating R.java for
 *     the app package and, via --extra-packages, for every AAR package (except those listed
 *     in no-r=, whose R is hand-written), plus the resources apk (-F) for Robolectric,
 *  4. writes com/android/tools/test_config.properties for Robolectric's binary resource mode.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarResources {
  /**
   * This captures the manifest's package attribute even when other attributes or line breaks come
   * before it (DOTALL).
   */
  static final Pattern PKG = Pattern.compile("<manifest\\b[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);
  /**
   * A macro body is only the text up to the next '<', so a macro whose value holds markup is not
   * collected.
   */
  static final Pattern MACRO_DEF = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
  /**
   * The API level is read only from a trailing -vN qualifier: "values-v31" gives 31, and
   * "values-night-v28" gives 28.
   */
  static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)$");
  /**
   * With its replacement in sanitizeValues, this turns <attr name="android:lStar"/> inside a
   * styleable into an app attr android_lStar when framework-res lacks lStar, so the generated
   * field is still named Foo_android_lStar.
   */
  static final Pattern STYLEABLE_ANDROID_ATTR = Pattern.compile("<attr\\s+name=\"android:([A-Za-z0-9_]+)\"\\s*/>");
  /**
   * Leading whitespace is part of the match, so removing an item leaves no blank line behind.
   */
  static final Pattern STYLE_ANDROID_ITEM = Pattern.compile("\\s*<item\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*>[^<]*</item>");
  static final Pattern XML_ANDROID_ATTRIBUTE = Pattern.compile("\\s+android:([A-Za-z0-9_]+)\\s*=\\s*\"[^\"]*\"");

  /**
   * Every argument is key=value. The keys target, main-aars, test-aars, classes, test-classes,
   * res, manifest, framework, gen, apk, test-config and self are needed, because Path.of fails on
   * a missing key.
   */
  public static void main(String[] args) throws Exception {
    Map<String, String> o = new HashMap<>();
    // Each argument is split at its first '=', so a value may itself contain '='. An argument
    // without '=' makes substring(0, -1) throw.
    for (String a : args) { int i = a.indexOf('='); o.put(a.substring(0, i), a.substring(i + 1)); }
    Path target = Path.of(o.get("target"));
    Path mainAars = Path.of(o.get("main-aars")), testAars = Path.of(o.get("test-aars"));
    // compile-only AARs (scope provided): classes for javac, no resources
    Path providedAars = Path.of(o.getOrDefault("provided-aars", o.get("main-aars")));
    Path classes = Path.of(o.get("classes")), testClasses = Path.of(o.get("test-classes"));
    Path appRes = Path.of(o.get("res")), manifest = Path.of(o.get("manifest"));
    Path framework = Path.of(o.get("framework"));
    String aapt = o.getOrDefault("aapt", "aapt");
    Path gen = Path.of(o.get("gen")), apk = Path.of(o.get("apk"));
    Path testConfig = Path.of(o.get("test-config"));
    String customPackage = o.get("package");
    // Package names may be separated by commas, colons or whitespace. A leading separator or the
    // empty default yields an empty string, which the next line removes.
    Set<String> noR = new TreeSet<>(Arrays.asList(o.getOrDefault("no-r", "").split("[,:\\s]+")));
    noR.remove("");
    int maxApi = Integer.parseInt(o.getOrDefault("max-api", "29"));
    // extra-packages: aapt writes the full R.java once per AAR package (--extra-packages);
    // rtxt: aapt writes only the app's R.java + R.txt, library R classes get just the symbols in each AAR's R.txt
    String rMode = o.getOrDefault("r-mode", "extra-packages");
    if (!rMode.equals("extra-packages") && !rMode.equals("rtxt")) throw new IllegalArgumentException("r-mode=" + rMode);
    Path work = target.resolve("aar");

    // up to date? (inputs: the AAR files, app res + manifest, this program, the arguments)
    String fingerprint = fingerprint(args, mainAars, testAars, providedAars, appRes, manifest, framework, Path.of(o.get("self")));
    Path stamp = work.resolve("fingerprint.txt");
    Path classesStamp = classes.resolve("META-INF/aar-classes.fingerprint");
    Path testClassesStamp = testClasses.resolve("META-INF/aar-classes.fingerprint");
    // The two class stamps live inside the output class directories, so cleaning target/classes
    // forces a rerun even when the work stamp survives.
    if (Files.exists(stamp) && Files.exists(apk) && Files.exists(testConfig) && Files.isDirectory(gen)
        && fingerprint.equals(read(stamp)) && fingerprint.equals(read(classesStamp)) && fingerprint.equals(read(testClassesStamp))) {
      if (Boolean.parseBoolean(o.getOrDefault("verbose", "false"))) System.out.println("AarResources: up to date");
      return;
    }

    long t0 = System.nanoTime();
    // The whole work tree is rebuilt, so AARs removed from the dependencies leave no unpacked
    // directory behind.
    deleteTree(work);
    Files.createDirectories(work);

    // 1. unzip AARs; classes to the output dirs
    List<Path> libs = parallel(list(mainAars, ".aar"), aar -> unpackAar(aar, work, classes));
    // Test AARs only contribute classes, because their res is never sanitized or passed to aapt.
    parallel(list(testAars, ".aar"), aar -> unpackAar(aar, work.resolve("test"), testClasses));
    if (!providedAars.equals(mainAars)) parallel(list(providedAars, ".aar"), aar -> unpackAar(aar, work.resolve("provided"), classes));

    long tUnzip = System.nanoTime();
    // 2. what Debian's framework-res.apk (API 29) defines
    Set<String> frameworkAttrs = new HashSet<>();
    if (!Files.isRegularFile(framework))
      throw new IllegalStateException(framework + " is missing: apt-get install -y aapt android-framework-res");
    Process dump;
    try {
      dump = new ProcessBuilder(aapt, "dump", "resources", framework.toString()).redirectErrorStream(true).start();
    } catch (IOException e) {
      throw new IllegalStateException("cannot run " + aapt + ": apt-get install -y aapt android-framework-res", e);
    }
    // This matches the "spec resource" lines of aapt's dump, which name each android:attr defined
    // in framework-res.
    Matcher fm = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/([A-Za-z0-9_]+):").matcher("");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(dump.getInputStream(), StandardCharsets.UTF_8))) {
      for (String line; (line = r.readLine()) != null; ) if (fm.reset(line).find()) frameworkAttrs.add(fm.group(1));
    }
    // An empty set is treated as failure too, because every later attribute check would otherwise
    // strip all android: attributes.
    if (dump.waitFor() != 0 || frameworkAttrs.isEmpty()) throw new IllegalStateException("aapt dump resources " + framework + " failed");

    // macros (aapt2-only <macro>) of all AARs, resolved transitively
    Map<String, String> macros = new HashMap<>();
    // Macros are collected from every values directory, including -vN directories that sanitizeRes
    // later drops. A name defined in two AARs takes the value from the one later in sorted order.
    for (Path lib : libs) for (Path f : valuesFiles(lib.resolve("res"))) {
      Matcher m = MACRO_DEF.matcher(Files.readString(f));
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
    }

    // sanitize every AAR's res/ into res-aapt1/ (in parallel, order kept)
    Set<String> dropped = new java.util.concurrent.ConcurrentSkipListSet<>();
    // Each AAR writes only under its own directory, and the shared dropped set is concurrent, so
    // the parallel runs do not touch the same files.
    List<Path> sanitized = parallel(libs, lib -> sanitizeRes(lib, maxApi, macros, frameworkAttrs, dropped));
    List<Path> resDirs = new ArrayList<>();
    List<String> packages = new ArrayList<>();
    Map<String, Path> packageRTxt = new LinkedHashMap<>();
    for (int i = 0; i < libs.size(); i++) {
      Path lib = libs.get(i);
      Matcher pm = PKG.matcher(Files.readString(lib.resolve("AndroidManifest.xml")));
      if (!pm.find()) throw new IllegalStateException("no package in " + lib);
      String pkg = pm.group(1);
      // A package is listed once even if several AARs share it. Hand-written packages and the
      // package= value are left out of --extra-packages and the R.txt map.
      if (!noR.contains(pkg) && !pkg.equals(customPackage) && !packages.contains(pkg)) {
        packages.add(pkg);
        packageRTxt.put(pkg, lib.resolve("R.txt"));
      }
      // An AAR with no res/ still contributes its package, so it still gets an R class.
      if (sanitized.get(i) != null) resDirs.add(sanitized.get(i));
    }

    long tSanitize = System.nanoTime();
    // 3. aapt
    deleteTree(gen);
    Files.createDirectories(gen);
    Files.createDirectories(apk.getParent());
    // --output-text-symbols writes the app's R.txt into target, which is where rtxt mode reads it.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", framework.toString(), "-J", gen.toString(), "-F", apk.toString(),
        "--output-text-symbols", target.toString()));
    // In rtxt mode, library R classes come from writeLibraryRClasses instead.
    if (rMode.equals("extra-packages") && !packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
    cmd.add("-S"); cmd.add(appRes.toString());            // first -S wins
    // Directories are added in libs order, so an earlier AAR's resource wins over a later one of
    // the same name.
    for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
    Files.writeString(target.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    Path log = target.resolve("aapt.log");
    // Output is redirected to a log file, which keeps the pipe buffer from filling up and blocking
    // waitFor.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log.toFile()).start();
    if (p.waitFor() != 0) {
      String out = Files.readString(log);
      System.err.println(out);
      if (out.contains("First type is not attr!"))
        System.err.println("aapt v1 requires resource type 0x01 to be attr or empty: when public.xml pins attr elsewhere,"
            + " every resource type needs a pinned entry in public.xml and type 0x01 must stay empty.");
      throw new IllegalStateException("aapt failed, see " + log + " and " + target.resolve("aapt-command.txt"));
    }
    long tAapt = System.nanoTime();
    // This runs only after aapt succeeded, because it needs the app's R.txt with final values.
    if (rMode.equals("rtxt")) writeLibraryRClasses(target.resolve("R.txt"), packageRTxt, gen, target.resolve("r-missing.txt"));
    // This turns an accidental duplicate R class into an early error instead of a javac clash.
    for (String pkg : noR) {
      if (Files.exists(gen.resolve(pkg.replace('.', '/')).resolve("R.java")))
        throw new IllegalStateException("R for " + pkg + " was generated although it is hand-written");
    }

    // 4. Robolectric build-system API
    Files.createDirectories(testConfig.getParent());
    // These keys are what Robolectric reads from test_config.properties to find the manifest,
    // resource apk and package.
    Properties props = new Properties();
    props.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
    props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
    props.setProperty("android_custom_package", customPackage);
    try (Writer w = Files.newBufferedWriter(testConfig)) { props.store(w, "written by tools/AarResources.java"); }

    Files.writeString(target.resolve("aar-dropped-dirs.txt"), String.join("\n", dropped) + "\n");
    // The stamps are written last, so a run that throws anywhere above leaves stale or no stamps
    // and is repeated next time.
    for (Path st : List.of(stamp, classesStamp, testClassesStamp)) {
      Files.createDirectories(st.getParent());
      Files.writeString(st, fingerprint);
    }
    if (Boolean.parseBoolean(o.getOrDefault("verbose", "false")))
      System.out.printf("AarResources: %d AARs, %d R packages; unzip %.1fs, sanitize %.1fs, aapt %.1fs, total %.1fs%n",
          libs.size(), packages.size() + 1, (tUnzip - t0) / 1e9, (tSanitize - tUnzip) / 1e9, (tAapt - tSanitize) / 1e9,
          (System.nanoTime() - t0) / 1e9);
  }

  /** AGP-style library R classes: the names come from each AAR's R.txt, the values from the app's R.txt. */
  static void writeLibraryRClasses(Path appRTxt, Map<String, Path> packageRTxt, Path gen, Path missingLog) throws IOException {
    // The field value keeps everything after the third space. For example, "int[] styleable Foo {
    // 0x0101, 0x7f01 }" gives the value "{ 0x0101, 0x7f01 }".
    Map<String, String[]> app = new HashMap<>();              // "type name" -> {javaType, type, name, value}
    for (String line : Files.readAllLines(appRTxt)) {
      // Lines with fewer than four fields are skipped.
      String[] f = line.split(" ", 4);
      if (f.length == 4) app.put(f[1] + " " + f[2], f);
    }
    List<String> missing = new ArrayList<>();
    for (Map.Entry<String, Path> e : packageRTxt.entrySet()) {
      if (!Files.exists(e.getValue())) { missing.add(e.getKey() + ": no R.txt"); continue; }
      // The TreeMap orders the nested classes by type name, while fields keep the AAR's R.txt
      // order.
      Map<String, List<String[]>> byType = new TreeMap<>();
      for (String line : Files.readAllLines(e.getValue())) {
        String[] f = line.split(" ", 4);
        if (f.length < 4) continue;
        String[] v = app.get(f[1] + " " + f[2]);
        // A symbol the app's R.txt lacks is only logged, so its field is missing from the library
        // R and javac reports any use of it.
        if (v == null) { missing.add(e.getKey() + ": " + f[1] + " " + f[2]); continue; }
        byType.computeIfAbsent(f[1], k -> new ArrayList<>()).add(v);
      }
      StringBuilder b = new StringBuilder("/* generated by tools/AarResources.java from R.txt */\npackage ")
          .append(e.getKey()).append(";\n\npublic final class R {\n  private R() {}\n");
      for (Map.Entry<String, List<String[]>> t : byType.entrySet()) {
        b.append("  public static final class ").append(t.getKey()).append(" {\n    private ").append(t.getKey()).append("() {}\n");
        for (String[] v : t.getValue())
          b.append("    public static final ").append(v[0]).append(' ').append(v[2]).append(" = ").append(v[3]).append(";\n");
        b.append("  }\n");
      }
      b.append("}\n");
      Path out = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, b);
    }
    // The log is rewritten on every rtxt run, and it is empty when nothing is missing.
    Files.writeString(missingLog, String.join("\n", missing) + "\n");
  }

  /** copies lib/res to lib/res-aapt1 in a form aapt v1 accepts; null when the AAR has no res/ */
  static Path sanitizeRes(Path lib, int maxApi, Map<String, String> macros, Set<String> frameworkAttrs, Set<String> dropped)
      throws IOException {
    // The output is written next to res, inside the unpacked AAR, and the whole work tree is
    // deleted before each run.
    Path res = lib.resolve("res");
    if (!Files.isDirectory(res)) return null;
    Path out = lib.resolve("res-aapt1");
    try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res)) {
      // Sorting keeps the output independent of directory listing order.
      for (Path dir : sorted(dirs)) {
        String dirName = dir.getFileName().toString();
        Matcher vq = VERSION_QUALIFIER.matcher(dirName);
        // resources for API levels above framework-res.apk's reference framework resources aapt v1 cannot resolve
        if (vq.find() && Integer.parseInt(vq.group(1)) > maxApi) { dropped.add(lib.getFileName() + "/" + dirName); continue; }
        boolean values = dirName.startsWith("values");
        boolean raw = dirName.startsWith("raw");
        Files.createDirectories(out.resolve(dirName));
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir)) {
          for (Path f : sorted(files)) {
            Path dst = out.resolve(dirName).resolve(f.getFileName());
            // Raw files and non-XML files such as PNGs are copied unchanged. Only XML in other
            // directories is rewritten.
            if (raw || !f.toString().endsWith(".xml")) { Files.copy(f, dst); continue; }
            String t = Files.readString(f);
            t = resolveMacros(t, macros);
            // Macros are inlined before the values/layout rewrites so those see the final text.
            t = values ? sanitizeValues(t, frameworkAttrs) : sanitizeXml(t, frameworkAttrs);
            Files.writeString(dst, t);
          }
        }
      }
    }
    return out;
  }

  /**
   * A missing stamp reads as "", which never equals a hex digest, so it forces a rebuild.
   */
  static String read(Path p) throws IOException { return Files.exists(p) ? Files.readString(p) : ""; }

  /**
   * The fingerprint covers each file's path, size and modification time, not its content, so a
   * file touched without changes still triggers a rebuild.
   */
  static String fingerprint(String[] args, Path... roots) throws IOException {
    StringBuilder b = new StringBuilder(String.join("\n", args)).append('\n');
    for (Path root : roots) {
      // A missing root is recorded, so creating it later changes the fingerprint.
      if (!Files.exists(root)) { b.append(root).append(" missing\n"); continue; }
      try (Stream<Path> s = Files.walk(root)) {
        for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()))
          b.append(f).append(' ').append(Files.size(f)).append(' ').append(Files.getLastModifiedTime(f).toMillis()).append('\n');
      }
    }
    try {
      // SHA-256 is required of every Java platform, so the catch does not happen in practice.
      byte[] d = java.security.MessageDigest.getInstance("SHA-256").digest(b.toString().getBytes(StandardCharsets.UTF_8));
      return java.util.HexFormat.of().formatHex(d);
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  static String resolveMacros(String t, Map<String, String> macros) {
    // Each pass replaces the current references, and a macro whose value names another macro is
    // resolved on the next pass. References still left after 10 passes stay in the text.
    for (int i = 0; i < 10 && t.contains("@macro/"); i++) {
      t = MACRO_REF.matcher(t).replaceAll(m -> {
        String v = macros.get(m.group(1));
        if (v == null) throw new IllegalStateException("unknown macro " + m.group());
        // quoteReplacement keeps any '$' or '\' in a macro value literal.
        return Matcher.quoteReplacement(v);
      });
    }
    return t;
  }

  /**
   * Regex rewrites only. For example, <id name="a"/> becomes <item type="id" name="a"/>, and
   * <dimen name="w">50%</dimen> becomes <item type="dimen" name="w">50%</item>. Attrs known to
   * framework-res pass through unchanged.
   */
  static String sanitizeValues(String t, Set<String> frameworkAttrs) {
    // aapt2 shorthand <id name=".."/> -> <item type="id" .../>
    t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
    t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
    // <macro> definitions are already inlined
    t = t.replaceAll("\\s*<macro\\s+name=\"[^\"]+\"\\s*>[^<]*</macro>", "");
    // aapt v1 allows fractions in dimens only through <item type="dimen">
    t = t.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)\\s*</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
    // a format on a framework attr inside a styleable is a redefinition for aapt v1
    t = t.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
    // This handles both attribute orders, format first or name first.
    t = t.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
    // framework attrs newer than framework-res.apk: keep the R field name (Styleable_android_x) via an app attr android_x
    t = STYLEABLE_ANDROID_ATTR.matcher(t).replaceAll(m -> frameworkAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group())
        : "<attr name=\"android_" + m.group(1) + "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>");
    // A style item for a framework attr that framework-res lacks is removed entirely, not renamed.
    t = STYLE_ANDROID_ITEM.matcher(t).replaceAll(m -> frameworkAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
    return t;
  }

  static String sanitizeXml(String t, Set<String> frameworkAttrs) {
    // aapt2 resolves forward @id/ references, aapt v1 needs @+id/
    t = t.replaceAll("\"@id/(?!android:)", "\"@+id/");
    // An unknown android: attribute is dropped with its value and leading whitespace, for example
    // android:lStar="0.5".
    t = XML_ANDROID_ATTRIBUTE.matcher(t).replaceAll(m -> frameworkAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
    return t;
  }

  /**
   * The directory is named after the AAR file without .aar, so AARs with the same file name in the
   * main and test sets stay apart because they use different work roots.
   */
  static Path unpackAar(Path aar, Path work, Path classesDir) throws IOException {
    String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
    Path dir = work.resolve(name);
    unzip(aar, dir, e -> true);
    try (Stream<Path> jars = Files.walk(dir)) {
      // This takes classes.jar wherever it appears, plus any jar whose parent directory is named
      // libs.
      for (Path jar : jars.filter(j -> j.toString().endsWith(".jar")
          && (j.getFileName().toString().equals("classes.jar") || j.getParent().getFileName().toString().equals("libs")))
          .sorted().collect(Collectors.toList())) {
        // Jar manifests, module descriptors and signature files are skipped, so the merged class
        // directory carries none of them from the individual jars.
        unzip(jar, classesDir, e -> !e.equals("META-INF/MANIFEST.MF") && !e.endsWith("module-info.class")
            && !e.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)"));
      }
    }
    return dir;
  }

  static void unzip(Path zip, Path dest, java.util.function.Predicate<String> keep) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (!keep.test(e.getName())) continue;
        // After normalizing, an entry that would land outside dest, for example "../x", is
        // rejected.
        Path out = dest.resolve(e.getName()).normalize();
        if (!out.startsWith(dest)) throw new IOException("bad entry " + e.getName() + " in " + zip);
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        Files.createDirectories(out.getParent());
        try {
          // With REPLACE_EXISTING, when two jars hold the same class, the one copied last wins.
          Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        } catch (FileAlreadyExistsException raced) {
          // the same entry (e.g. META-INF/...) from two AARs unzipped in parallel: either copy is fine
        }
      }
    }
  }

  /**
   * Lets lambdas that throw IOException be passed to parallel.
   */
  interface IoFunction<A, B> { B apply(A a) throws IOException; }

  /** order-preserving parallel map (unzipping 40 AARs one by one takes seconds) */
  static <A, B> List<B> parallel(List<A> in, IoFunction<A, B> f) {
    // An IOException is rethrown as UncheckedIOException, which ends the stream and main. The
    // result list keeps the input's order.
    return in.parallelStream().map(a -> {
      try { return f.apply(a); } catch (IOException e) { throw new UncheckedIOException(e); }
    }).collect(Collectors.toList());
  }

  static List<Path> valuesFiles(Path res) throws IOException {
    if (!Files.isDirectory(res)) return List.of();
    try (Stream<Path> s = Files.walk(res)) {
      // Only XML files whose direct parent directory starts with "values" are returned, in sorted
      // order.
      return s.filter(f -> f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml"))
          .sorted().collect(Collectors.toList());
    }
  }

  static List<Path> list(Path dir, String suffix) throws IOException {
    if (!Files.isDirectory(dir)) return List.of();
    // Sorted, so the AAR order, and with it macro overrides and resource precedence, is stable
    // between runs.
    try (Stream<Path> s = Files.list(dir)) { return s.filter(f -> f.toString().endsWith(suffix)).sorted().collect(Collectors.toList()); }
  }

  static List<Path> sorted(DirectoryStream<Path> s) {
    List<Path> l = new ArrayList<>(); s.forEach(l::add); Collections.sort(l); return l;
  }

  /**
   * This does nothing for a missing path. Reverse path order deletes children before their parent
   * directories.
   */
  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
    }
  }
}
