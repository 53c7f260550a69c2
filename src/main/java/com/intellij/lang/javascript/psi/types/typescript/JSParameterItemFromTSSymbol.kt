/*
 * Presents a TypeScript parameter symbol as a JavaScript parameter item that also serves as its
 * own type decorator. The rest and optional flags are read from the symbol and from the PSI
 * declarations it finds. The simple type is built from the symbol's type and wrapped as a rest
 * type when any declaration is a rest parameter.
 */
package com.intellij.lang.javascript.psi.types.typescript

import com.intellij.javascript.types.TSAnyType
import com.intellij.javascript.types.TSSymbol
import com.intellij.lang.javascript.psi.JSOptionalOwner
import com.intellij.lang.javascript.psi.JSParameterItem
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner
import com.intellij.lang.javascript.psi.types.JSRestTypeImpl
import com.intellij.psi.PsiElement
import com.intellij.util.Function

class JSParameterItemFromTSSymbol(
  private val symbol: TSSymbol,
  val functionProvider: PsiElement,
) : JSParameterItem, JSParameterTypeDecorator {

  override fun getName(): String = symbol.escapedName

  /**
   * An any type is reported only if it was written. A lone declaration with no type element, as in
   * function f(a), yields null, while a: any, or several declarations, keeps the any type.
   */
  override fun getSimpleType(): JSType? {
    val type = symbol.type
    if (type is TSAnyType) {
      // an untyped single declaration has no explicit type to report
      val psiDeclaration = symbol.findPsiDeclarations().singleOrNull() as? JSTypeDeclarationOwner
      if (psiDeclaration != null && psiDeclaration.typeElement == null) {
        return null
      }
    }
    val jsType = type?.asJSType() ?: return null
    return if (isRest) JSRestTypeImpl(jsType, jsType.source) else jsType
  }

  override fun isRest(): Boolean = symbol.findPsiDeclarations().filterIsInstance<JSParameterItem>().any { it.isRest }

  override fun isOptional(): Boolean = symbol.isOptional
                                       || symbol.findPsiDeclarations().filterIsInstance<JSOptionalOwner>().any { it.isOptional }

  override fun getTypeDecorator(): JSParameterTypeDecorator = this

  override fun isExplicitlyDeclared(): Boolean = true

  override fun copyTypeHierarchy(childTransform: Function<in JSType?, out JSType?>): JSParameterTypeDecorator = this
}
