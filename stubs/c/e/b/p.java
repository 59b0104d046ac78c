// Stand-in for the HTTP request library's response (code name c.e.b.p).
package c.e.b;

import android.net.Uri;

/**
 * Holds one call's sent URL, status code, parsed body and parse error. Headers.c looks the status
 * text up in a fixed table and gives an empty string for any code not listed there, where the
 * public library reports the server's own text.
 */
public class p<T> {
    private final Request request;
    private final Headers headers;
    private final T result;
    private final Exception exception;

    public p(Request request, Headers headers, T result, Exception exception) {
        this.request = request;
        this.headers = headers;
        this.result = result;
        this.exception = exception;
    }

    /** The exception met while parsing the body, or null. */
    public Exception a() {
        return exception;
    }

    public Headers b() {
        return headers;
    }

    public Request c() {
        return request;
    }

    /** The parsed body, or null when it could not be parsed. */
    public T d() {
        return result;
    }

    /** The response's status line. */
    public static class Headers {
        private final int code;

        public Headers(int code) {
            this.code = code;
        }

        public int a() {
            return code;
        }

        public String c() {
            switch (code) {
                case 200: return "OK";
                case 201: return "Created";
                case 202: return "Accepted";
                case 204: return "No Content";
                case 301: return "Moved Permanently";
                case 302: return "Found";
                case 304: return "Not Modified";
                case 400: return "Bad Request";
                case 401: return "Unauthorized";
                case 403: return "Forbidden";
                case 404: return "Not Found";
                case 405: return "Method Not Allowed";
                case 409: return "Conflict";
                case 422: return "Unprocessable Entity";
                case 429: return "Too Many Requests";
                case 500: return "Internal Server Error";
                case 502: return "Bad Gateway";
                case 503: return "Service Unavailable";
                default: return "";
            }
        }
    }

    /** The request as it was sent. */
    public static class Request {
        private final String uri;

        public Request(String uri) {
            this.uri = uri;
        }

        public Uri i() {
            return Uri.parse(uri);
        }
    }
}
