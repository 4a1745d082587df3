/*
 * Holds three permission flags, each false until set.
 */
package net.selnevik.jphoto

data class ListPriviliges(
    var camera: Boolean = false,
    var writeExternalStorage: Boolean = false,
    var accessFineLocation: Boolean = false
)
