package kh.android.dir.rules.source;

import java.util.List;

import kh.android.dir.database.DirDatabase;

/**
 * The store of rule sources: the sources table of the rules database.
 */
public class RuleSource {

    /**
     * Where a repository's files are read from: the tree's raw files, e.g. "/manifest.json".
     */
    static String rawBaseUrl = "https://raw.githubusercontent.com/";

    public static List<Source> getAll() {
        return DirDatabase.getInstance().getSourceDao().getAllSources();
    }

    public static Source findById(long id) {
        List<Source> sources = DirDatabase.getInstance().getSourceDao().getSourceById(id);
        return sources.isEmpty() ? null : sources.get(0);
    }

    /**
     * A source that is stored already is updated in place: replacing its row would delete its
     * rules through the foreign key.
     */
    public static void save(Source... sources) {
        for (Source source : sources) {
            if (findById(source.get_id()) == null) {
                DirDatabase.getInstance().getSourceDao().insert(source);
            } else {
                DirDatabase.getInstance().getSourceDao().update(source);
            }
        }
    }

    public static String buildUrl(RepoInfo info, String path) {
        return rawBaseUrl + info.userName + "/" + info.repo + "/" + info.tree + path;
    }
}
