// Stand-in for Firebase Realtime Database exceptions: thrown for invalid keys, unsupported values
// and failed type conversions.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }
}
