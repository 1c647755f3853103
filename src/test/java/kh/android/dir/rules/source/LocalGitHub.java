package kh.android.dir.rules.source;

import static kh.android.dir.database.RulesDatabase.await;



import com.github.GitHubStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The GitHub stand-in over repositories in a temporary folder, and the test's ways to write them.
 */
public final class LocalGitHub implements AutoCloseable {
    private final File root;
    private final GitHubStandIn server;

    public LocalGitHub() throws IOException {
        root = Files.createTempDirectory("github").toFile();
        server = new GitHubStandIn(root, 0);
    }

    /** A tree with a manifest titled after the repo and the given rule files. */
    public void tree(String user, String repo, String tree, String... pathsAndTexts) throws IOException {
        // The key is "user/repo/tree" and is also the folder path under root that holds the tree's
        // files.
        String key = user + "/" + repo + "/" + tree;
        write(key, "manifest.json", "{\"title\":{\"text\":\"" + repo + "\"},\"author\":\"" + user + "\"}");
        // Paths and texts alternate. An odd count throws ArrayIndexOutOfBoundsException on the
        // last path.
        for (int i = 0; i < pathsAndTexts.length; i += 2) write(key, pathsAndTexts[i], pathsAndTexts[i + 1]);
    }

    /** Writes one file of "user/repo/tree"; null text deletes it. */
    public void write(String key, String path, String text) throws IOException {
        File file = new File(root, key + "/" + path);
        // Parent folders are created even when the call only deletes.
        file.getParentFile().mkdirs();
        if (text == null) file.delete();
        else Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Removes a tree that holds only its manifest. */
    public void remove(String key) {
        // File.delete removes a folder only when it is empty, and it returns false rather than
        // throwing. That is why only a manifest-only tree goes away here.
        new File(root, key + "/manifest.json").delete();
        new File(root, key).delete();
    }

    public static String rule(String title, String dir, int mode) {
        // Title and dir go into the JSON as they are, so they must not contain quotes or
        // backslashes.
        return "{\"title\":{\"text\":\"" + title + "\"},\"dir\":\"" + dir + "\",\"pkg\":[\"com.app\"],\"mode\":" + mode + "}";
    }

    public String sha(String key) throws Exception {
        return server.sha(key);
    }


    @Override
    public void close() {
        server.close();
    }
}
