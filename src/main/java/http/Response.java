/*
 * Holds the status code and body of one server reply, both fixed when built, and the constructor
 * is open only to the http package.
 */
package http;

public class Response {
    private final int code;
    private final Object body;

    Response(int code, Object body) {
        this.code = code;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public Object body() {
        return body;
    }
}
