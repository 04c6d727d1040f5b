// Build helper, run by exec-maven-plugin in generate-sources: makes the copied AARs usable in a
// plain Maven build and links the Android resources with Debian's aapt2.
// args: <project dir> <build dir>
//  - expands each AAR's classes.jar and libs/*.jar into <build>/classes;
//  - compiles each AAR's res and the app's src/main/res, links them and src/main/assets against
//    the API 29 framework-res.apk into resources.apk and R (final ids) for the app, its extra packages and
//    every AAR package;
//  - writes test_config.properties, which Robolectric reads.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Resource setup for the build. The whole process runs from main in one pass: it checks for the
 * tools, unpacks the AARs, compiles their resources, runs a single aapt2 link and then writes the
 * Robolectric config.
 */
public class AarResources {
    /**
     * Fixed Debian install paths. main checks that both exist before doing any work and fails with
     * an apt-get hint if either is missing.
     */
    static final String AAPT2 = "/usr/bin/aapt2";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "com.nordavia.ai";
    /**
     * Suffixes added to APP_PACKAGE to form extra R packages, so "lib_ai" becomes
     * com.nordavia.ai.lib_ai.
     */
    static final String[] APP_EXTRA = {"lib_ai", "lib_commin_ui", "lib_webview", "lib_common_utils", "lib_pay", "lib_share"};

    public static void main(String[] args) throws Exception {
        // Both paths are made absolute because they are passed to aapt2 and written into
        // test_config.properties, which is read later from a different working directory.
        Path project = Paths.get(args[0]).toAbsolutePath(), build = Paths.get(args[1]).toAbsolutePath();
        for (String tool : new String[]{AAPT2, FRAMEWORK}) {
            if (!Files.exists(Paths.get(tool))) {
                throw new IllegalStateException(tool + " is missing: apt-get install -y aapt android-framework-res");
            }
        }
        Path classes = build.resolve("classes"), work = build.resolve("aar-work");
        Files.createDirectories(classes);
        Files.createDirectories(work);
        List<String> packages = new ArrayList<>();
        // Base link command. The AAR and app -R overlays, the -A assets and --extra-packages are
        // appended below in that order before it runs. --auto-add-overlay lets overlays add new
        // resources, not only override existing ones.
        List<String> link = new ArrayList<>(List.of(AAPT2, "link", "-I", FRAMEWORK,
                "--manifest", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-o", build.resolve("resources.apk").toString(),
                "--java", build.resolve("generated-sources/r").toString(), "--auto-add-overlay",
                "--warn-manifest-validation"));
        // listFiles returns null when build/aar does not exist; both uses below treat that as no
        // AARs.
        File[] aars = build.resolve("aar").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // Sorting by file name fixes the order in which AAR classes are expanded and resources are
        // overlaid, so a class present in two AARs resolves the same way on every build: the later
        // name wins.
        Arrays.sort(aars == null ? new File[0] : aars);
        for (File aar : aars == null ? new File[0] : aars) {
            String name = aar.getName().replaceAll("\\.aar$", "");
            Path res = work.resolve(name + "-res");
            boolean hasRes = false;
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) {
                            expandJar(in, classes);
                        }
                    } else if (n.equals("AndroidManifest.xml")) {
                        String manifest = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                        // The first package="..." attribute in the AAR manifest names the R
                        // package that this AAR's code references.
                        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(manifest);
                        if (m.find()) packages.add(m.group(1));
                    } else if (n.startsWith("res/") && !e.isDirectory()) {
                        // Strips the leading "res/" (4 chars), so res/values/strings.xml lands in
                        // <name>-res/values/strings.xml, the layout aapt2 compile --dir expects.
                        Path out = res.resolve(n.substring(4));
                        Files.createDirectories(out.getParent());
                        Files.copy(zip.getInputStream(e), out, StandardCopyOption.REPLACE_EXISTING);
                        hasRes = true;
                    }
                }
            }
            // An AAR with only code gets no compile step and no -R entry.
            if (hasRes) {
                Path flat = work.resolve(name + ".zip");
                run(AAPT2, "compile", "--dir", res.toString(), "-o", flat.toString());
                link.add("-R");
                link.add(flat.toString());
            }
        }
        Path appRes = project.resolve("src/main/res");
        if (Files.isDirectory(appRes)) {
            // The app's resources are compiled last and their -R comes after every AAR's, so as an
            // overlay they take precedence over AAR values with the same name.
            Path flat = work.resolve("app.zip");
            run(AAPT2, "compile", "--dir", appRes.toString(), "-o", flat.toString());
            link.add("-R");
            link.add(flat.toString());
        }
        Path assets = project.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            link.add("-A");
            link.add(assets.toString());
        }
        // LinkedHashSet drops duplicates while keeping order: the six fixed packages first, then
        // the AAR packages in sorted-file order.
        Set<String> extra = new LinkedHashSet<>();
        for (String p : APP_EXTRA) extra.add(APP_PACKAGE + "." + p);
        extra.addAll(packages);
        // The app's own package is removed so it does not appear in --extra-packages; the set is
        // never empty because APP_EXTRA always adds six names.
        extra.remove(APP_PACKAGE);
        link.add("--extra-packages");
        // aapt2 takes a colon-separated list, e.g.
        // "com.nordavia.ai.lib_ai:com.nordavia.ai.lib_commin_ui:...", and writes an R class with
        // the same final ids into each package.
        link.add(String.join(":", extra));
        run(link.toArray(new String[0]));

        // Written under test-classes so the file is on the test classpath at
        // com/android/tools/test_config.properties, pointing at the manifest, the linked
        // resources.apk and the app package.
        Path config = build.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, List.of(
                "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml"),
                "android_resource_apk=" + build.resolve("resources.apk"),
                "android_custom_package=" + APP_PACKAGE));
    }

    /**
     * Unpacks one nested jar from its stream into the classes directory, skipping directories and
     * META-INF so jar manifests and signature files from different jars do not overwrite each
     * other.
     */
    static void expandJar(InputStream in, Path classes) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path out = classes.resolve(e.getName());
            Files.createDirectories(out.getParent());
            // Files.copy reads the ZipInputStream only to the end of the current entry, so the
            // loop can go on to the next one.
            Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * inheritIO sends aapt2's output to the Maven log. A non-zero exit throws with the full
     * command line, which fails the build.
     */
    static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", command));
    }
}
