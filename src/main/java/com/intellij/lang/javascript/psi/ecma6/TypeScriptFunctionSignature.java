/*
 * A function signature that is both a function and a type member.
 */
package com.intellij.lang.javascript.psi.ecma6;

public interface TypeScriptFunctionSignature extends TypeScriptFunction, TypeScriptTypeMember {
}
