package org.xutils.http;

/** Stand-in for xUtils3's HttpMethod (the app only declares fields of it; requests are POSTs). */
public enum HttpMethod {
    POST
}
