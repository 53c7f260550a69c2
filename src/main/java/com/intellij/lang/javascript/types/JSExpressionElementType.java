/*
 * Marker interface with no members, so implementing it adds no behavior.
 */
package com.intellij.lang.javascript.types;

public interface JSExpressionElementType {
}
