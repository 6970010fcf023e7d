/*
 * Stand-in for the LINE SDK's response codes.
 */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL
}
