/*
 * An array type node that adds no members to the base type node.
 */
package com.intellij.lang.javascript.psi.ecma6;

public interface TypeScriptArrayType extends TypeScriptType {
}
