/*
 * Adds no members to TSType, and TSStringLiteralType refines it further.
 */
package com.intellij.javascript.types;

public interface TSStringType extends TSType {
}
