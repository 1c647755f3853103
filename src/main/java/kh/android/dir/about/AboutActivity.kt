// About page (destination of action_mainFragment_to_about): app header and the contributor rows drawn by ContributorAdapter.
package kh.android.dir.about

import android.widget.ImageView
import android.widget.TextView
import com.taotao.cleaner.R
import me.drakeet.support.about.AbsAboutActivity
import me.drakeet.support.about.Category

class AboutActivity : AbsAboutActivity() {
    override fun onCreateHeader(icon: ImageView, slogan: TextView, version: TextView) {
        icon.setImageResource(R.drawable.ic_about_logo)
        slogan.setText(R.string.app_name)
        // The version shown is the installed package's versionName.
        version.text = packageManager.getPackageInfo(packageName, 0).versionName
    }

    override fun onItemsCreated(items: MutableList<Any>) {
        // Registered before the Contributor items are added, so the list knows how to draw them.
        adapter.register(Contributor::class.java, ContributorAdapter(this))
        items.add(Category(getString(R.string.about_contributors)))
        val names = resources.getStringArray(R.array.about_contributor_names)
        val descs = resources.getStringArray(R.array.about_contributor_descs)
        val urls = resources.getStringArray(R.array.about_contributor_urls)
        // The three arrays are read in parallel by index, so descs and urls need at least as many
        // entries as names.
        for (i in names.indices) items.add(Contributor(null, names[i], descs[i], urls[i]))
    }
}
