/*
 * Adapts a TypeScript signature into a local implicit function named by the caller. It takes the
 * signature's resolved return type, null if unresolved, and turns each parameter into a parameter
 * item tied to the same provider.
 */
package com.intellij.lang.javascript.psi.types.typescript

import com.intellij.javascript.types.TSSignature
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitFunctionImpl
import com.intellij.psi.PsiElement

class JSFunctionItemFromTSSignature(
  signature: TSSignature,
  name: String,
  provider: PsiElement,
) : JSLocalImplicitFunctionImpl(name,
                                signature.resolvedReturnType?.asJSType(),
                                provider,
                                *signature.parameters.map { JSParameterItemFromTSSymbol(it, provider) }.toTypedArray())
