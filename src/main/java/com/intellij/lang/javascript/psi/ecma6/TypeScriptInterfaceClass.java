package com.intellij.lang.javascript.psi.ecma6;

/**
 * A class or an interface of TypeScript, whichever the declaration is.
 */
public interface TypeScriptInterfaceClass extends TypeScriptClass {
}
