/*
 * Holds the distribution group id that AutoCheckObserver passes to ReleaseApi.
 */
package kh.android.dir.update

object AppCenterConfig {
	val channelGuid = "<appcenter-distribution-group-id>"

}
