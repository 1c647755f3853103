package kh.android.dir.ui.widgets

/**
 * Padding or margin
 */
data class InitialPadding(
	val left: Int,
	val top: Int,
	val right: Int,
	val bottom: Int
)
