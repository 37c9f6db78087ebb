package app.payment.result

import android.os.Parcelable
import eu.quamera.pia.card.RegistrationResponseCapture
import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.Serializable

@Serializable
/**
 * Result of the payment flow.
 * The three values cover success, failure and cancellation
 * @param ErrorType The type of error that can be expected for the [Failure] result case
 */
sealed class PaymentResult<ErrorType : PaymentError> : java.io.Serializable {

    /**
     * Positive payment completion
     */
    @Serializable
    @Parcelize
    data class Success (val transactionID: String) : PaymentResult<PaymentError>(), java.io.Serializable, Parcelable{
        /**
         * A null capture yields an empty transaction ID instead of failing construction.
         */
        constructor(capture: RegistrationResponseCapture?) : this(capture?.capturedTransactionID ?: "")
   }

    /**
     * Negative payment completion
     */
    @Serializable
    @Parcelize
    data class Failure<T>(val transactionID: String?, val processError: T) : PaymentResult<T>(), java.io.Serializable, Parcelable
            where T : PaymentError, T: Parcelable {
        // Although the primary constructor accepts a null transactionID, this path never passes
        // null. A null capture becomes an empty string, so a missing capture and an empty ID look
        // the same.
        constructor(capture: RegistrationResponseCapture?, processError: T) :
                this(capture?.capturedTransactionID ?: "", processError)
    }

    /**
     * Cancelling payment cycle
     */
    @Serializable
    @Parcelize
    data class Cancellation(val transactionID: String?, val reason: String)  : PaymentResult<PaymentError>(), java.io.Serializable, Parcelable{
        /**
         * As in Failure, a null capture gives an empty string here, never null.
         */
        constructor(capture: RegistrationResponseCapture?, reason: String) :
                this(capture?.capturedTransactionID ?: "", reason)
    }
}
