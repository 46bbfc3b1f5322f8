// Stand-in for the Play services Task under the obfuscated name the sources use: an already
// finished task, which runs each listener as it is added.
package c.e.b.b.h;

public final class i_2<T> {
    private final T result;
    private final Exception exception;

    private i_2(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> i_2<T> succeeded(T result) {
        return new i_2<>(result, null);
    }

    public static <T> i_2<T> failed(Exception exception) {
        return new i_2<>(null, exception);
    }

    /** addOnCompleteListener */
    public i_2<T> b(d_2<T> listener) {
        listener.a(this);
        return this;
    }

    /** getException */
    public Exception i() {
        return exception;
    }

    /** isSuccessful */
    public boolean n() {
        return exception == null;
    }
}
