/*
 * A TSType subtype that declares nothing and is distinguished by type alone.
 */
package com.intellij.javascript.types;

public interface TSUndefinedType extends TSType {
}
