/*
 * Holds a flow's header settings and optional navigation-bar settings; both can be reassigned.
 */
package app.navigation

data class FlowInfo(var headerConfig: HeaderConfig, var navigationBarConfig: NavigationBarConfig?)
