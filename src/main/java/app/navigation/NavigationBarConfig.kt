package app.navigation

import android.view.View

/**
 * Texts, button colors and listeners are fixed once built, and either listener may be null. Only
 * backgroundColor can change.
 */
class NavigationBarConfig(val rightButtonText: CharSequence,
                          val leftButtonText: CharSequence,
                          val rightButtonColor: Int,
                          val leftButtonColor: Int,
                          var backgroundColor: Int,
                          val rightButtonClickListener: View.OnClickListener?,
                          val leftButtonClickListener: View.OnClickListener?)
