// The text shown to the user for a failed request.
package kh.android.dir.util

import com.taotao.cleaner.R
import kh.android.dir.Dir
import java.io.IOException

object ErrorMessages {
    /**
     * A server's refusal (its message) as it is; an unreachable server as pay_error_network.
     */
    fun messageFor(throwable: Throwable): CharSequence? =
            if (throwable is IOException) Dir.context.getString(R.string.pay_error_network)
            else throwable.message ?: throwable.toString()
}
