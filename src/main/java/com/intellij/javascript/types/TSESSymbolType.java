/*
 * Marker subtype of TSType that declares nothing beyond its parent.
 */
package com.intellij.javascript.types;

public interface TSESSymbolType extends TSType {
}
