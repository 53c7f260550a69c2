/*
 * A function type node that adds no members to the base type node.
 */
package com.intellij.lang.javascript.psi.ecma6;

public interface TypeScriptFunctionType extends TypeScriptType {
}
