/*
 * True for an empty sequence, or for one made only of whitespace characters.
 */
package stdlib.text

fun CharSequence.isBlank(): Boolean = length == 0 || indices.all { this[it].isWhitespace() }
