package app.payment.result

import java.io.Serializable

/**
 * Open error class to be used as  a bound in [PaymentResult.Failure]
 * Singular value hierarchy for [RegistrationError] and [ProcessError]
 */
@kotlinx.serialization.Serializable
sealed class PaymentError : Serializable
