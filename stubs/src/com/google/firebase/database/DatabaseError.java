// Stand-in for Firebase Realtime Database errors.
package com.google.firebase.database;

public class DatabaseError {

    /**
     * Keeps only the message, with no code or details.
     */
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
