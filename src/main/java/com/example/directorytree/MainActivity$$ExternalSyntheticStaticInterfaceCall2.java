/*
 * Declares an empty abstract class in this package, with no fields or methods.
 */
package com.example.directorytree;

public abstract class MainActivity$$ExternalSyntheticStaticInterfaceCall2 {
}
