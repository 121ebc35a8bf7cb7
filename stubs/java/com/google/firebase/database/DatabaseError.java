// Stand-in for the Firebase Realtime Database client: an in-memory database for this app's build; not the real SDK.
package com.google.firebase.database;

/** An error from the database; the in-memory stand-in never produces one itself. */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) { this.message = message; }

    public String getMessage() { return message; }

    @Override public String toString() { return "DatabaseError: " + message; }
}
