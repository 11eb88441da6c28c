// Stand-in for the Facebook SDK, written for this app (not Facebook's code).
package com.facebook;

public enum HttpMethod {
    GET,
    POST
}
