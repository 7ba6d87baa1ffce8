/* Stand-in for Google Play services' Task (stubs/): the real Play services library can't be had here. */
package com.google.android.gms.tasks;

/**
 * The outcome of an operation. The stand-ins finish their work before returning, so every Task
 * here is already complete: it holds either a result or the exception it failed with.
 */
public final class Task<T> {

    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        if (exception == null) {
            throw new IllegalArgumentException("exception must not be null");
        }
        return new Task<>(null, exception);
    }

    /** The result; a failed task throws a RuntimeException wrapping its failure. */
    public T getResult() {
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    /**
     * The result; a failed task throws its failure itself when it is of exceptionType, and a
     * RuntimeException wrapping it otherwise.
     */
    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exception != null && exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        return getResult();
    }

    /** The task is already complete, so the listener is called at once. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // This runs on the caller's thread before returning, while Play services post the listener
        // to the main thread.
        listener.onComplete(this);
        return this;
    }
}
