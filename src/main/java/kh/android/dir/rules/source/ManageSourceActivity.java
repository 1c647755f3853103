package kh.android.dir.rules.source;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.taotao.cleaner.R;

import g.a.p;

import java.util.List;

import kh.android.dir.rules.sync.ui.SyncFragment;
import kh.android.dir.util.ErrorUtils;

public class ManageSourceActivity extends AppCompatActivity {
  private Button syncButton;
  private g.a.c0.b loadSubscription;

  /**
   * Sets the theme and layout here rather than in onCreate, before finding views.
   */
  private void loadSources() {
    setTheme(R.style.UnderConstruction);
    setContentView(R.layout.layout_manage_source_under_construction);
    e.e.a.a.d(this, 0);
    e.e.a.a.a(true, findViewById(android.R.id.content));
    this.syncButton = findViewById(R.id.button_sync_rule);
    // Reads on the io scheduler and delivers to the main thread; the order of observeOn and
    // subscribeOn does not change this.
    this.loadSubscription = p.<List<?>>create(emitter -> {
      emitter.onNext(RuleSource.loadAll());
      emitter.onComplete();
    })
        .observeOn(g.a.b0.b.a.a())
        .subscribeOn(g.a.j0.a.a())
        .doOnSubscribe(disposable -> {
          syncButton.setText(R.string.text_loading);
          syncButton.setEnabled(false);
        })
        .subscribe(repoInfos -> {
          // A null or empty list leaves the sync button disabled and shows an error.
          if (repoInfos == null || repoInfos.isEmpty()) {
            Snackbar.make(syncButton, R.string.err_global, Snackbar.LENGTH_SHORT)
                .show();
            syncButton.setText(R.string.error);
          } else {
            syncButton.setText(R.string.action_sync);
            syncButton.setEnabled(true);
          }
        }, e -> ErrorUtils.showError(e, this));
  }

  public void doSync(View view) {
    final SyncFragment fragment = new SyncFragment();
    fragment.show(getSupportFragmentManager(), "Sync");
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    loadSources();
  }

  @Override
  protected void onDestroy() {
    // Disposes without a null reset; the activity does not reuse the subscription afterwards.
    if (this.loadSubscription != null) {
      this.loadSubscription.dispose();
    }
    super.onDestroy();
  }
}
