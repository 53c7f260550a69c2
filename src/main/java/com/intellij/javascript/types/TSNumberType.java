/*
 * Adds no members to TSType, and TSNumberLiteralType refines it further.
 */
package com.intellij.javascript.types;

public interface TSNumberType extends TSType {
}
