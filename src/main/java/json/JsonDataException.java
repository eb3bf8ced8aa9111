/*
 * An unchecked exception that keeps the original exception as its cause.
 */
package json;

public class JsonDataException extends RuntimeException {
    public JsonDataException(Throwable cause) {
        super(cause);
    }
}
