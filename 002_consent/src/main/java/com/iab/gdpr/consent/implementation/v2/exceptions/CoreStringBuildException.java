/*
 * Unchecked, so build() callers are not forced to catch it; it carries only a message.
 */
package com.iab.gdpr.consent.implementation.v2.exceptions;

/**
 * Thrown by CoreStringBuilder.build() when its inputs can't make a valid core string.
 */
public class CoreStringBuildException extends RuntimeException {

    public CoreStringBuildException(String message) {
        super(message);
    }
}
