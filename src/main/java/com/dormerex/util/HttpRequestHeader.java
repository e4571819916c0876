package com.dormerex.util;

/**
 * Marks a class that builds HTTP request headers.
 */
public interface HttpRequestHeader {
}
