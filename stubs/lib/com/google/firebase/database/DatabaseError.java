package com.google.firebase.database;

/** A failed read; the stand-in never fails. */
public class DatabaseError {
}
