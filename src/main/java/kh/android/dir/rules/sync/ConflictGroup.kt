package kh.android.dir.rules.sync

import android.content.Context

import com.annimon.stream.Collectors
import com.annimon.stream.Stream

import kh.android.dir.database.DirDatabase
import kh.android.dir.rules.Rule

data class ConflictGroup(val path: String) {
    fun findRules(): List<Rule> {
        return DirDatabase.getInstance().ruleDao.getRulesByPackage(path)
    }

    fun getConflictTime(context: Context): Long {
        // A path with no stored time gives -1.
        return context.getSharedPreferences("conflict", Context.MODE_PRIVATE).getLong(path, -1)
    }

    fun setConflictTime(context: Context, time: Long) {
        context.getSharedPreferences("conflict", Context.MODE_PRIVATE)
                .edit().putLong(path, time).apply()
    }

    companion object {
        fun getAllGroups(): List<ConflictGroup> {
            val allRules = DirDatabase.getInstance().ruleDao.allRules
            return groupByDir(allRules)
        }

        // One group per distinct rule directory, in first-seen order
        fun groupByDir(rules: List<Rule>): List<ConflictGroup> {
            // LinkedHashMap keeps groups in the order each directory first appears.
            val countMap = LinkedHashMap<String, MutableList<Rule>>()
            Stream.of(rules).forEach {
                var list = countMap[it.dir]
                if (list == null) {
                    list = ArrayList()
                }
                list.add(it)
                // The collected rule lists are not exposed; only the keys become groups, so
                // findRules queries the database again.
                countMap[it.dir] = list
            }
            return Stream.of(countMap)
                    .map { ConflictGroup(it.key) }
                    .collect(Collectors.toList())!!
        }
    }
}
