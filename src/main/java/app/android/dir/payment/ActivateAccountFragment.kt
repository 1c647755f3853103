/*
 * Drives the account activation step of a payment flow. onCreate fills flowInfo with the header
 * texts and two buttons, and every new view gets an OrderChecker built from its binding. The
 * checker reports success through onActivated, which moves the flow on. While that checker is
 * live, back presses are swallowed and the screen starts disabled. The instance is retained, so
 * the checker is disposed whenever its view goes away.
 */
package app.android.dir.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import app.navigation.FlowInfo
import app.navigation.flow.FlowStep
import app.navigation.HeaderConfig
import app.navigation.NavigationBarConfig

import com.taotao.cleaner.R

import kh.android.dir.binding.TextInputBinding
import kh.android.dir.theme.ThemeColors
import kh.android.dir.util.PermissionChecker

class ActivateAccountFragment : FlowStep(), OrderChecker.Callback {

    /**
     * Null until the first view is built; onCreateView replaces it for every new view.
     */
    private var mChecker: OrderChecker?=null

    private lateinit var mBinding: TextInputBinding

    /**
     * The checker was built from this view's binding, so it is released along with the view.
     */
    override fun onDestroyView() {
        mChecker?.run {
            if (!isDisposed) {
                dispose()
            }
        }
        super.onDestroyView()
    }


    /**
     * The isDisposed check makes this a no-op when onDestroyView has already released it.
     */
    override fun onDestroy() {
        mChecker?.run {
            if (!isDisposed) {
                dispose()
            }
        }
        super.onDestroy()
    }

    override fun interceptBackPress(): Boolean {
        // A null checker compares false with true, so the activity handles back.
        return if (mChecker?.run { !isDisposed } == true) {
            true
        } else {
            false
        }
    }


    override fun setEnabled(enabled: Boolean) {
        // When view is null, the view step is skipped but both configs still update.
        view?.let { PermissionChecker.setViewsEnabled(it as ViewGroup, enabled) }
        // The !! throws until onCreate has set flowInfo, so setEnabled must only run after
        // onCreate.
        flowInfo.navigationBarConfig!!.apply {
            // Enabled shows the bar (0) and clears the header's busy flag; disabled hides the bar (4) and sets it.
            visibility = if (enabled) 0 else 4
        }.let {
            flowInfo.navigationBarConfig = it
        }

        flowInfo.headerConfig.apply {
            visible = !enabled
        }.let {
            flowInfo.headerConfig = it
        }

        navigator.refresh()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_activate_account, container, false)
        mBinding.setPalette(ThemeColors.getInstance())
        mChecker = OrderChecker.create(mBinding, this)
        return mBinding.root
    }


    override fun onActivated() {
        // 2 is the index of RestartFragment in the list FlowActivity passes; the skip button below
        // uses 1, ActivateOrderFragment.
        navigator.navigateTo(2)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRetainInstance(true)
        val nextAction = getString(R.string.activate_action)
        val skipAction = getString(R.string.activate_use_order)
        val skipListener = View.OnClickListener { navigator.navigateTo(1) }
        val nextListener = View.OnClickListener { mChecker?.submitActivation() }
        val navigationBarConfig = NavigationBarConfig(nextAction, skipAction, 0, 0, 0, skipListener, nextListener)
        val headerConfig = HeaderConfig(getString(R.string.activate_title), getString(R.string.activate_subtitle), false)
        flowInfo = FlowInfo(headerConfig, navigationBarConfig)
        navigator.refresh()
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onCreateView always assigns a checker before this runs, so on that path it is bound to
        // the full layout here.
        if (mChecker != null) {
            mChecker!!.bindFullLayout(mBinding)
        } else {
            mChecker = OrderChecker.create(mBinding, this)
        }

        // Enabled only when there is no checker or it is disposed; a live checker leaves the
        // inputs disabled and the bar hidden.
        setEnabled(mChecker==null  || mChecker!!.isDisposed)
    }


    companion object

}
