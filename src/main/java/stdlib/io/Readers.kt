package stdlib.io

import java.io.Reader
import java.io.StringWriter
import java.io.Writer

/** Reads this reader content as a text and return it as String. */
fun Reader.readText(): String {
    val sb = StringWriter()
    copyTo(sb)
    return sb.toString()
}

/**
 * Copies until read returns a negative count and returns the total chars written. Neither stream
 * is closed here.
 */
fun Reader.copyTo(out: Writer, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    var charsCopied: Long = 0
    val buffer = CharArray(bufferSize)
    var chars = read(buffer)
    while (chars >= 0) {
        out.write(buffer, 0, chars)
        charsCopied += chars
        chars = read(buffer)
    }
    return charsCopied
}
