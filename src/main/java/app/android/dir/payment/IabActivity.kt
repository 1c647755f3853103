// The purchase screen: the Pro feature rows, a buy card that asks the billing service, and an entry that opens FlowActivity to activate a licence or order.
package app.android.dir.payment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.taotao.cleaner.R
import kh.android.dir.binding.ProgressBarBinding
import kh.android.dir.binding.PurchaseFragmentBinding
import kh.android.dir.binding.TwoLineIconItemBinding
import kh.android.dir.theme.ThemeColors

/**
 * Every content view is set through data binding with the shared ThemeColors as its model, so the
 * inflated layouts can read the theme colours.
 */
class IabActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showPurchase()
    }

    /**
     * Called on create and again after an unpaid answer. The content view is replaced each time,
     * so every view lookup and listener below has to be redone on each call.
     */
    private fun showPurchase() {
        DataBindingUtil.setContentView<PurchaseFragmentBinding>(this, R.layout.activity_iab).setModel(ThemeColors.getInstance())
        // Each pair is a title string resource and a summary string resource. The feature rows get
        // no click listener.
        findViewById<RecyclerView>(R.id.recycler_features)!!.adapter = RowAdapter(listOf(
                R.string.iab_feature_prevent to R.string.iab_feature_prevent_summary,
                R.string.iab_feature_uninstall to R.string.iab_feature_uninstall_summary,
                R.string.iab_feature_empty to R.string.iab_feature_empty_summary), null)
        // The single action row opens FlowActivity, where a licence or order is activated.
        findViewById<RecyclerView>(R.id.recycler_actions)!!.adapter = RowAdapter(listOf(
                R.string.iab_activate to R.string.iab_activate_summary),
                View.OnClickListener { startActivity(Intent(this, FlowActivity::class.java)) })
        findViewById<View>(R.id.card_start_buy)!!.setOnClickListener { buy() }
    }

    /**
     * Waits on the store's screen for the billing service; a paid answer is stored, an unpaid one
     * leads back to the purchase screen.
     */
    private fun buy() {
        // Replaces the purchase layout with a progress layout. The purchase views are gone until
        // showPurchase inflates them again.
        DataBindingUtil.setContentView<ProgressBarBinding>(this, R.layout.activity_gp_iab).setModel(ThemeColors.getInstance())
        BillingService.purchase { order ->
            if (order.type != 0) {
                BillingUtils.handleUnlock(order)
                finish()
            } else {
                // Rebuilds the purchase screen, because the progress layout replaced it.
                showPurchase()
                Toast.makeText(this, R.string.iab_unpaid, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Shows one two-line row per pair, with the pair's first string as the title and its second as
     * the summary. The same listener, or none, is set on every row.
     */
    private class RowAdapter(private val rows: List<Pair<Int, Int>>, private val onClick: View.OnClickListener?) :
            RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val binding = DataBindingUtil.inflate<TwoLineIconItemBinding>(LayoutInflater.from(parent.context),
                    R.layout.layout_pro_feature_item, parent, false)
            binding.setModel(ThemeColors.getInstance())
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // inflated row.
            return object : RecyclerView.ViewHolder(binding.root) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(android.R.id.text1)!!.setText(rows[position].first)
            holder.itemView.findViewById<TextView>(android.R.id.text2)!!.setText(rows[position].second)
            holder.itemView.setOnClickListener(onClick)
        }
    }
}
