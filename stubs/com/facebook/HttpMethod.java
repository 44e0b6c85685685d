// Stand-in for the Facebook SDK (sign-in is not rebuilt; no network): the method of a Graph request.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
