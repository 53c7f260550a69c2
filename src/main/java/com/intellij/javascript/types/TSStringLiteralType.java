/*
 * A TSStringType subtype with no members of its own, told apart only by type.
 */
package com.intellij.javascript.types;

public interface TSStringLiteralType extends TSStringType {
}
