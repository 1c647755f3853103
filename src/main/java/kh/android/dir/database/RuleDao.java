package kh.android.dir.database;

import androidx.lifecycle.LiveData;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.List;

import com.elvishew.xlog.XLog;
import kh.android.dir.rules.PersistentLocalFile;
import kh.android.dir.rules.Rule;
import kh.android.dir.rules.source.RuleSource;
import kh.android.dir.rules.source.Source;
import kh.android.dir.util.StringUtils;

/**
 * Data access object for {@link Rule}.
 */
public abstract class RuleDao {
    public abstract List<Rule> getAllRules();

    public abstract LiveData<Rule> observeRuleByDir(String dir);

    public abstract List<Rule> getRulesByDir(String dir);

    public abstract List<Rule> getRulesByPackagePattern(String pattern);

    /**
     * Sources are saved before the rules, so rules referring to them by sourceId satisfy the
     * foreign key; rules without a source add no entry.
     */
    public void saveRules(Rule... rules) {
        XLog.tag("RuleDao").build();

        RuleSource.save(Stream.of(rules)
                .filter(rule -> rule.getSource() != null)
                .map(Rule::getSource)
                .collect(Collectors.toList())
                .toArray(new Source[0]));
        insertRules(rules);
    }

    public abstract void insertRules(Rule... rules);

    public abstract void updateRules(Rule... rules);

    public abstract void deleteRules(Rule... rules);

    public abstract List<Rule> getActiveRules();

    /**
     * Rules whose paths fail the validity check are deleted, then the list is read again so the
     * result leaves them out.
     */
    public List<Rule> getValidRules() {
        Stream.of(getRulesWithPaths())
                .filter(rule -> !StringUtils.RuleFiles.isValid(rule))
                .forEach(this::deleteRules);
        return getRulesWithPaths();
    }

    private List<Rule> getRulesWithPaths() {
        // Rules with no paths left are dropped from the result but stay in the database.
        return Stream.of(addDefaultPaths())
                .filter(rule -> rule.getFiles().size() > 0)
                .collect(Collectors.toList());
    }

    public abstract List<Rule> getIgnoredRules();

    public abstract List<Rule> getRulesForSources();

    public abstract Rule getRuleById(long id);

    public abstract List<Rule> getRulesSnapshot();

    /**
     * Each rule holding an update marker has it swapped for one path under /SD/ built from its
     * dir, then the rule is saved; the returned list is a fresh read after these updates.
     */
    protected List<Rule> addDefaultPaths() {
        Stream.of(getAllRules()).forEach(rule -> {
            // replace update markers with the rule's own dir under /SD/
            PersistentLocalFile[] markers = Stream.of(rule.getFiles())
                    .filter(PersistentLocalFile::isUpdateMarker)
                    .collect(Collectors.toList())
                    .toArray(new PersistentLocalFile[0]);
            if (markers.length > 0) {
                rule.removeFiles(markers);
                rule.addFiles(new PersistentLocalFile("/SD/", rule.getDir()));
                updateRules(rule);
            }
        });
        return getAllRules();
    }
}
