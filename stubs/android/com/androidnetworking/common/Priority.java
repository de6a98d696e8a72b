/* Stand-in for com.androidnetworking.common.Priority (see AndroidNetworking). */
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
