/*
 * Stand-in for Fast Android Networking's error (see AndroidNetworking in this folder): a failed
 * connection, an HTTP error code or a reply that is not JSON.
 */
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
