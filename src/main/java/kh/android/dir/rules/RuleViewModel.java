/*
 * Keeps one rule LiveData across configuration changes; the first dir passed decides it, and later
 * dirs are ignored.
 */
package kh.android.dir.rules;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

public class RuleViewModel extends ViewModel {

    private LiveData<Rule> rules;

    public LiveData<Rule> getRules(String dir) {
        if (rules == null) {
            rules = RuleManager.getRuleLiveData(dir);
        }
        return rules;
    }

}
