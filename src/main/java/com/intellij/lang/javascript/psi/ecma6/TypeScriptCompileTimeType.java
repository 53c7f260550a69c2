package com.intellij.lang.javascript.psi.ecma6;

/**
 * A type that is computed at compile time from other types.
 */
public interface TypeScriptCompileTimeType extends TypeScriptType {
}
