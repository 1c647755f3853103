// One step of a flow shown by FlowFragment: the header and button bar it wants (flowInfo) and its back handling.
package app.navigation.flow

import androidx.fragment.app.Fragment
import app.navigation.FlowInfo

/**
 * Must be a child of a FlowFragment, or reading navigator throws.
 */
abstract class FlowStep : Fragment() {

    /**
     * Set by the step in onCreate; FlowFragment shows it on each navigator.refresh().
     */
    lateinit var flowInfo: FlowInfo

    /**
     * The FlowFragment this step is shown in.
     */
    val navigator: FlowFragment
        get() = parentFragment as FlowFragment

    /**
     * True keeps back from leaving the step.
     */
    open fun interceptBackPress(): Boolean = false

    /**
     * Lets FlowFragment skip a step without flowInfo instead of throwing.
     */
    internal fun hasFlowInfo() = this::flowInfo.isInitialized
}
