/*
 * Two visibility values, PUBLIC and PRIVATE, with no fields or methods.
 */
package com.tallavik.android.synapsesdk;

public enum VISIBILITY {
  PUBLIC,
  PRIVATE
}
