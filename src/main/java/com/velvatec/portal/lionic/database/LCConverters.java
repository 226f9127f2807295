/*
 * Declares no conversion methods, so registering it adds no type conversions.
 */
package com.velvatec.portal.lionic.database;

class LCConverters {
}
