package com.tallavik.cux.utils;

/**
 * Thrown when a request is not authorized.
 */
public class UnauthorizedException extends Exception
{
	/**
	 * This is a checked exception, so callers must catch or declare it.
	 */
	public UnauthorizedException(String mesage) {
		super(mesage);
	}
}
