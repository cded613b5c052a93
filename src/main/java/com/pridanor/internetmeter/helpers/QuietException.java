package com.pridanor.internetmeter.helpers;

/**
 * Thrown by the database when this copy of the app is not verified.
 */
public class QuietException extends RuntimeException {
}
