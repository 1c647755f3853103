/*
 * Shows one intro Page: newInstance stores it in the fragment arguments, onCreate reads it back,
 * and onCreateView fills the image, title and description from its resource ids.
 */
package moe.ixvilio.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment

class PageFragment : Fragment() {

    private lateinit var mPage: Page

    /**
     * Relies on onCreate having already initialised mPage, since the fragment lifecycle runs
     * onCreate first.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.item_intro, container, false)

        val imageView = view.findViewById<ImageView>(R.id.intro_image)!!
        imageView.setImageResource(mPage.imageRes)

        val titleView = view.findViewById<TextView>(R.id.intro_title)!!
        titleView.setText(mPage.titleRes)

        val descriptionView = view.findViewById<TextView>(R.id.intro_description)!!
        descriptionView.setText(mPage.descriptionRes)

        return view
    }

    companion object {

        private val EXTRA_PAGE = PageFragment::class.java.name + ".EXTRA_PAGE"

        /**
         * Passing the Page through arguments lets the framework restore it when the fragment is
         * recreated. An instance built without this method has null arguments and fails in
         * onCreate.
         */
        fun newInstance(page: Page): PageFragment {
            val args = Bundle()
            args.putParcelable(EXTRA_PAGE, page)
            val instance = PageFragment()
            instance.arguments = args
            return instance
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mPage = arguments!!.getParcelable(EXTRA_PAGE)!!

    }
}
