/*
 * An empty type for a result consumer; ResponseCallback casts it to PostCardDataCallback.
 */
package app.payment.network;

public interface ResultListener<T> {
}
