/*
 * Supplies the formatted total-size label for a ScannedRule, keyed by the rule object in an
 * LruCache. load hands back a cached label through a post to the main looper. Otherwise it formats
 * the size in an AsyncTask, whose background step stores the label before onPostExecute passes it
 * to the callback, so later loads for the same rule hit the cache.
 */
package kh.android.dir.clean;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import kh.android.dir.rules.ScannedRule;
import kh.android.dir.util.FileSizeFormatter;

class LabelCache {
    private LruCache<ScannedRule, String> cache;

    LabelCache() {
        final int maxMemory = (int) Runtime.getRuntime().maxMemory() / 5;
        cache = new LruCache<>(maxMemory);
    }

    private void putCache(ScannedRule path, String news) {
        // Only the first label stored for a rule is kept; a later value for the same key is
        // dropped.
        if (getCache(path) == null) {
            cache.put(path, news);
        }
    }

    private String getCache(ScannedRule path) {
        return cache.get(path);
    }

    final void load(final ScannedRule path, final LabelCallback callback) {
        final String news = getCache(path);
        if (news == null) {
            new LoadTask(callback).execute(path);
        } else {
            // Even a cached hit is delivered by a posted message, so the callback never runs
            // inside the load call itself.
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(news));
        }
    }

    @FunctionalInterface
    interface LabelCallback {
        void onResult(String news);
    }

    // Formats the total size off the main thread and caches the result
    private class LoadTask extends AsyncTask<ScannedRule, Void, String> {
        private final LabelCallback callback;

        LoadTask(LabelCallback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(ScannedRule... paths) {
            final ScannedRule path = paths[0];
            final String news = FileSizeFormatter.format(path.getTotalSize());
            putCache(path, news);
            return news;
        }

        @Override
        protected void onPostExecute(String news) {
            if (news != null)
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(news));
        }
    }
}
