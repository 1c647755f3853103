// Deletes the files a scan found for rules, off the main thread, puts placeholders where prevention asks for them, and adds what it freed to the all-time cleaned total.
package kh.android.dir.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kh.android.dir.rules.LocalFile;
import kh.android.dir.rules.Rule;
import kh.android.dir.rules.RuleManager;
import kh.android.dir.rules.ScannedRule;

public final class CleanHelper {

    /**
     * Emits the bytes freed once the pending files of the rules are deleted. Files that stay
     * behind end it with an error, after what was freed has been counted.
     */
    public static Observable<Long> clean(List<ScannedRule> rules) {
        return Observable.<Long>create(emitter -> {
            long freed = 0;
            List<File> failed = new ArrayList<>();
            for (ScannedRule rule : rules) {
                for (LocalFile file : rule.getLocalFiles()) {
                    // Only files the scan marked PENDING_CLEAN are touched.
                    if (file.getStatus() != LocalFile.FileStatus.PENDING_CLEAN) {
                        continue;
                    }
                    File f = new File(file.getRoot(), file.getPath());
                    StringUtils.RuleFiles.delete(f);
                    // The delete counts as a success only if the file is gone afterwards.
                    if (f.exists()) {
                        failed.add(f);
                    } else {
                        // The size recorded by the scan is counted as freed even if the
                        // placeholder step fails afterwards.
                        freed += file.getSize();
                        if (!replace(rule.getRule(), file, f)) {
                            failed.add(f);
                        }
                    }
                }
            }
            // The total is added before any error is sent, so a partial clean still counts.
            Prefs.addCleanedSize(freed);
            if (!failed.isEmpty()) {
                emitter.onError(new IOException("Cannot delete " + failed));
                return;
            }
            emitter.onNext(freed);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Puts the empty placeholder where a folder rule's folder was, when prevention is on and the
     * rule's replace box is ticked; where the rule needs root, only with root replace on, and made
     * immutable. The placeholder is recorded on the rule. False when it can't be made or protected.
     */
    private static boolean replace(Rule rule, LocalFile file, File f) {
        // True means nothing was needed: no placeholder is made for file rules, for unticked
        // rules, or for root rules while root replace is off.
        if (!Prefs.isPreventEnable() || rule.isFile() || rule.isNotReplace()
                || (rule.isRootRequired() && !Prefs.isRootReplaceEnable())) {
            return true;
        }
        try {
            // createNewFile returns false when something already exists at the path.
            if (!f.createNewFile()) {
                return false;
            }
            if (rule.isRootRequired()) {
                // The immutable attribute needs the root shell.
                FileUtils.setImmutable(true, new File[]{f});
            }
        } catch (IOException | FileUtils.FileOperationException e) {
            return false;
        }
        // Recording the placeholder is what makes the rule appear in the replaced list.
        rule.addFiles(file.toPersistentFile());
        rule.setReplaced(true);
        RuleManager.updateRules(rule);
        return true;
    }
}
