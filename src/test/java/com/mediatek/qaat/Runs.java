package com.mediatek.qaat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs a program of the tool in its own JVM in a working directory, as a user
 * would, and reads and writes the files around it.
 */
public final class Runs {
    public static String run(File workDir, String mainClass, String... args) throws Exception {
        return run(workDir, null, mainClass, args);
    }

    /** The same with environment variables added (a value starting with ":" is appended). */
    public static String run(File workDir, Map<String, String> env, String mainClass, String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = mainClass;
        System.arraycopy(args, 0, cmd, 4, args.length);
        return exec(workDir, env, cmd);
    }

    public static String exec(File workDir, Map<String, String> env, String... cmd) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true);
        if (env != null) {
            for (Map.Entry<String, String> e : env.entrySet()) {
                String old = pb.environment().get(e.getKey());
                pb.environment().put(e.getKey(), e.getValue().startsWith(":") ? old + e.getValue() : e.getValue());
            }
        }
        Process p = pb.start();
        InputStream in = p.getInputStream();
        byte[] out = readAll(in);
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new IllegalStateException("timed out: " + String.join(" ", cmd));
        }
        return new String(out, StandardCharsets.UTF_8);
    }

    /** Starts a stand-in under stubs/ (java <args>) and waits for its first line. */
    public static Process startStub(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream())).readLine();
        return p;
    }

    public static int freePort() throws IOException {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    public static String main(File workDir, String... args) throws Exception {
        return run(workDir, "com.mediatek.qaat.Main", args);
    }

    public static File write(File file, String... lines) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), String.join("\n", lines).concat("\n").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Copies a folder of test logs from src/test/resources into dir. */
    public static File copyLogs(String name, File dir) throws IOException {
        dir.mkdirs();
        for (File f : new File("src/test/resources", name).listFiles()) {
            if (f.isDirectory()) {
                copyLogs(name + "/" + f.getName(), new File(dir, f.getName()));
            } else {
                Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
            }
        }
        return dir;
    }

    /** The block of the issue titled title in a text report. */
    public static String block(String report, String title) {
        int start = report.indexOf("*" + title + "*");
        if (start < 0) {
            throw new AssertionError("no block " + title + " in\n" + report);
        }
        int end = report.indexOf("\r\n*****", start + title.length() + 1);
        return report.substring(start, end < 0 ? report.length() : end);
    }

    /** The config shipped in the jar. */
    public static final File SHIPPED_CONFIG = new File("src/main/resources/com/mediatek/qaat/config/QAAT_CONFIG.xml");

    /** Waits up to 20 s for a file that a program started in the background writes. */
    public static File waitFor(File file) throws InterruptedException {
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(200);
        }
        Thread.sleep(500);
        return file;
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
