/*
 * Shows a placeholder screen whose sync button becomes usable only after RuleSource.getAll()
 * returns a non-empty list, loaded off the main thread. The add button starts AddSourceActivity,
 * and a RESULT_OK reply runs the load again. The sync button opens SyncFragment as a dialog.
 */
package kh.android.dir.rules.source;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.jaeger.library.StatusBarUtil;
import com.taotao.cleaner.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import kh.android.dir.rules.sync.ui.SyncFragment;
import kh.android.dir.util.ErrorUtils;

public class ManageSourceActivity extends AppCompatActivity {
  private Button syncButton;
  private Disposable loadSubscription;

  private void loadSources() {
    // Theme and layout are set again on each load, so a reload after adding a source also rebinds
    // syncButton to the new view.
    setTheme(R.style.UnderConstruction);
    setContentView(R.layout.layout_manage_source_under_construction);
    StatusBarUtil.setTranslucent(this, 0);
    StatusBarUtil.setLightMode(true, findViewById(android.R.id.content));
    this.syncButton = findViewById(R.id.button_sync_rule);
    // Reads on the computation scheduler and delivers to the main thread; the order of observeOn and
    // subscribeOn does not change this.
    this.loadSubscription = Observable.<List<?>>create(emitter -> {
      emitter.onNext(RuleSource.getAll());
      emitter.onComplete();
    })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.computation())
        .doOnSubscribe(disposable -> {
          syncButton.setText(R.string.text_loading);
          syncButton.setEnabled(false);
        })
        .subscribe(repoInfos -> {
          // A null or empty list counts as an error: a snackbar plus an error label, with the
          // button left disabled.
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

  public void addSource(View view) {
    startActivityForResult(new Intent(this, AddSourceActivity.class), 0);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any RESULT_OK reloads; the request code is not checked.
    if (resultCode == RESULT_OK) {
      loadSources();
    }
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
    // Stops delivery of the load result to a destroyed activity.
    if (this.loadSubscription != null) {
      this.loadSubscription.dispose();
    }
    super.onDestroy();
  }
}
