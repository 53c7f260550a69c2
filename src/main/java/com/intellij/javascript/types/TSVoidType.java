/*
 * A member-free TSType subtype that callers tell apart by instanceof checks.
 */
package com.intellij.javascript.types;

public interface TSVoidType extends TSType {
}
