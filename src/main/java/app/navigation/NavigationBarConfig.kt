package app.navigation

import android.view.View

/**
 * Texts, button visibilities and listeners are fixed once built, and either listener may be null.
 * Only the bar's own visibility can change.
 */
class NavigationBarConfig(val rightButtonText: CharSequence,
                          val leftButtonText: CharSequence,
                          val leftButtonVisibility: Int,
                          val rightButtonVisibility: Int,
                          var visibility: Int,
                          val leftButtonClickListener: View.OnClickListener?,
                          val rightButtonClickListener: View.OnClickListener?)
