/*
 * Binds Contributor items into list rows for an about screen. Each row shows the avatar, name and
 * description. Its holder keeps the bound item, so a click uses the current item. On a click, the
 * item is offered first to the activity's contributor listener as the library's own Contributor
 * type. If the listener does not consume the click, the page link is opened.
 */
package kh.android.dir.about

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taotao.cleaner.R

import me.drakeet.multitype.ItemViewBinder

import me.drakeet.support.about.AbsAboutActivity

class ContributorAdapter constructor(private val activity: AbsAboutActivity) : ItemViewBinder<Contributor, ContributorAdapter.ContributorViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ContributorViewHolder {
        val view = inflater.inflate(R.layout.about_page_item_contributor, parent, false)
        return ContributorViewHolder(view,activity)
    }

    override fun onBindViewHolder(holder: ContributorViewHolder, contributor: Contributor) {
        val avatarUrl = contributor.avatarUrl

        // The !! throws if the activity has no image loader while any item carries an avatar link.
        if(avatarUrl != null)  activity.imageLoader!!.load(holder.avatarView,avatarUrl)
        holder.nameView.text = contributor.name
        holder.descView.text = contributor.desc
        holder.data = contributor
    }


    override fun getItemId(contributor: Contributor): Long {
        // A data class hash covers all four fields, so equal contributors share an id and changing
        // url changes it.
        return contributor.hashCode().toLong()
    }


    class ContributorViewHolder constructor(itemView: View,
                                            private val activity: AbsAboutActivity) : RecyclerView.ViewHolder(itemView), View.OnClickListener{
        /**
         * Set on every bind; a click before the first bind would throw.
         */
        lateinit var data: Contributor
        val avatarView: ImageView = itemView.findViewById(R.id.avatar)!!
        val nameView: TextView = itemView.findViewById(R.id.name)!!
        val descView: TextView = itemView.findViewById(R.id.desc)!!


        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val listener = activity.onContributorClickedListener
            // A listener returning true has handled the click, so no link is opened.
            if (listener != null && listener.onContributorClicked(v, me.drakeet.support.about.Contributor(0, data.name, data.desc, data.url))) {
                return
            }


            // An empty link opens nothing, and a link no app can handle is dropped silently.
            if (data.url != "") {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(data.url)
                try {
                    v.context.startActivity(intent)
                } catch (ignored: ActivityNotFoundException) {
                }

            }
        }
    }
}
