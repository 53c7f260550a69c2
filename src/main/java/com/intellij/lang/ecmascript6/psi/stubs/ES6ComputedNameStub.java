/*
 * Stub of a computed name that stores its expression as a property name and a reference name, and
 * records whether it is numeric.
 */
package com.intellij.lang.ecmascript6.psi.stubs;

import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

import org.jetbrains.annotations.Nullable;

public interface ES6ComputedNameStub extends JSStubElement<ES6ComputedName> {
  @Nullable String getExpressionAsPropertyName();

  @Nullable String getExpressionAsReferenceName();

  boolean isExpressionNumericLiteral();
}
