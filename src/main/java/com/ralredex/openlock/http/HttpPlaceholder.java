/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.ralredex.openlock.http;

class HttpPlaceholder {
}
