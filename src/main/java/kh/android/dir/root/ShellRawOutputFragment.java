/*
 * Dialog that runs the commands passed in its arguments, each in a new sh or su shell, and lists
 * each outcome in a RecyclerView. newInstance puts the commands and the root flag in a Bundle,
 * onCreate reads them back and creates the results list, and onCreateView builds the list over
 * that same list and calls runCommands. runCommands turns the commands into ShellResults one after
 * another on an io thread, and the main-thread subscriber appends each result and notifies the
 * adapter. Each row shows the command, plus either the first stdout line when the exit code is 0
 * or the error text otherwise.
 */
package kh.android.dir.root;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taotao.cleaner.R;

import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;

import ext2attr.shell.RootShell;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.ArrayList;
import java.util.List;

import kh.android.dir.dialog.FixedDialogTheme;

public class ShellRawOutputFragment extends FixedDialogTheme {
    private final Logger logger = XLog.tag("ShellRawOutputFragment").build();
    private Disposable disposable;
    /**
     * Keys are prefixed with the class name so they do not clash with other Bundle entries.
     */
    private static final String ARG_COMMAND_LIST = ShellRawOutputFragment.class.getName() + ".EXTRA_COMMAND_LIST";
    private static final String ARG_USE_ROOT = ShellRawOutputFragment.class.getName() + ".EXTRA_USE_ROOT";
    private ArrayList<String> commands;
    private boolean useRoot;
    private ShellOutputAdapter outputAdapter;

    /**
     * Shared with outputAdapter: the subscriber in runCommands adds to it, and the adapter reads
     * it by position.
     */
    private List<ShellResult> results;

    private void runCommands() {
        // A batch that is still running is disposed before a new one starts; onCreateView calls
        // this each time the view is built.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // Each command runs in its own shell; only the first line of each stream is kept
        Flowable<ShellResult> observable = Flowable.fromArray(commands.toArray(new String[0]))
                .map(cmd -> {
                    // useRoot chooses su, otherwise sh.
                    RootShell rootShell = new RootShell(useRoot ? "su" : "sh", "");
                    try {
                        logger.d("Connecting");
                        if (rootShell.connect()) {
                            logger.d("Connected");
                            logger.i("Executing '" + cmd + "'");
                            // Writing exit after the command makes the shell end once the command
                            // finishes, so the scanners reach end of input and waitFor can return.
                            rootShell.commandWriter.write((cmd + "\n").getBytes());
                            rootShell.commandWriter.write("exit\n".getBytes());
                            rootShell.commandWriter.flush();
                            // Only the first stdout line is kept; a command that prints no token
                            // gives null.
                            String out = rootShell.outputScanner.hasNext() ? rootShell.outputScanner.nextLine() : null;
                            // The rest of stdout is drained, so the shell never blocks on a full pipe.
                            while (rootShell.outputScanner.hasNextLine()) {
                                rootShell.outputScanner.nextLine();
                            }
                            // stderr is read only after stdout has reached its end, and only its
                            // first line, or null, is kept.
                            String errOut = rootShell.errorScanner.hasNext() ? rootShell.errorScanner.nextLine() : null;
                            logger.d("waitFor");
                            // waitFor returns the exit code stored as resultCode; onBindViewHolder
                            // treats 0 as success.
                            int ret = rootShell.process.waitFor();
                            logger.d("Return value=" + ret);
                            rootShell.close();
                            rootShell.process.destroy();
                            return new ShellResult(out, errOut, ret, cmd);
                        } else {
                            logger.e("Unable to open Shell");
                            // A failed connect becomes a result with code -1 and a fixed error
                            // text, so the row shows in the error style and the batch goes on.
                            return new ShellResult(null, "Unable to open shell", -1, cmd);
                        }
                    } catch (Throwable e) {
                        logger.e("Unknown exception: " + e);
                        e.printStackTrace();
                        if (rootShell.process != null) {
                            rootShell.process.destroy();
                        }
                        return new ShellResult(null, e.getMessage(), -1, cmd);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        DisposableSubscriber<ShellResult> observer = new DisposableSubscriber<ShellResult>() {
            @Override
            public void onNext(ShellResult result) {
                // Appending and then notifying on the main thread keeps the count and the inserted
                // position in step: after the first result the size is 1, so position 0 is
                // inserted.
                results.add(result);
                outputAdapter.notifyItemInserted(results.size() - 1);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        };
        observable.subscribe(observer);

        // Kept so onDestroy and the next runCommands can dispose it.
        disposable = observer;
    }

    @Override
    public void onDestroy() {
        // Stops a batch that is still running, so no result reaches the subscriber after the
        // fragment is destroyed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments or a missing list leave an empty command list, and runCommands then
        // completes with no rows.
        Bundle args = getArguments();
        if (args != null) {
            commands = args.getStringArrayList(ARG_COMMAND_LIST);
            useRoot = args.getBoolean(ARG_USE_ROOT, false);
        }

        if (commands == null) {
            commands = new ArrayList<>(0);
        }
        // Created here because the adapter built in onCreateView takes this same list.
        results = new ArrayList<>(commands.size());
    }

    /**
     * Builds the dialog with the command list and root flag in its arguments, where onCreate reads
     * them back.
     */
    public static ShellRawOutputFragment newInstance(ArrayList<String> commands, boolean useRoot) {
        ShellRawOutputFragment fragment = new ShellRawOutputFragment();

        Bundle arg = new Bundle();
        arg.putStringArrayList(ARG_COMMAND_LIST, commands);
        arg.putBoolean(ARG_USE_ROOT, useRoot);

        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireDialog throws if the fragment is not being shown as a dialog.
        requireDialog().setTitle(R.string.action_shell_raw_output);
        RecyclerView recyclerView = new RecyclerView(getContext());
        outputAdapter = new ShellOutputAdapter(getContext(), results);
        recyclerView.setAdapter(outputAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL,
                false));
        // Dividers separate the rows, one per command.
        recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL));

        runCommands();

        return recyclerView;
    }

    /**
     * Outcome of one command: the first stdout line, the first stderr line or an error text, the
     * exit code (-1 when there is no process result), and the command text.
     */
    private static class ShellResult {
        private String successOutput;
        private String errorOutput;
        private int resultCode;
        private String command;

        public ShellResult(String successOutput, String errorOutput, int resultCode, String command) {
            this.successOutput = successOutput;
            this.errorOutput = errorOutput;
            this.resultCode = resultCode;
            this.command = command;
        }

        public String getCommand() {
            return command;
        }

        public String getErrorOutput() {
            return errorOutput;
        }

        public int getResultCode() {
            return resultCode;
        }

        public String getSuccessOutput() {
            return successOutput;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "successOut='" + successOutput + '\'' +
                    ", errorOut='" + errorOutput + '\'' +
                    ", resultCode=" + resultCode +
                    ", command='" + command + '\'' +
                    '}';
        }
    }

    /**
     * Keeps the list it is given rather than a copy, so rows added to the fragment's results
     * appear after notifyItemInserted.
     */
    static class ShellOutputAdapter extends RecyclerView.Adapter<ShellOutputAdapter.ShellOutputViewHolder> {
        private Context context;
        private List<ShellResult> results;

        ShellOutputAdapter(Context context, List<ShellResult> results) {
            this.context = context;
            this.results = results;
        }

        @Override
        public ShellOutputViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return new ShellOutputViewHolder(
                    LayoutInflater.from(context)
                            .inflate(R.layout.item_shell_raw_output, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(ShellOutputViewHolder holder, int position) {
            ShellResult result = results.get(position);
            // Exit code 0 shows the stdout line in a fixed color. Any other code, including the -1
            // from a failed connect or exception, shows the error text in the voteDown color.
            if (result.getResultCode() == 0) {
                holder.outputText.setTextColor(Color.parseColor("#009688"));
                holder.outputText.setText(result.getSuccessOutput());
            } else {
                holder.outputText.setTextColor(androidx.core.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.voteDown));
                holder.outputText.setText(result.getErrorOutput());
            }
            holder.commandText.setText(result.getCommand());
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        /**
         * Holds a row's command view (text1) and output view (text2).
         */
        static class ShellOutputViewHolder extends RecyclerView.ViewHolder {
            TextView commandText;
            TextView outputText;

            ShellOutputViewHolder(View itemView) {
                super(itemView);
                commandText = itemView.findViewById(android.R.id.text1);
                outputText = itemView.findViewById(android.R.id.text2);
            }
        }
    }
}
