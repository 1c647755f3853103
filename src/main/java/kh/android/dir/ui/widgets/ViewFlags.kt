/*
 * Helpers that add the system window insets to a view's padding and margins without stacking them
 * across repeated inset passes. doOnApplyWindowInsets records the padding and margins once, before
 * any insets arrive, and hands that snapshot to every listener call. Each pass therefore
 * recomputes from the original values. setInsetsPaddingAndMargin builds on this and adds insets
 * only to the sides its flags choose.
 */
@file:JvmName("ViewFlags")

package kh.android.dir.ui.widgets

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets

/**
 * Calls [f] with the view's initial padding and margin whenever window insets are applied to it.
 *
 * @see [setInsetsPaddingAndMargin]
 */
fun View.doOnApplyWindowInsets(
	f: (View, WindowInsets, initialPadding: InitialPadding, initialMargin: InitialPadding) -> Unit
) {

	val paddingSnapshot = getPaddingOf(this)
	// The cast needs layoutParams to already be MarginLayoutParams; a view with null or plain
	// LayoutParams throws here.
	val marginSnapshot = getMarginOf(layoutParams as ViewGroup.MarginLayoutParams)

	setOnApplyWindowInsetsListener {
			view, insets ->

		f(view, insets, paddingSnapshot, marginSnapshot)

		// Always return the insets, so that children can also use them
		insets
	}

	requestApplyInsetsWhenAttached()
}

fun View.requestApplyInsetsWhenAttached() {
	if (isAttachedToWindow) {
		requestApplyInsets()
	} else {
		addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
			override fun onViewAttachedToWindow(v: View) {
				// The listener removes itself first, so the inset request fires only once, on the
				// first attach.
				v.removeOnAttachStateChangeListener(this)
				v.requestApplyInsets()
			}

			override fun onViewDetachedFromWindow(v: View) = Unit
		})
	}
}

private fun getPaddingOf(view: View): InitialPadding {
	return InitialPadding(
		view.paddingLeft,
		view.paddingTop,
		view.paddingRight,
		view.paddingBottom
	)
}

private fun getMarginOf(params: ViewGroup.MarginLayoutParams): InitialPadding {
	return InitialPadding(
		params.leftMargin,
		params.topMargin,
		params.rightMargin,
		params.bottomMargin
	)
}


/**
 * Adds the system window insets to the chosen sides of the view's padding and margin.
 */
fun setInsetsPaddingAndMargin(
	v: View,
	paddingLeft: Boolean,
	paddingTop: Boolean,
	paddingRight: Boolean,
	paddingBottom: Boolean,
	marginLeft: Boolean,
	marginTop: Boolean,
	marginRight: Boolean,
	marginBottom: Boolean
) {
	// Below API 20 no listener is set, so the view keeps its layout padding and margins unchanged.
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) return

	v.doOnApplyWindowInsets { view: View, insets: WindowInsets,
														initialPadding: InitialPadding, initialMargin: InitialPadding ->

		val baseLeft: Int = if (paddingLeft) insets.systemWindowInsetLeft else 0
		val basePadTop: Int = if (paddingTop) insets.systemWindowInsetTop else 0
		val basePadRight: Int = if (paddingRight) insets.systemWindowInsetRight else 0
		val basePadBottom: Int = if (paddingBottom) insets.systemWindowInsetBottom else 0

		val baseMarLeft: Int = if (marginLeft) insets.systemWindowInsetLeft else 0
		val baseMarTop: Int = if (marginTop) insets.systemWindowInsetTop else 0
		val baseMarRight: Int = if (marginRight) insets.systemWindowInsetRight else 0
		val baseMarBottom: Int = if (marginBottom) insets.systemWindowInsetBottom else 0


		// Worked example: an initial top padding of 8 with a 24 px status bar inset and paddingTop
		// true gives 32 on every pass, not 56 on the second.
		view.setPadding(
			baseLeft + initialPadding.left,
			basePadTop + initialPadding.top,
			basePadRight + initialPadding.right,
			basePadBottom + initialPadding.bottom
		)

		val lp = view.layoutParams as ViewGroup.MarginLayoutParams
		lp.apply {
			leftMargin = initialMargin.left + baseMarLeft
			topMargin = initialMargin.top + baseMarTop
			rightMargin = initialMargin.right + baseMarRight
			bottomMargin = initialMargin.bottom + baseMarBottom

			// Reassigning layoutParams makes the view request a new layout, so the changed margins
			// take effect.
			view.layoutParams = this
		}
	}
}
