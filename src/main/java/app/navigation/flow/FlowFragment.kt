// Shows the steps of a flow one at a time under a header (title, subtitle, busy bar) and above a two-button bar; it is the steps' navigator.
package app.navigation.flow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.taotao.cleaner.R

class FlowFragment : Fragment() {

    /**
     * Must be set before the view is created, because navigateTo indexes it directly.
     */
    private var steps: List<FlowStep> = emptyList()
    private var current = 0

    fun setSteps(steps: List<FlowStep>) {
        this.steps = steps
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept over configuration changes, so the steps and the current index stay.
        setRetainInstance(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.flow_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After a configuration change the child step is still attached, so only the header is
        // redrawn.
        if (childFragmentManager.findFragmentById(R.id.flow_step) == null) navigateTo(current) else refresh()
    }

    /**
     * False when no step is shown yet or current is out of range.
     */
    fun interceptBackPress(): Boolean = steps.getOrNull(current)?.interceptBackPress() ?: false

    /**
     * Shows step [index] in place of the current one.
     */
    fun navigateTo(index: Int) {
        current = index
        // commitNow attaches the step before refresh reads its flowInfo. An index outside steps
        // throws.
        childFragmentManager.beginTransaction().replace(R.id.flow_step, steps[index]).commitNow()
        refresh()
    }

    /**
     * Shows the current step's flowInfo again.
     */
    fun refresh() {
        // There is nothing to draw before onCreateView or after the view is destroyed.
        val root = view ?: return
        // A step that has not set flowInfo leaves the previous header as it was.
        val step = steps.getOrNull(current)?.takeIf { it.hasFlowInfo() } ?: return
        val header = step.flowInfo.headerConfig
        root.findViewById<TextView>(R.id.flow_title)!!.text = header.titleText
        root.findViewById<TextView>(R.id.flow_subtitle)!!.apply {
            text = header.subtitle
            visibility = if (header.subtitle == null) View.GONE else View.VISIBLE
        }
        // The header's flag shows that a request is running.
        root.findViewById<View>(R.id.flow_progress)!!.visibility = if (header.visible) View.VISIBLE else View.INVISIBLE
        val bar = step.flowInfo.navigationBarConfig
        // With no bar config the bar is hidden, and the buttons keep their old text and listeners.
        root.findViewById<View>(R.id.flow_bar)!!.visibility = bar?.visibility ?: View.GONE
        if (bar == null) return
        root.findViewById<Button>(R.id.flow_left)!!.apply {
            text = bar.leftButtonText
            visibility = bar.leftButtonVisibility
            setOnClickListener(bar.leftButtonClickListener)
        }
        root.findViewById<Button>(R.id.flow_right)!!.apply {
            text = bar.rightButtonText
            visibility = bar.rightButtonVisibility
            setOnClickListener(bar.rightButtonClickListener)
        }
    }
}
