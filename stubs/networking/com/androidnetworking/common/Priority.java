/*
 * Stand-in for Fast Android Networking's request priority (see AndroidNetworking in this folder).
 */
package com.androidnetworking.common;

public enum Priority {
    MEDIUM
}
