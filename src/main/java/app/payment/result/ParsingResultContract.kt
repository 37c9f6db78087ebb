/*
 * Launches a given activity with the serializable input stored under one fixed extra key, then
 * reads the activity's serializable output back from that same key when the result arrives. The
 * caller and the launched activity must both use key for the hand-off to work.
 */
package app.payment.result

import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

import java.io.Serializable

open class ParsingResultContract<Input : Serializable, Output : Serializable, A : AppCompatActivity>(
    private val activityClass: Class<A>, val unexpectedIntent: (String) -> Output
) : ActivityResultContract<Input, Output>() {

	companion object {
        @JvmStatic
        val key = "ResultContractInputOutputParsingKey"
	}

	/**
	 * Create an intent that can be used for [android.app.Activity.startActivityForResult]
	 */
	override fun createIntent(context: Context, input: Input?): Intent {
		val intent = Intent(context, activityClass)
		intent.putExtra(key, input)
		return intent
	}

	/**
	 * Convert result obtained from [android.app.Activity.setResult] to the output object.
	 */
	override fun parseResult(resultCode: Int, intent: Intent?): Output {
		// The result code is ignored; a null intent or an absent extra is turned into an Output by
		// unexpectedIntent.
		return intent?.getSerializableExtra(key) as? Output
			?: unexpectedIntent("${this@ParsingResultContract}: received unexpected intent: $intent")
	}
}
