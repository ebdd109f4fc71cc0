/*
 * Declares a final class with no declared fields, constructors or methods.
 */
package com.callebex.sdk.prefs;

public final class EmptyStub {
}
