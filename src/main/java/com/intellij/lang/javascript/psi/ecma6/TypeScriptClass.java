/*
 * A TypeScript class that is both a general class and an ES6 class with type parameters.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;

public interface TypeScriptClass extends JSClass, TypeScriptTypeParameterListOwner, ES6Class {
}
