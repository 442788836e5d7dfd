/*
 * build is the identity mapping: it returns the very String it receives.
 */
package com.pelreno.app.utils;

/**
 * Makes the "body" form value from the app's resource value, which it passes on unchanged.
 */
public class RequestBodyBuilder {
    public String build(String value) {
        return value;
    }
}
