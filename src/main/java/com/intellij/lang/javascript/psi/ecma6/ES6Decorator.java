/*
 * A decorator, treated as a call-like expression, whose decorating expression may be null.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.util.ArrayFactory;

import org.jetbrains.annotations.Nullable;

public interface ES6Decorator extends JSCallLikeExpression, JSElement {
  ES6Decorator[] EMPTY_ARRAY = new ES6Decorator[0];
  /**
   * A count of zero reuses the shared empty array and any other count allocates a new one, so 3
   * gives a fresh array of three nulls.
   */
  ArrayFactory<ES6Decorator> ARRAY_FACTORY = count -> count == 0 ? EMPTY_ARRAY : new ES6Decorator[count];

  @Nullable JSExpression getExpression();
}
