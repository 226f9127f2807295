/*
 * Declares an empty class with no fields or methods.
 */
package com.velvatec.portal.util;

public class MyBackupAgent {}
