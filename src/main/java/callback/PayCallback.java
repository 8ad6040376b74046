/*
 * One-method callback through which a pay channel hands back its result of type T.
 */
package callback;

/** The result of an outside pay channel; called off the main thread. */
public interface PayCallback<T> {
    void onResult(T result);
}
