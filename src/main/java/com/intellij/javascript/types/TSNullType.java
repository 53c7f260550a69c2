/*
 * A member-free TSType subtype that is recognised through instanceof checks.
 */
package com.intellij.javascript.types;

public interface TSNullType extends TSType {
}
