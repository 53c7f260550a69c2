/*
 * A function declaration that also reports its decorators as a non-null array.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSFunction;

import org.jetbrains.annotations.NotNull;

public interface ES6DecoratorDeclaration extends JSFunction {
  ES6Decorator @NotNull [] getDecorators();
}
