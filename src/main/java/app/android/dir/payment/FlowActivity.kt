/*
 * Hosts a FlowFragment that runs three payment steps in a fixed order. It asks that fragment first
 * whenever back is pressed.
 */
package app.android.dir.payment

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import app.navigation.flow.FlowFragment
import app.navigation.flow.FlowStep

import java.util.Arrays

class FlowActivity : AppCompatActivity() {

    private var mFragment: FlowFragment? = null

    override fun onBackPressed() {
        // True means the current step consumed the press, so the activity is not finished.
        if (mFragment?.interceptBackPress() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only on a first start; after recreation the fragment manager restores the fragment, and
        // adding another would stack a duplicate.
        if (mFragment == null && savedInstanceState == null) {
            mFragment = FlowFragment().apply {
                setSteps(Arrays.asList(
                        ActivateAccountFragment() as FlowStep,
                        ActivateOrderFragment() as FlowStep,
                        RestartFragment() as FlowStep
                ))
            }
            supportFragmentManager.beginTransaction().run {
                add(android.R.id.content, mFragment as FlowFragment)
                commit()
            }
        } else {
            // Recreated: take the restored fragment, so back is still asked of the current step.
            mFragment = supportFragmentManager.findFragmentById(android.R.id.content) as FlowFragment?
        }
    }
}
