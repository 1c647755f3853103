/*
 * Gathers the static operations on rules: saving and updating them through the database's rule
 * DAO, looking them up by directory, deleting a rule's directory under the SD root, and undoing a
 * replace by deleting the files it recorded. Changes to a rule's files or flags are written back
 * with updateRules. saveRuleAsync runs that write on an IO thread and reports the result on the
 * main thread.
 */
package kh.android.dir.rules;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.taotao.cleaner.R;

import com.annimon.stream.Stream;
import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kh.android.dir.Dir;
import kh.android.dir.database.DirDatabase;
import kh.android.dir.util.FileUtils;

public class RuleManager {

    private static Logger logger = XLog.tag("RuleManager").build();

    public static void saveRules(Rule... rules) {
        DirDatabase.getInstance()
                .getRuleDao().saveRules(rules);
    }

    public static void updateRules(Rule... rules) {
        DirDatabase.getInstance()
                .getRuleDao().updateRules(rules);
    }


    /**
     * Deletes the rule's normalized path under the SD root; a rule path of "/Foo" targets the SD
     * root plus "/Foo".
     */
    public static void deleteRuleFiles(Rule rule) throws FileUtils.FileOperationException {
        File f = new File(Dir.getSdPath(), rule.getDirPath());
        deleteFile(f);
    }

    /**
     * Each file is tried on its own, so one failure does not stop the rest. With three files where
     * one fails, two are removed from the rule, the rule is saved still holding one, and then the
     * exception is thrown.
     */
    public static void undoReplace(final Rule rule) throws FileUtils.FileOperationException {
        final List<PersistentLocalFile> deleted = new ArrayList<>(rule.getFiles().size());
        Stream.of(rule.getFiles())
                .forEach(f -> {
                    final File removed = new File(f.getRoot(), f.getPath());
                    try {
                        RuleManager.deleteFile(removed);
                        deleted.add(f);
                    } catch (FileUtils.FileOperationException e) {
                        logger.e("Cannot undo replace for " + f.toString(), e);
                    }
                });

        // Counted before removeFiles shrinks the list, so it equals the number of files that were
        // tried.
        int total = rule.getFiles().size();
        rule.removeFiles(deleted.toArray(new PersistentLocalFile[0]));
        RuleManager.updateRules(rule);
        if (deleted.size() != total) {
            throw new FileUtils.FileOperationException(-2, "One or more files cannot be deleted. Check logs fore more details.", "");
        }
    }

    // Falls back to FileUtils when a plain delete fails.
    private static void deleteFile(File f) throws FileUtils.FileOperationException {
        // When a plain delete fails, FileUtils.deleteFiles runs on the file and the delete is
        // tried again; a second failure throws with code -2.
        if (!f.delete()) {
            FileUtils.deleteFiles(false, f);
            if (!f.delete()) {
                throw new FileUtils.FileOperationException(-2, "Operation not working", "");
            }
        }
    }


    public static void clearReplaced(Rule rule) {
        // Skips the database write when the flag is already clear.
        if (!rule.isReplaced()) return;
        rule.setReplaced(false);

        updateRules(rule);
    }

    public static LiveData<Rule> getRuleLiveData(String dir) {
        return DirDatabase.getInstance().getRuleDao().observeRuleByDir(dir);
    }

    /**
     * Writes with updateRules on an IO thread and passes true to onSuccess on the main thread;
     * errors are only logged. The caller keeps the Disposable in order to cancel the write.
     */
    public static Disposable saveRuleAsync(final Rule rule, Consumer<Boolean> onSuccess) {
        return Observable.<Boolean>create(e -> {
            updateRules(rule);
            e.onNext(true);
            e.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, e -> logger.e("Save rule async", e));

    }

    /**
     * Passes dir to the DAO as the package pattern.
     */
    public static List<Rule> loadRules(String dir) {
        return DirDatabase.getInstance().getRuleDao().getRulesByPackagePattern(dir);
    }

    public static String getModeName(int mode, Context ctx) {
        switch (mode) {
            case 0:
                return ctx.getString(R.string.mode_none);
            case 1:
                return ctx.getString(R.string.mode_cache);
            case 2:
                return ctx.getString(R.string.mode_log);
            case 3:
                return ctx.getString(R.string.mode_ad);
            case 4:
                return ctx.getString(R.string.mode_uninstall);
            case 5:
                return ctx.getString(R.string.mode_user_data);
            case 6:
                return ctx.getString(R.string.mode_custom);
            // Mode 7 has no name, and values outside 0 to 7 show as no mode.
            case 7:
                return "";
            default:
                return ctx.getString(R.string.mode_none);
        }

    }

}
