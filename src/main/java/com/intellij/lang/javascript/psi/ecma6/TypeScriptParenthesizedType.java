/*
 * Marker type node that adds no members of its own to TypeScriptType.
 */
package com.intellij.lang.javascript.psi.ecma6;

public interface TypeScriptParenthesizedType extends TypeScriptType {
}
