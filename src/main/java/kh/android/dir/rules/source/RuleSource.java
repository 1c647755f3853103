package kh.android.dir.rules.source;

import android.util.Base64;

import com.github.GitHubService;
import com.github.branches.Commit;
import com.github.contents.Contents;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import kh.android.dir.database.DirDatabase;
import moe.ixvilio.dir.api.Result;
import retrofit2.Response;

/**
 * The store of rule sources: the sources table of the rules database.
 */
public class RuleSource {

    /**
     * Where a repository's files are read from: the tree's raw files, e.g. "/manifest.json".
     */
    public static String rawBaseUrl = "https://raw.githubusercontent.com/";

    public static List<Source> getAll() {
        return DirDatabase.getInstance().getSourceDao().getAllSources();
    }

    public static Source findById(long id) {
        List<Source> sources = DirDatabase.getInstance().getSourceDao().getSourceById(id);
        // Null when no row has this id.
        return sources.isEmpty() ? null : sources.get(0);
    }

    /**
     * A source that is stored already is updated in place: replacing its row would delete its
     * rules through the foreign key.
     */
    public static void save(Source... sources) {
        for (Source source : sources) {
            // The id lookup decides between insert and update, because a replaced row would lose
            // its rules.
            if (findById(source.get_id()) == null) {
                DirDatabase.getInstance().getSourceDao().insert(source);
            } else {
                DirDatabase.getInstance().getSourceDao().update(source);
            }
        }
    }

    public static String buildUrl(RepoInfo info, String path) {
        // The path must start with "/", since nothing is added before it: user a, repo b, tree
        // main and path /x give rawBaseUrl + "a/b/main/x".
        return rawBaseUrl + info.userName + "/" + info.repo + "/" + info.tree + path;
    }

    /**
     * Reads the manifest of a tree, after checking (when verify is set) that its user, repo and
     * tree exist. Codes: 0 ok, 1 no such user, 2 no such repo, 3 no such tree, 4 no manifest,
     * 5 an invalid manifest, 11 any other failure with its message as the toast. A network
     * failure is tried again up to retries times.
     */
    public static Result<Source> fetchSource(RepoInfo info, boolean verify, int retries) {
        GitHubService github = new GitHubService();
        try {
            if (verify) {
                // The user, repo and tree are checked in that order, so the first missing level
                // sets the code.
                Response<?> user = github.getUser(info.userName).execute();
                if (!user.isSuccessful()) return failure(user, 1);
                Response<?> repo = github.getRepo(info.userName, info.repo).execute();
                if (!repo.isSuccessful()) return failure(repo, 2);
                Response<?> tree = github.getBranch(info.userName, info.repo, info.tree).execute();
                if (!tree.isSuccessful()) return failure(tree, 3);
            }
            Response<Contents> manifest = github.getContents(info.userName, info.repo, "manifest.json", info.tree).execute();
            if (!manifest.isSuccessful()) return failure(manifest, 4);
            // A successful answer with no content still counts as no manifest.
            if (manifest.body() == null || manifest.body().getContent() == null) return new Result<>(4, null, null);
            // The contents come back base64-encoded; a decode failure throws
            // IllegalArgumentException, which gives code 5.
            Source source = parseSource(new String(Base64.decode(manifest.body().getContent(), Base64.DEFAULT),
                    StandardCharsets.UTF_8), info);
            // A manifest without a title counts as invalid.
            return source == null || source.getTitle() == null ? new Result<>(5, null, null) : new Result<>(0, null, source);
        } catch (JsonParseException | IllegalArgumentException e) {
            return new Result<>(5, null, null);
        } catch (IOException e) {
            // Each retry is one more full attempt: retries 2 allows up to 3 tries, and 0 or less
            // allows only one.
            return retries > 0 ? fetchSource(info, verify, retries - 1) : new Result<>(11, e.toString(), null);
        }
    }

    /** A 404 gives the code of what was looked for; any other failed answer gives 11. */
    private static Result<Source> failure(Response<?> response, int notFoundCode) {
        return response.code() == 404 ? new Result<>(notFoundCode, null, null)
                : new Result<>(11, "HTTP " + response.code() + " " + response.message(), null);
    }

    /** True when the source already holds the latest commit, so there is nothing to download. */
    public static boolean isUpToDate(Commit latest, String stableCommit) {
        // A null stableCommit never matches, so a source that was never synced is never up to
        // date.
        return latest.getSha().equals(stableCommit);
    }

    /** A source from its manifest JSON ("title", "summary", "author"), for the given repository. */
    public static Source parseSource(String json, RepoInfo info) throws JsonParseException {
        Source source = new Gson().fromJson(json, Source.class);
        // Gson returns null for empty input, which fetchSource reports as code 5.
        if (source != null) {
            source.setInfo(info);
        }
        return source;
    }
}
