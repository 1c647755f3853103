package app.android.dir.payment

import android.os.Bundle
import android.view.View
import com.taotao.cleaner.R
import j.a.a.b
import j.a.a.d_2
import j.a.a.g_2
import j.a.a.h_2
import kh.android.dir.util.restartApp

class RestartFragment : h_2() {
	override fun c(@Suppress("UNUSED_PARAMETER") savedInstanceState: Bundle?) {
		super.c(savedInstanceState)
		Y = b(
				d_2(d(R.string.activate_title), d(R.string.activate_done), false),
				g_2(d(R.string.restart), "", 8, 0, 0, null, RestartClickListener)
		)
		u0().g()
	}

	private object RestartClickListener : View.OnClickListener {
		override fun onClick(v: View?) = restartApp()
	}

	override fun f(): Boolean = true

	override fun Z() {
		super.Z()
	}
}
