/*
 * Holds the header title, an optional subtitle and a changeable visibility flag.
 */
package app.navigation

class HeaderConfig constructor(val titleText: CharSequence, val subtitle: CharSequence?, var visible: Boolean)
