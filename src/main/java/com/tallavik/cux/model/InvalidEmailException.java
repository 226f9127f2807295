/*
 * Checked exception without fields or message, recognised by its type only.
 */
package com.tallavik.cux.model;

public class InvalidEmailException extends Exception {
}
