/*
 * Build step: puts every AAR's classes on the class path (target/classes) and makes the R classes
 * and the resource APK with Debian's aapt, then tells Robolectric where the manifest and resources are.
 * Args: target dir, project dir, framework-res.apk.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

public class Aars {
    public static void main(String[] a) throws Exception {
        Path target = Paths.get(a[0]), base = Paths.get(a[1]);
        Path classes = target.resolve("classes"), resDir = target.resolve("aar-res"), rDir = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_"), stamp = target.resolve("aars.stamp");
        Files.createDirectories(classes);
        List<Path> aars = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(target.resolve("aars"), "*.aar")) { ds.forEach(aars::add); }
        Collections.sort(aars);
        long newest = 0;
        for (Path p : aars) newest = Math.max(newest, Files.getLastModifiedTime(p).toMillis());
        for (Path p : List.of(base.resolve("src/main/AndroidManifest.xml"), base.resolve("src/main/res"), base.resolve("src/main/assets")))
            if (Files.exists(p)) try (var w = Files.walk(p)) { for (Path f : (Iterable<Path>) w::iterator) newest = Math.max(newest, Files.getLastModifiedTime(f).toMillis()); }
        if (Files.exists(stamp) && Files.exists(apk) && Files.getLastModifiedTime(stamp).toMillis() >= newest) return;

        List<String> packages = new ArrayList<>();
        List<String> resArgs = new ArrayList<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replace(".aar", "");
            Path res = resDir.resolve(name);
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) unjar(z.getInputStream(e), classes);
                    else if (n.equals("AndroidManifest.xml")) {
                        String m = new String(z.getInputStream(e).readAllBytes(), "UTF-8");
                        var mt = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                        if (mt.find()) packages.add(mt.group(1));
                    } else if (n.startsWith("res/") && !e.isDirectory()) {
                        Path out = res.resolve(n);
                        Files.createDirectories(out.getParent());
                        byte[] b = z.getInputStream(e).readAllBytes();
                        if (n.endsWith(".xml")) {
                            // aapt 1 reads neither aapt2's <id name=…/> nor android:lStar.
                            String s = new String(b, "UTF-8").replaceAll("<id name=", "<item type=\"id\" name=");
                            StringBuilder sb = new StringBuilder();
                            for (String line : s.split("\n", -1)) if (!line.contains("android:lStar")) sb.append(line).append('\n');
                            b = sb.toString().getBytes("UTF-8");
                        }
                        Files.write(out, b);
                    }
                }
            }
            if (Files.isDirectory(res.resolve("res"))) resArgs.add(res.resolve("res").toString());
        }
        Files.createDirectories(rDir);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
            "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", a[2], "-J", rDir.toString(), "-F", apk.toString(),
            "-S", base.resolve("src/main/res").toString()));
        for (String r : resArgs) { cmd.add("-S"); cmd.add(r); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        cmd.add("--extra-packages"); cmd.add(String.join(":", new LinkedHashSet<>(packages)));
        Process pr = new ProcessBuilder(cmd).inheritIO().start();
        if (pr.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // The app keeps its own R.java (src/main/java), whose ids public.xml pins.
        Files.deleteIfExists(rDir.resolve("com/calnovio/laa3eeb/R.java"));
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
            + "android_resource_apk=" + apk.toAbsolutePath() + "\n" + "android_custom_package=com.calnovio.laa3eeb\n");
        Files.writeString(stamp, "");
    }

    static void unjar(InputStream in, Path dest) throws IOException {
        try (ZipInputStream z = new ZipInputStream(in)) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
