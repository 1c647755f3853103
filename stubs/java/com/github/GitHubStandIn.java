package com.github;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kh.android.dir.rules.source.RuleSource;

/**
 * Stand-in for GitHub (which can't be reached here), on 127.0.0.1: serves the API calls the app
 * makes (user, repo, branch, contents, commits, zipball) and raw files from repositories kept as
 * plain folders, root/user/repo/tree/...; a tree's commit id is the SHA-1 of its files. Starting it
 * points GitHubService.baseUrl and RuleSource.rawBaseUrl at it.
 */
public final class GitHubStandIn implements AutoCloseable {
    private final File root;
    private final HttpServer server;

    public GitHubStandIn(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        GitHubService.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        RuleSource.rawBaseUrl = GitHubService.baseUrl + "raw/";
    }

    /** Serves the folders under args[0] on port args[1] until stopped. */
    public static void main(String[] args) throws IOException {
        new GitHubStandIn(new File(args[0]), Integer.parseInt(args[1]));
    }

    /** The files of "user/repo/tree" by path, or null when there is no such tree. */
    private Map<String, byte[]> files(String key) throws IOException {
        File tree = new File(root, key);
        if (!tree.isDirectory()) return null;
        Map<String, byte[]> files = new TreeMap<>();
        collect(tree, "", files);
        return files;
    }

    private static void collect(File dir, String prefix, Map<String, byte[]> files) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) collect(child, prefix + child.getName() + "/", files);
            else files.put(prefix + child.getName(), Files.readAllBytes(child.toPath()));
        }
    }

    /**
     * Unlike GitHub, where a commit id is the hash of a git commit object, this hashes each file's
     * path, a NUL byte and its contents in path order, so the same files always give the same id.
     */
    public String sha(String key) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        for (Map.Entry<String, byte[]> file : files(key).entrySet()) {
            digest.update((file.getKey() + "\0").getBytes("UTF-8"));
            digest.update(file.getValue());
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private byte[] zip(String key) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String top = key.substring(0, key.lastIndexOf('/')).replace('/', '-') + "-" + sha(key).substring(0, 7) + "/";
            for (Map.Entry<String, byte[]> file : files(key).entrySet()) {
                zip.putNextEntry(new ZipEntry(top + file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private boolean exists(String path) {
        return new File(root, path).isDirectory();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] p = exchange.getRequestURI().getPath().substring(1).split("/", 5);
        String query = exchange.getRequestURI().getQuery();
        String ref = query == null ? null : query.substring(query.indexOf('=') + 1);
        byte[] body = null;
        try {
            if (p[0].equals("raw") && p.length == 5) {
                Map<String, byte[]> files = files(p[1] + "/" + p[2] + "/" + p[3]);
                body = files == null ? null : files.get(p[4]);
            } else if (p[0].equals("users") && p.length == 2 && exists(p[1])) {
                body = "{}".getBytes();
            } else if (p[0].equals("repos") && p.length >= 3) {
                String repo = p[1] + "/" + p[2];
                String key = repo + "/" + (p.length == 5 && !p[3].equals("contents") ? p[4] : ref);
                Map<String, byte[]> files = p.length == 3 ? null : files(key);
                if (p.length == 3) {
                    body = exists(repo) ? "{}".getBytes() : null;
                } else if (files == null) {
                    body = null;
                } else if (p[3].equals("branches")) {
                    body = "{}".getBytes();
                } else if (p[3].equals("contents") && files.containsKey(p[4])) {
                    // GitHub's contents API wraps its base64 with newlines; this encodes it on one
                    // line.
                    body = ("{\"type\":\"file\",\"content\":\"" + Base64.getEncoder().encodeToString(files.get(p[4])) + "\"}").getBytes();
                } else if (p[3].equals("commits")) {
                    body = ("[{\"sha\":\"" + sha(key) + "\"}]").getBytes();
                } else if (p[3].equals("zipball")) {
                    body = zip(key);
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        // A miss gets 404 with no body, whereas GitHub answers with a JSON message.
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
