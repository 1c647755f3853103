/*
 * Holds one contributor's avatar link, name, description and page link.
 */
package kh.android.dir.about

data class Contributor(val avatarUrl: String?, val name: String, val desc: String,
                  var url: String) {

}
