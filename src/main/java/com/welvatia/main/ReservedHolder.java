package com.welvatia.main;

/**
 * Holds no members and cannot be instantiated.
 */
public abstract class ReservedHolder {
    
}
