/*
 * Groups rules by the directory they target and remembers, for each directory, which rule id was
 * chosen. Groups are built from all rules in the database, and each group fetches its rules again
 * by path. The choice is kept in the "conflict" SharedPreferences, with the path as the key.
 */
package kh.android.dir.rules.sync

import android.content.Context

import com.annimon.stream.Collectors
import com.annimon.stream.Stream

import kh.android.dir.database.DirDatabase
import kh.android.dir.rules.Rule

data class ConflictGroup(val path: String) {
    fun findRules(): List<Rule> {
        return DirDatabase.getInstance().ruleDao.getRulesByDir(path)
    }

    fun getSelectedRuleId(context: Context): Long {
        // A path with no stored rule id gives -1.
        return context.getSharedPreferences("conflict", Context.MODE_PRIVATE).getLong(path, -1)
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * an immediate getSelectedRuleId already sees the new id.
     */
    fun setSelectedRuleId(context: Context, ruleId: Long) {
        context.getSharedPreferences("conflict", Context.MODE_PRIVATE)
                .edit().putLong(path, ruleId).apply()
    }

    companion object {
        fun getAllGroups(): List<ConflictGroup> {
            val allRules = DirDatabase.getInstance().ruleDao.allRules
            return groupByDir(allRules)
        }

        // One group per distinct rule directory, in first-seen order
        fun groupByDir(rules: List<Rule>): List<ConflictGroup> {
            // A LinkedHashMap keeps insertion order. The per-directory rule lists are filled, but
            // only the keys become groups.
            val rulesByDir = LinkedHashMap<String, MutableList<Rule>>()
            Stream.of(rules).forEach {
                var list = rulesByDir[it.dir]
                if (list == null) {
                    list = ArrayList()
                }
                list.add(it)
                rulesByDir[it.dir] = list
            }
            return Stream.of(rulesByDir)
                    .map { ConflictGroup(it.key) }
                    .collect(Collectors.toList())!!
        }
    }
}
