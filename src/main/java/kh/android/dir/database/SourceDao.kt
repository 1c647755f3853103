package kh.android.dir.database

import kh.android.dir.rules.source.Source

@Suppress("unused")
interface SourceDao {
    fun getAllSources():List<Source>

    fun getSourcesById(id:Long):List<Source>

    fun createSource(owner:String, repo:String, url:String):Source

    /**
     * Being vararg, callers may pass any number of sources, including zero.
     */
    fun insertSources(vararg sources: Source)

    fun deleteSources(vararg sources: Source)
}
