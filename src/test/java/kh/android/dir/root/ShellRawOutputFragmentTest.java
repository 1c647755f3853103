/*
 * Checks that ShellRawOutputFragment, shown as a dialog in a bare AppCompat host, lists one row
 * per shell command. Each row shows the command as its title and the first line of that command's
 * output beneath it. Rows are expected to arrive one at a time, after the dialog is shown and in
 * command order. A command that writes to standard error and exits non-zero shows that error text
 * in the voteDown colour.
 */
package kh.android.dir.root;

import static kh.android.dir.database.RulesDatabase.await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.taotao.cleaner.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellRawOutputFragmentTest {

    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the AppCompat views the dialog inflates
            // find an AppCompat theme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }


    @Test
    public void rawOutputShowsFirstOutputLineOrErrorInRed() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Three commands: one printing two lines, one writing to standard error and exiting with
        // 3, and one whose first line is followed by a long output.
        ShellRawOutputFragment dialog = ShellRawOutputFragment.newInstance(
                new ArrayList<>(Arrays.asList("echo hello; echo more", "echo oops >&2; exit 3",
                        "echo first_line; seq 100000")), false);
        dialog.show(host.getSupportFragmentManager(), "Raw");
        host.getSupportFragmentManager().executePendingTransactions();
        // The dialog's root view is the list itself, so it is cast directly.
        RecyclerView list = (RecyclerView) dialog.getView();
        ArrayList<Integer> inserted = new ArrayList<>();
        // The observer records the start position of each insertion. It is registered only after
        // show, yet it sees all three rows, so the rows must be inserted later.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start);
            }
        });
        // The long output of the third command is drained, so its shell ends.
        await(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        TextView ok = list.getChildAt(0).findViewById(android.R.id.text2);
        TextView err = list.getChildAt(1).findViewById(android.R.id.text2);
        assertEquals("echo hello; echo more", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        // Positions 0, 1 and 2, in that order, mean one insertion per command, in command order.
        assertEquals(Arrays.asList(0, 1, 2), inserted);
        // Only the first line, "hello", is shown; "more" is dropped.
        assertEquals("hello", ok.getText().toString());
        assertEquals("oops", err.getText().toString());
        assertEquals("first_line", ((TextView) list.getChildAt(2).findViewById(android.R.id.text2)).getText().toString());
        assertEquals(ContextCompat.getColor(host, R.color.voteDown), err.getCurrentTextColor());
    }
}
