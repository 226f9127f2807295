/*
 * Checked exception holding a message, such as the error description a token reply reports.
 */
package com.tallavik.cux.content_provider;

public class ConfigError extends Exception {
    public ConfigError(String msg){
        super(msg);
    }
}
