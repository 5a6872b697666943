/*
 * Stand-in for the Fast Android Networking library (not served): request priority. OkHttp has no
 * priorities, so the value is accepted and not used.
 */
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
