/*
 * Quick settings tile: a tap collapses the panel and starts the main activity in a new task with
 * the clean action.
 */
package kh.android.dir.clean

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.service.quicksettings.TileService

import kh.android.dir.ui.activities.MDMainActivity

@TargetApi(Build.VERSION_CODES.N)
class CleanTile : TileService() {
    override fun onClick() {
        startActivityAndCollapse(Intent(this, MDMainActivity::class.java)
                .setAction("kh.android.dir.ACTION_CLEAN")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
