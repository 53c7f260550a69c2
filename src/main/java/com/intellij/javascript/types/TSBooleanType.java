/*
 * A TSType subtype with no members of its own, told apart by type.
 */
package com.intellij.javascript.types;

public interface TSBooleanType extends TSType {
}
