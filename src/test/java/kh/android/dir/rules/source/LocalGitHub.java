package kh.android.dir.rules.source;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.github.GitHubService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * GitHub for tests, on 127.0.0.1: serves the API calls the app makes and raw files from trees kept
 * in memory ("user/repo/tree" -> path -> text); a tree's commit id is the SHA-1 of its files.
 */
public final class LocalGitHub implements AutoCloseable {
    public final Map<String, Map<String, String>> trees = new TreeMap<>();
    private final HttpServer server;

    public LocalGitHub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        GitHubService.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        RuleSource.rawBaseUrl = GitHubService.baseUrl + "raw/";
    }

    /** A tree with a manifest titled after the repo and the given rule files. */
    public Map<String, String> tree(String user, String repo, String tree, String... pathsAndTexts) {
        Map<String, String> files = new TreeMap<>();
        files.put("manifest.json", "{\"title\":{\"text\":\"" + repo + "\"},\"author\":\"" + user + "\"}");
        for (int i = 0; i < pathsAndTexts.length; i += 2) files.put(pathsAndTexts[i], pathsAndTexts[i + 1]);
        trees.put(user + "/" + repo + "/" + tree, files);
        return files;
    }

    public static String rule(String title, String dir, int mode) {
        return "{\"title\":{\"text\":\"" + title + "\"},\"dir\":\"" + dir + "\",\"pkg\":[\"com.app\"],\"mode\":" + mode + "}";
    }

    public String sha(String key) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        for (Map.Entry<String, String> file : trees.get(key).entrySet()) {
            digest.update((file.getKey() + "\0" + file.getValue() + "\0").getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private byte[] zip(String key) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String top = key.substring(0, key.lastIndexOf('/')).replace('/', '-') + "-" + sha(key).substring(0, 7) + "/";
            for (Map.Entry<String, String> file : trees.get(key).entrySet()) {
                zip.putNextEntry(new ZipEntry(top + file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] p = exchange.getRequestURI().getPath().substring(1).split("/", 5);
        String query = exchange.getRequestURI().getQuery();
        String ref = query == null ? null : query.substring(query.indexOf('=') + 1);
        byte[] body = null;
        try {
            if (p[0].equals("raw") && p.length == 5) {
                Map<String, String> files = trees.get(p[1] + "/" + p[2] + "/" + p[3]);
                body = files == null || !files.containsKey(p[4]) ? null : files.get(p[4]).getBytes(StandardCharsets.UTF_8);
            } else if (p[0].equals("users") && trees.keySet().stream().anyMatch(k -> k.startsWith(p[1] + "/"))) {
                body = "{}".getBytes();
            } else if (p[0].equals("repos") && p.length >= 3) {
                String repo = p[1] + "/" + p[2];
                String key = repo + "/" + (p.length == 5 && !p[3].equals("contents") ? p[4] : ref);
                Map<String, String> files = trees.get(key);
                if (p.length == 3) {
                    body = trees.keySet().stream().anyMatch(k -> k.startsWith(repo + "/")) ? "{}".getBytes() : null;
                } else if (files == null) {
                    body = null;
                } else if (p[3].equals("branches")) {
                    body = "{}".getBytes();
                } else if (p[3].equals("contents") && files.containsKey(p[4])) {
                    body = ("{\"type\":\"file\",\"content\":\"" + Base64.getMimeEncoder().encodeToString(
                            files.get(p[4]).getBytes(StandardCharsets.UTF_8)).replace("\r\n", "\\n") + "\"}").getBytes();
                } else if (p[3].equals("commits")) {
                    body = ("[{\"sha\":\"" + sha(key) + "\"}]").getBytes();
                } else if (p[3].equals("zipball")) {
                    body = zip(key);
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        exchange.close();
    }

    /** Runs the main looper until done holds (work on other threads posts back to it). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
