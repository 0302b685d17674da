// Stand-in for Fast Android Networking's request priorities (see AndroidNetworking).
package com.androidnetworking.common;

public enum Priority {
    /**
     * Only two of the library's levels; LOW and IMMEDIATE are absent.
     */
    MEDIUM, HIGH
}
