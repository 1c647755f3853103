/*
 * Connects an activation form to OrderService. It holds the form's serial field, its error layout
 * and, for the full layout only, an email field, and it validates and submits them. Whether an
 * email field is bound decides which server check runs. Results come back either as error text on
 * the layout or as a callback. As a Disposable it stands for the latest request, so isDisposed is
 * true before any submission and after that request ends or is disposed.
 */
package app.android.dir.payment

import android.content.Context
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.taotao.cleaner.R
import io.reactivex.disposables.Disposable
import kh.android.dir.binding.HtmlInputBinding
import kh.android.dir.binding.TextInputBinding
import kh.android.dir.util.ErrorMessages
import moe.ixvilio.dir.api.pay.Order

@Suppress("PrivatePropertyName", "LocalVariableName", "MemberVisibilityCanBePrivate")
class OrderChecker
constructor(private val mContext: Context, private val mCallback: Callback) : Disposable {
	private var serialInput: TextInputEditText? = null
	private var serialLayout: TextInputLayout? = null
	private var emailInput: TextInputEditText? = null
	private var disposable: Disposable? = null

	override fun isDisposed(): Boolean = disposable?.isDisposed ?: true

	override fun dispose() = disposable?.dispose() ?: Unit

	companion object Factory {
		fun create(binding: TextInputBinding, callback: Callback): OrderChecker {
			val ret = OrderChecker(binding.root.context, callback)
			ret.serialInput = binding.serialField
			ret.serialLayout = binding.serialLayout
			ret.emailInput = binding.emailField
			return ret
		}

		fun create(binding: HtmlInputBinding, callback: Callback): OrderChecker {
			val ret = OrderChecker(binding.root.context, callback)
			ret.serialInput = binding.inputField
			ret.serialLayout = binding.inputLayout
			// The compact layout has no email field, so its submissions always go to the order
			// lookup.
			ret.emailInput = null
			return ret
		}
	}

	fun bindFullLayout(binding: TextInputBinding) {
		serialInput = binding.serialField
		serialLayout = binding.serialLayout
		emailInput = binding.emailField
	}

	fun bindCompactLayout(binding: HtmlInputBinding) {
		serialInput = binding.inputField
		serialLayout = binding.inputLayout
		emailInput = null
	}

	fun submitActivation() {
		val inputField = serialInput ?: return
		// A blank serial, or a bound but blank email, ends the call without showing any message.
		val textField = inputField.text!!.toString()
		if (textField == "") return
		emailInput?.let { if (it.text!!.toString() == "") return }
		val layout = serialLayout ?: return
		// Clears the error from a previous attempt before the new request starts.
		layout.error = null
		disposable = OrderService.observeOrder(
				textField, emailInput?.let { it.text!!.toString() }, mContext
		).doOnSubscribe {
			mCallback.setEnabled(false)
		}.doFinally {
			mCallback.setEnabled(true)
		}.subscribe({ order ->
			if (order.type != 0) {
				BillingUtils.handleUnlock(order)
				mCallback.onActivated()
			} else serialLayout!!.error = mContext.getString(R.string.activate_invalid)
		}, {
			serialLayout!!.error = ErrorMessages.messageFor(it)
		})
	}

	interface Callback {
		fun setEnabled(enabled: Boolean)
		fun onActivated()
	}
}
