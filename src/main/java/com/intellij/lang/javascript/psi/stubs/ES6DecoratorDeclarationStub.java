/*
 * Stub type for decorator declarations, reusing the function stub accessors unchanged.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.ES6DecoratorDeclaration;

public interface ES6DecoratorDeclarationStub extends JSFunctionStubBase<ES6DecoratorDeclaration> {
}
