/*
 * Adds no members to TSType and is recognised only by type checks.
 */
package com.intellij.javascript.types;

public interface TSBigIntType extends TSType {
}
