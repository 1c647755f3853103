// Deletes the files a scan found for rules, off the main thread, and adds what it freed to the all-time cleaned total.
package kh.android.dir.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kh.android.dir.rules.LocalFile;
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
                    if (file.getStatus() != LocalFile.FileStatus.PENDING_CLEAN) {
                        continue;
                    }
                    File f = new File(file.getRoot(), file.getPath());
                    StringUtils.FileSizer.delete(f);
                    if (f.exists()) {
                        failed.add(f);
                    } else {
                        freed += file.getSize();
                    }
                }
            }
            Prefs.addCleanedSize(freed);
            if (!failed.isEmpty()) {
                emitter.onError(new IOException("Cannot delete " + failed));
                return;
            }
            emitter.onNext(freed);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
