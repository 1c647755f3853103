/*
 * Performs blocking HTTP GET requests to two endpoints and turns their JSON replies into Order
 * objects. observeOrder wraps one request in an Observable that does the network work on the io
 * scheduler and delivers on the main thread. OrderEmitter picks the order lookup when no email is
 * given and the serial check otherwise. Each request parses the body on status 200, turns every
 * other status into an ApiException whose message the caller can display, and disconnects in a
 * finally block. Exceptions thrown inside the emitter reach the subscriber's error handler through
 * Observable.create.
 */
package app.android.dir.payment

import android.content.Context
import com.google.gson.Gson
import com.taotao.cleaner.R
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kh.android.dir.Dir
import moe.ixvilio.dir.api.pay.Order
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale

@Suppress("PrivatePropertyName")
object OrderService {
	/**
	 * Addresses of the order API and the licence server; settable so that a run can point them at a
	 * server on this machine.
	 */
	var orderUrl = "https://api.example/api/order"
	var licenceUrl = "https://license.example/check"

	/**
	 * Because of subscribeOn, the blocking call never runs on the subscribing thread, and disposal
	 * is also moved to io.
	 */
	fun observeOrder(order: String, email: String?, context: Context): Observable<Order> = Observable.create<Order>(OrderEmitter(email, order, context))
			.subscribeOn(Schedulers.io())
			.unsubscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())

	@Throws(IOException::class, ApiException::class)
	fun fetchOrder(orderNo: String, context: Context): Order {
		// The order number is URL-encoded, so spaces or ampersands in user input cannot break the
		// query.
		val connection = URL("$orderUrl?order=${URLEncoder.encode(orderNo, "UTF-8")}")
				.openConnection() as HttpURLConnection
		try {
			connection.requestMethod = "GET"
			val order = BillingUtils.getOrder()
			connection.setRequestProperty("X-Dir-Version", 844.toString())
			connection.setRequestProperty("X-Dir-Locale", Locale.getDefault().country)
			connection.setRequestProperty("X-Pkg", context.packageName)
			connection.setRequestProperty("X-Version", 844.toString())
			// The stored billing record supplies two headers; a missing order string is sent as
			// empty.
			connection.setRequestProperty("X-Billing-ID", order.order ?: "")
			connection.setRequestProperty("X-Dir-ID", Dir.device.deviceId())
			connection.setRequestProperty("X-Dir-U", Dir.device.userId())
			connection.setRequestProperty("X-Billing-Method", order.type.toString())
			connection.connect()
			when (connection.responseCode) {
				200 -> {
				}
				400 -> throw ApiException("Information necessary is missing")
				// The server's reason phrase is shown unless it is blank or the generic not-found
				// text, in which case the localized invalid message is used.
				401 -> throw ApiException(
						connection.responseMessage?.let {
							if (it.isNotBlank() && it != "Cannot find your order") it else null
						} ?: context.getString(R.string.activate_invalid)
				)
				500 -> throw ApiException("Server DOWN")
				else -> throw ApiException("Unexpected response ${connection.responseCode}")
			}
			// Each line is rejoined with a newline, so the body ends in one trailing newline,
			// which Gson accepts as whitespace.
			val str = connection.inputStream?.let {
				val buffer = StringBuffer()
				val bufferedReader = BufferedReader(InputStreamReader(it))
				var s: String?
				while (true) {
					s = bufferedReader.readLine()
					if (s == null) break
					buffer.append("$s\n")
				}
				return@let buffer.toString()
			} ?: throw IllegalStateException("Str is null.")
			return Gson().fromJson(str, Order::class.java)
		} finally {
			connection.disconnect()
		}
	}

	@Throws(IOException::class, ApiException::class)
	fun checkSerial(serialNo: String, email: String, context: Context): Order {
		val connection = URL("$licenceUrl?serial=${URLEncoder.encode(serialNo, "UTF-8")}&email=${URLEncoder.encode(email, "UTF-8")}")
				.openConnection() as HttpURLConnection
		try {
			connection.requestMethod = "GET"
			connection.setRequestProperty("X-PLS-Device", Dir.device.deviceId())
			connection.setRequestProperty("X-PLS-Product", 63.toString())
			connection.connect()
			when (connection.responseCode) {
				200 -> {
				}
				400 -> throw ApiException("Information necessary is missing")
				// Here the generic phrase is Unauthorized: a 401 with that reason yields the
				// localized invalid message, while a 401 with reason Expired yields Expired.
				401 -> throw ApiException(
						connection.responseMessage?.let {
							if (it.isNotBlank() && it != "Unauthorized") it else null
						} ?: context.getString(R.string.activate_invalid)
				)
				500 -> throw ApiException(connection.responseMessage ?: "Server DOWN")
				else -> throw ApiException("Unexpected response ${connection.responseCode} ${connection.responseMessage}")
			}
			val str = connection.inputStream?.let {
				val buffer = StringBuffer()
				val bufferedReader = BufferedReader(InputStreamReader(it))
				var s: String?
				while (true) {
					s = bufferedReader.readLine()
					if (s == null) break
					buffer.append("$s\n")
				}
				return@let buffer.toString()
			} ?: throw IllegalStateException("Str is null.")
			val license = Gson().fromJson(str, StoreLicense::class.java)
			// The result pairs the server's serial and email with the serial the user typed; the
			// server's fields stay null if the reply lacks them.
			return Order(license.serial, serialNo, 5, license.email)
		} finally {
			connection.disconnect()
		}
	}

	class ApiException(message: String) : Exception(message) {}

	private class OrderEmitter(
			private val email: String?,
			private val orderNo: String,
			private val context: Context
	) : ObservableOnSubscribe<Order> {
		/**
		 * Emits exactly one Order and then completes; a thrown exception skips both and becomes an
		 * error.
		 */
		override fun subscribe(emitter: ObservableEmitter<Order>) {
			emitter.onNext(
					if (email == null) fetchOrder(orderNo, context) else checkSerial(orderNo, email, context)
			)
			emitter.onComplete()
		}
	}
}
