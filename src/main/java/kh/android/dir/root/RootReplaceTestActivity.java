/*
 * Screen that runs a step-by-step test on a file in the app's external files directory, using
 * FileUtils and a RootShell, and prints each step. runTest builds a Flowable that runs on an io
 * thread. It logs device facts, removes any leftover file, creates a new one, adds the attribute
 * with FileUtils.setImmutableWithShell, checks that a plain File.delete now fails, and removes the
 * attribute again. Each emitted line is appended to a scrolling TextView on the main thread, and
 * the run ends with a green pass line or the error message in red. doFinally then tries to delete
 * the test file and restore the buttons. cancelTest, onDestroy and each new run dispose any
 * current run.
 */
package kh.android.dir.root;

import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taotao.cleaner.R;

import com.elvishew.xlog.XLog;

import ext2attr.shell.RootShell;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.File;
import java.io.IOException;

import kh.android.dir.binding.ActionBarBinding;
import kh.android.dir.theme.ThemeActivity;
import kh.android.dir.theme.ThemeColors;
import kh.android.dir.util.FileUtils;
import kh.android.dir.util.Prefs;

import org.reactivestreams.Subscription;

public class RootReplaceTestActivity extends ThemeActivity {
    private Disposable disposable;
    Button startButton;
    Button cancelButton;
    TextView outputView;
    private String testFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path is fixed, so every run reuses the same test.file in getExternalFilesDir(null).
        testFilePath = getExternalFilesDir(null).getAbsolutePath() + "/test.file";

        ActionBarBinding binding = androidx.databinding.DataBindingUtil.setContentView(this, R.layout.activity_root_replace_test);
        binding.setPalette(ThemeColors.getInstance());

        outputView = findViewById(android.R.id.text1);
        startButton = findViewById(R.id.action_start);
        cancelButton = findViewById(R.id.action_cancel);

        LinearLayout layoutActions = (LinearLayout) findViewById(R.id.layout_actions);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runTest();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTest();
            }
        });
        // Nothing runs yet, so only Start is usable; doOnSubscribe and doFinally switch the two
        // buttons later.
        cancelButton.setEnabled(false);

        // Lets the output TextView scroll as lines are appended.
        outputView.setMovementMethod(new ScrollingMovementMethod());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Disposes any running test so its emitter is cancelled before the activity goes away.
        cancelTest();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts like Back; the item still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing when there is no run or the run is already disposed, so it can be called any
     * number of times.
     */
    public void cancelTest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void runTest() {
        // Any earlier run is disposed first, which also fires its doFinally clean-up.
        cancelTest();

        final File file = new File(testFilePath);

        // The emitter body runs on an io thread. Each step reports its result as a line, and each
        // failure calls onError and then returns, so no later step runs.
        Flowable<String> observable = Flowable.create((FlowableEmitter<String> emitter) -> {
            emitter.onNext("==========");
            emitter.onNext("DEVICE: " + Build.DEVICE);
            emitter.onNext("FINGERPRINT: " + Build.FINGERPRINT);
            emitter.onNext("SDK_INT: " + Build.VERSION.SDK_INT);
            emitter.onNext("RELEASE: " + Build.VERSION.RELEASE);
            emitter.onNext("DISPLAY: " + Build.DISPLAY);
            emitter.onNext("PRODUCT: " + Build.PRODUCT);
            emitter.onNext("SU: " + Prefs.getSuVersion());
            emitter.onNext("==========");
            SystemClock.sleep(100);
            emitter.onNext("> Init");
            SystemClock.sleep(100);
            emitter.onNext("new File() -> " + file);
            boolean exist = file.exists();
            emitter.onNext("exits() -> " + exist);
            RootShell shell = new RootShell(RootReplaceTestActivity.this);
            // Without a connected shell no attribute can be read or changed, so the run ends here.
            if (!shell.connect()) {
                emitter.onError(new RootShell.ShellException("Unable to connect to shell"));
                return;
            }
            // The shell is closed when the run ends or is cancelled.
            emitter.setCancellable(shell::close);
            // A leftover file is deleted first. If the plain delete fails, the attribute is
            // removed with FileUtils.setImmutable and the delete is tried again; a second failure
            // stops the run.
            if (exist) {
                emitter.onNext("Current state: " +
                        FileUtils.getAttributeState(shell, file));
                boolean delete = file.delete();
                emitter.onNext("delete() -> " + delete);
                if (!delete) {
                    emitter.onNext("Unable delete using non-root api, try use chattr at first.");

                    try {
                        FileUtils.setImmutable(false, new File[]{file});
                    } catch (FileUtils.FileOperationException e) {
                        emitter.onError(new RootOperationException("remove", e.getMessage()));
                        return;
                    }

                    delete = file.delete();
                    emitter.onNext("delete() -> " + delete);
                    if (!delete) {
                        emitter.onError(new IOException("Unable to delete exits test file"));
                        return;
                    }
                }
            }

            try {
                emitter.onNext("creating file");
                boolean create = file.createNewFile();
                emitter.onNext("createNewFile() -> " + create);
                // createNewFile returns false when the file already exists or cannot be made, and
                // either way the run stops.
                if (!create) {
                    emitter.onError(new IOException("Unable to create test file"));
                    return;
                }

                int currentState;
                // Any Throwable from reading the attribute ends the run through onError instead of
                // escaping the emitter.
                try {
                    currentState = FileUtils.getAttributeState(shell, file);
                } catch (Throwable e) {
                    emitter.onError(e);
                    return;
                }

                emitter.onNext("Current state: " + currentState);

                emitter.onNext("==========");
                emitter.onNext("> Add");

                try {
                    FileUtils.setImmutableWithShell(shell, true, new File[]{file});
                } catch (FileUtils.FileOperationException e) {
                    emitter.onError(new RootOperationException("add", e.getMessage()));
                    return;
                }

                emitter.onNext("Current state: " + FileUtils.getAttributeState(shell, file));

                // This is the main check. After the attribute is added, a non-root delete must
                // fail; if it succeeds the run fails.
                if (file.delete()) {
                    emitter.onError(new IOException("After add, still can delete file using non-root api"));
                    return;
                } else {
                    emitter.onNext("OK, can not delete.");
                }

                emitter.onNext("==========");
                emitter.onNext("> Remove");

                try {
                    // Removes the attribute again so that the plain delete in doFinally can remove
                    // the file.
                    FileUtils.setImmutable(false, new File[]{file});
                } catch (FileUtils.FileOperationException e) {
                    emitter.onError(new RootOperationException("remove", e.getMessage()));
                    return;
                }

                emitter.onComplete();
            } catch (IOException e) {
                // An IOException from any step inside this try, such as createNewFile, ends the
                // run with onError.
                emitter.onError(e);
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((Consumer<Subscription>) subscription -> {
                    // As the run starts, the output is cleared, Start is disabled and Cancel is
                    // enabled.
                    outputView.setText("");
                    startButton.setEnabled(false);
                    cancelButton.setEnabled(true);
                })
                .doFinally(() -> {
                    // Deletes the test file. The buttons are restored unless the file is still
                    // there; then Start stays disabled.
                    appendOutput("==========", true);
                    appendOutput("> Clean Up", true);
                    boolean delete = file.delete();
                    appendOutput("delete() -> " + delete, true);
                    // A false delete with no file left means there was nothing to delete, and that
                    // counts as cleaned up. Only a file that is still present leaves Start
                    // disabled and Cancel enabled.
                    if (!delete && file.exists()) {
                        appendOutput("E> Unable to delete test file", true);
                        return;
                    }
                    startButton.setEnabled(true);
                    cancelButton.setEnabled(false);
                });

        DisposableSubscriber<String> observer = new DisposableSubscriber<String>() {
            @Override
            public void onNext(String o) {
                // observeOn delivers each line on the main thread, so it can be appended to the
                // TextView directly.
                appendOutput(o, true);
                // Request the next line
                request(1L);
            }

            @Override
            public void onComplete() {
                // A blank line and then the pass string in green mark success; doFinally's
                // clean-up lines are appended after it.
                appendOutput("", true);
                appendOutput(Html.fromHtml("<font color=\"green\">" + getString(R.string.pass) + "</font>"), true);
            }

            @Override
            public void onError(Throwable e) {
                // Logs the full throwable, then shows only its message in red after an E> prefix;
                // for RootOperationException that message is the joined Can't form.
                XLog.tag("RootReplaceTest")
                        .build()
                        .e("Err", e);

                appendOutput(Html.fromHtml("<font color=\"red\">E>" + e.getMessage() + "</font>"), true);
            }
        };
        observable.subscribe(observer);
        // The subscriber itself is the handle that cancelTest disposes.
        disposable = observer;
    }

    /**
     * Appends to the TextView and adds a newline when asked; every call in this class passes true.
     */
    private void appendOutput(CharSequence text, boolean newLine) {
        outputView.append(text);
        if (newLine) {
            outputView.append("\n");
        }
    }

    /**
     * getMessage joins "Can't ", the operation field, ": " and the detail message.
     */
    private static class RootOperationException extends Exception {
        private final String operation;

        public RootOperationException(String operation, String detailMessage) {
            super(detailMessage);
            this.operation = operation;
        }

        @Override
        public String getMessage() {
            // For example, operation "add" with detail "denied" gives "Can't add: denied".
            return "Can't " + operation + ": " + super.getMessage();
        }
    }
}
