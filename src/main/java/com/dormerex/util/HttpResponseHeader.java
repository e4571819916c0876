package com.dormerex.util;

/**
 * Marks a class that builds HTTP response headers.
 */
public interface HttpResponseHeader {
}
