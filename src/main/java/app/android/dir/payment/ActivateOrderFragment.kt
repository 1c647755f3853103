package app.android.dir.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.taotao.cleaner.R
import j.a.a.b
import j.a.a.d_2
import j.a.a.g_2
import j.a.a.h_2
import kh.android.dir.binding.HtmlInputBinding
import kh.android.dir.theme.ThemeColors
import kh.android.dir.util.ViewUtils

class ActivateOrderFragment : h_2(), OrderChecker.Callback {
	private lateinit var mBinding: HtmlInputBinding
	private var mChecker: OrderChecker? = null
	override fun c(@Suppress("UNUSED_PARAMETER") savedInstanceState: Bundle?) {
		super.c(savedInstanceState)
		k(true)
		Y = b(
				d_2(d(R.string.activate_title), d(R.string.activate_order_subtitle), false),
				g_2(d(R.string.activate_action), d(R.string.activate_use_account), 0, 0, 0, Button1ClickListener, Button2ClickListener)
		)
		u0().g()
	}

	override fun a(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?
	): View {
		mBinding = DataBindingUtil.inflate(
				inflater, R.layout.fragment_activate_order, container, false
		)
		mBinding.palette = ThemeColors.getInstance()
		return mBinding.root
	}

	override fun a(view: View, savedInstanceState: Bundle?) {
		super.a(view, savedInstanceState)
		mChecker = mChecker?.apply { bindCompactLayout(mBinding) } ?: OrderChecker.create(mBinding, this)
		setEnabled(mChecker?.isDisposed ?: true)
	}

	private val Button1ClickListener = View.OnClickListener {
		u0().c(0)
	}

	private val Button2ClickListener = View.OnClickListener {
		mChecker?.submitActivation()
	}

	override fun f(): Boolean = mChecker?.isDisposed == false

	override fun Z() {
		mChecker?.let {
			if (!it.isDisposed) it.dispose()
		}
		super.Z()
	}

	override fun onActivated() = u0().c(2)

	override fun setEnabled(enabled: Boolean) {
		L()?.let { ViewUtils.setEnabledRecursively(it as ViewGroup, enabled) }
		Y.b()!!.apply { a(if (enabled) View.VISIBLE else View.INVISIBLE) }.let { Y.a(it) }
		Y.a().apply { a(!enabled) }.let { Y.a(it) }
		u0().g()
	}

	override fun a0() {
		mChecker?.let {
			if (!it.isDisposed) it.dispose()
		}
		super.a0()
	}
}
