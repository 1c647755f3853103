/*
 * Drives one step of an activation flow: it shows a single-field form, hands submission to an
 * OrderChecker, and moves the flow on when the checker reports success. The fragment is the
 * checker's Callback, so the checker disables the step while a request runs and re-enables it
 * afterwards through setEnabled. setEnabled shows the navigation bar only when enabled, flips the
 * header flag the other way and refreshes the navigator. The instance is retained, so the checker
 * field outlives view recreation and is rebound to each new binding; any pending request is
 * disposed when the view or fragment is destroyed.
 */
package app.android.dir.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.taotao.cleaner.R
import app.navigation.FlowInfo
import app.navigation.HeaderConfig
import app.navigation.NavigationBarConfig
import app.navigation.flow.FlowStep
import kh.android.dir.binding.HtmlInputBinding
import kh.android.dir.theme.ThemeColors
import kh.android.dir.util.PermissionChecker

class ActivateOrderFragment : FlowStep(), OrderChecker.Callback {
	private lateinit var mBinding: HtmlInputBinding
	private var mChecker: OrderChecker? = null
	override fun onCreate(@Suppress("UNUSED_PARAMETER") savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Retaining keeps mChecker across configuration changes, which onViewCreated relies on to
		// rebind it rather than build a new one.
		setRetainInstance(true)
		flowInfo = FlowInfo(
				HeaderConfig(getString(R.string.activate_title), getString(R.string.activate_order_subtitle), false),
				NavigationBarConfig(getString(R.string.activate_action), getString(R.string.activate_use_account), 0, 0, 0, Button1ClickListener, Button2ClickListener)
		)
		navigator.refresh()
	}

	override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?
	): View {
		mBinding = DataBindingUtil.inflate(
				inflater, R.layout.fragment_activate_order, container, false
		)
		mBinding.setPalette(ThemeColors.getInstance())
		return mBinding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// An existing checker is pointed at the new views; only the first view creation builds
		// one.
		mChecker = mChecker?.apply { bindCompactLayout(mBinding) } ?: OrderChecker.create(mBinding, this)
		// No request yet, or a finished one, counts as disposed, so the form starts enabled.
		setEnabled(mChecker?.isDisposed ?: true)
	}

	private val Button1ClickListener = View.OnClickListener {
		navigator.navigateTo(0)
	}

	private val Button2ClickListener = View.OnClickListener {
		mChecker?.submitActivation()
	}

	/**
	 * True only while a submitted request is still running.
	 */
	override fun interceptBackPress(): Boolean = mChecker?.isDisposed == false

	override fun onDestroyView() {
		mChecker?.let {
			if (!it.isDisposed) it.dispose()
		}
		super.onDestroyView()
	}

	/**
	 * A successful activation jumps straight to step 2.
	 */
	override fun onActivated() = navigator.navigateTo(2)

	override fun setEnabled(enabled: Boolean) {
		view?.let { PermissionChecker.setViewsEnabled(it as ViewGroup, enabled) }
		// Needs the navigation bar config set in onCreate; each modified config is assigned back
		// before the single refresh.
		flowInfo.navigationBarConfig!!.apply { visibility = if (enabled) View.VISIBLE else View.INVISIBLE }.let { flowInfo.navigationBarConfig = it }
		flowInfo.headerConfig.apply { visible = !enabled }.let { flowInfo.headerConfig = it }
		navigator.refresh()
	}

	override fun onDestroy() {
		mChecker?.let {
			if (!it.isDisposed) it.dispose()
		}
		super.onDestroy()
	}
}
