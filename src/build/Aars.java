/*
 * Reads a dependency listing of paths joined by the platform path separator, keeps the .aar
 * entries, and opens each archive once. Embedded jars are extracted into the class output
 * directory, and in main mode each AAR's manifest package name and res/ files are also collected.
 * Test mode returns right after extraction. Main mode then runs a single aapt package command that
 * writes R sources and a resource APK, and finally writes a properties file pointing at the
 * manifest and that APK. main drives the whole run; unzip extracts one jar stream with a path
 * check, and readAll reads a whole stream.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper, run by exec-maven-plugin in generate-sources with the JDK's single-file launcher.
 *
 * <pre>
 * java src/build/Aars.java main target/aars-main.txt PKG[:PKG...]   app AARs: classes, res, aapt, test_config
 * java src/build/Aars.java test target/aars-test.txt               test-only AARs: classes only
 * </pre>
 *
 * Maven neither unpacks an AAR nor puts one on a class path; this puts each AAR's classes.jar and
 * libs/*.jar into target/classes (or target/test-classes), and makes R and the resource APK with
 * one aapt call over the app's res and every AAR's res.
 */
public class Aars {

    /**
     * Passed to aapt with -I so that app and AAR resources can refer to framework resources.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Captures the double-quoted value of the first package attribute, with whitespace allowed
     * around '='; for example package = "a.b" gives group 1 "a.b".
     */
    static final Pattern PACKAGE = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        // Any first argument other than "main", not only "test", selects test mode.
        boolean main = args[0].equals("main");
        Path target = Paths.get("target");
        // Jars are unpacked straight into the compiler output tree, so their classes sit beside
        // the project's own classes.
        Path classes = target.resolve(main ? "classes" : "test-classes");
        Files.createDirectories(classes);
        List<String> aars = new ArrayList<>();
        // trim removes a trailing newline; without it the last path would end in ".aar\n" and fail
        // the endsWith check.
        String listing = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8).trim();
        for (String path : listing.split(File.pathSeparator)) {
            // Plain jars and directories in the listing are skipped, and AARs keep their listing
            // order.
            if (path.endsWith(".aar")) {
                aars.add(path);
            }
        }
        // Each AAR's res tree is copied under its own numbered folder, so same-named resource
        // files from different AARs do not overwrite each other.
        Path resRoot = target.resolve("aar-res");
        // Keeps first-seen order and drops duplicate package names, so two AARs that declare the
        // same package add it only once.
        Set<String> packages = new LinkedHashSet<>();
        List<Path> resDirs = new ArrayList<>();
        // Position of the current AAR in aars. It is incremented even for AARs without res, so
        // folder numbers always match list positions.
        int n = 0;
        for (String aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(entry)) {
                            unzip(in, classes);
                        }
                    } else if (main && name.equals("AndroidManifest.xml")) {
                        try (InputStream in = zip.getInputStream(entry)) {
                            Matcher m = PACKAGE.matcher(new String(readAll(in), StandardCharsets.UTF_8));
                            // Without a match this AAR adds no package; only the first match in
                            // the manifest is used.
                            if (m.find()) {
                                packages.add(m.group(1));
                            }
                        }
                    } else if (main && name.startsWith("res/") && !entry.isDirectory()) {
                        Path dir = resRoot.resolve(String.valueOf(n));
                        // name keeps its res/ prefix, so res/values/values.xml from the third AAR
                        // lands at target/aar-res/2/res/values/values.xml.
                        Path out = dir.resolve(name);
                        Files.createDirectories(out.getParent());
                        try (InputStream in = zip.getInputStream(entry)) {
                            // REPLACE_EXISTING lets a rerun overwrite files left by an earlier
                            // build instead of throwing.
                            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                        // Registers the AAR's res directory once; the contains check stops a
                        // repeated -S for every later file of the same AAR.
                        if (!resDirs.contains(dir.resolve("res"))) {
                            resDirs.add(dir.resolve("res"));
                        }
                    }
                }
            }
            n++;
        }
        // Test mode ends here, with no aapt run and no config file.
        if (!main) {
            return;
        }
        // App packages from the third argument come after the AAR packages, and a name already
        // present keeps its earlier place.
        for (String appPackage : args[2].split(":")) {
            packages.add(appPackage);
        }
        // aapt writes the R.java sources under this -J directory.
        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>();
        cmd.add("aapt");
        cmd.add("package");
        // -f overwrites existing output; -m creates package directories under the -J path.
        cmd.add("-f");
        cmd.add("-m");
        // Lets later -S directories add resources that are absent from earlier ones instead of
        // failing.
        cmd.add("--auto-add-overlay");
        cmd.add("--no-version-vectors");
        cmd.add("-M");
        cmd.add("src/main/AndroidManifest.xml");
        cmd.add("-I");
        cmd.add(FRAMEWORK);
        cmd.add("-J");
        cmd.add(gen.toString());
        cmd.add("-F");
        cmd.add(target.resolve("resources.ap_").toString());
        // src/main/res is the first -S, so it takes precedence over every AAR res folder; among
        // the AARs, an earlier one in the listing wins.
        cmd.add("-S");
        cmd.add("src/main/res");
        for (Path dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir.toString());
        }
        // -A is added only when an assets directory exists.
        if (Files.isDirectory(Paths.get("src/main/assets"))) {
            cmd.add("-A");
            cmd.add("src/main/assets");
        }
        // Colon-joined package names, for example a.b:c.d, for which aapt also generates R
        // classes.
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        // inheritIO sends aapt's output to the build console, and waitFor blocks until aapt exits.
        Process process = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit aborts the run before the config file is written.
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        // Written under test-classes even in main mode, and only after aapt has succeeded.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Absolute paths keep the entries valid whatever working directory later reads this file.
        String text = "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_").toAbsolutePath() + "\n"
                + "android_custom_package=cn.com.garmetra\n";
        Files.write(config, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The caller owns the jar stream and closes it, so this method does not close the
     * ZipInputStream built on top of it.
     */
    static void unzip(InputStream jar, Path into) throws IOException {
        ZipInputStream zip = new ZipInputStream(jar);
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            // Directories are created from file paths instead, and META-INF content is dropped so
            // that jars do not overwrite one another's metadata in the output tree.
            if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                continue;
            }
            // normalize collapses .. segments, so an entry such as ../x.class resolves outside
            // into and is skipped.
            Path out = into.resolve(entry.getName()).normalize();
            if (!out.startsWith(into)) {
                continue;
            }
            Files.createDirectories(out.getParent());
            try (FileOutputStream fos = new FileOutputStream(out.toFile())) {
                byte[] buffer = new byte[8192];
                int read;
                // read reports end of the current entry, not of the whole jar, so the outer loop
                // then moves on to the next entry.
                while ((read = zip.read(buffer)) > 0) {
                    fos.write(buffer, 0, read);
                }
            }
        }
    }

    /**
     * Reads the stream to its end into a single array; it is used for the manifest text.
     */
    static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
