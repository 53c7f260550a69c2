package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;

/**
 * The scope of an external module without a module declaration: a file with imports or exports.
 */
public interface TypeScriptImplicitModule extends JSElement, JSAttributeListOwner {
}
