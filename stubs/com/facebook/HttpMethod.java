// Stand-in for the Facebook SDK (sign-in service): the Graph request method the app uses.
package com.facebook;

public enum HttpMethod {
    /**
     * Only DELETE; the real enum also has GET and POST.
     */
    DELETE
}
