/*
 * A member-free subtype of TSType that callers tell apart by type checks.
 */
package com.intellij.javascript.types;

public interface TSAnyType extends TSType {
}
