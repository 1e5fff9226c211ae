// Stand-in for Play services' Status: the message that came with a (failed) result.
package com.google.android.gms.common.api;

public final class Status {
    private final String message;

    public Status(String message) { this.message = message; }

    public String getStatusMessage() { return message; }
}
