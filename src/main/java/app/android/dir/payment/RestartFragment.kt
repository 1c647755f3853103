/*
 * Shows the final activation step: a completion header and a navigation bar whose only click
 * handler restarts the app. interceptBackPress always returns true here, while the activation step
 * returns true only during a request.
 */
package app.android.dir.payment

import android.os.Bundle
import android.view.View
import com.taotao.cleaner.R
import app.navigation.FlowInfo
import app.navigation.HeaderConfig
import app.navigation.NavigationBarConfig
import app.navigation.flow.FlowStep
import kh.android.dir.util.restartApp

class RestartFragment : FlowStep() {
	override fun onCreate(@Suppress("UNUSED_PARAMETER") savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		flowInfo = FlowInfo(
				HeaderConfig(getString(R.string.activate_title), getString(R.string.activate_done), false),
				NavigationBarConfig(getString(R.string.restart), "", 8, 0, 0, null, RestartClickListener)
		)
		navigator.refresh()
	}

	private object RestartClickListener : View.OnClickListener {
		override fun onClick(v: View?) = restartApp()
	}

	override fun interceptBackPress(): Boolean = true

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
