/*
 * Qualified stub for TypeScript interfaces, adding nothing to JSQualifiedStub.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;

public interface TypeScriptInterfaceStub extends JSQualifiedStub<TypeScriptInterface> {
}
