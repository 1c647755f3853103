/*
 * Declares the storage operations for Source records: lookups by id or repository fields, and
 * batch insert, update and delete.
 */
package kh.android.dir.database

import kh.android.dir.rules.source.Source

@Suppress("unused")
interface SourceDao {
    fun getAllSources():List<Source>

    fun getSourcesById(id:Long):List<Source>

    fun getSourceById(id:Long):List<Source>

    /**
     * Returns a single match, or null when none matches.
     */
    fun getSourceByRepo(repo:String?, userName:String?, tree:String?):Source?

    fun insert(vararg sources: Source)

    fun update(vararg sources: Source)

    fun insertSources(vararg sources: Source)

    fun deleteSources(vararg sources: Source)
}
