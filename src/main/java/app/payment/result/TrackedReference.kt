package app.payment.result

import android.os.Parcelable

import java.lang.ref.WeakReference

import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.Serializable

/**
 * A `Parcelable` type that allows passing a reference across an Android's Activity's bundle as `Parcelable`
 */
@Parcelize
@Serializable
class TrackedReference<ReferenceType> internal constructor(
    private var uniqueID: Int = -1
) : java.io.Serializable, Parcelable {
    companion object { var references: HashMap<Int, Any> = hashMapOf() }

    constructor(reference: ReferenceType) : this() {
        // edge case of this type being accidentally wrapped in another instance
        check(reference !is TrackedReference<*>)

        // Only this id crosses the bundle. The object stays in the process-wide map and is found
        // again by the id once the bundle is restored.
        uniqueID = System.identityHashCode(this@TrackedReference)

        references[uniqueID] = reference as Any
    }

    val reference: ReferenceType? get() = references[uniqueID].let { if (it is WeakReference<*>) it.get() else it } as? ReferenceType

    // Store the reference weakly so that it is eligible to be garbage collected
    fun makeWeak() {
        reference?.let {
            references[uniqueID] = WeakReference<Any>(it)
        }
    }

    override fun toString(): String {
        return "TrackedReference(uniqueID=$uniqueID)"
    }

    /**
     * Equality and hash use only uniqueID, so a copy restored from a Parcel equals the instance
     * that registered the reference.
     */
    override fun hashCode(): Int = uniqueID

    override fun equals(other: Any?): Boolean {
        return (this === other) || (other is TrackedReference<*> && uniqueID == other.uniqueID)
    }

}
