/*
 * Resolves a property name written inside an object literal to the declarations it matches in the
 * literal's contextual type. The TypeScript compiler evaluation service is asked for that type
 * first. If it gives one, the name is looked up on the type itself and then on its union members.
 * Otherwise the dialect's expected contextual type is walked by a qualified item processor. When
 * neither path finds anything, the property resolves to itself, so the result is never empty once
 * the property has a name.
 */
package com.intellij.lang.javascript.psi.resolve

import com.intellij.javascript.types.TSType
import com.intellij.javascript.types.TSUnionType
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory
import com.intellij.lang.javascript.psi.JSExpectedTypeKind
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature
import com.intellij.lang.javascript.psi.impl.JSPropertyNameReference
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElement
import com.intellij.lang.javascript.psi.types.JSIntersectionType
import com.intellij.lang.typescript.resolve.TypeScriptCompilerEvaluationFacade
import com.intellij.openapi.components.service
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveResult
import com.intellij.psi.impl.source.resolve.ResolveCache

object JSPropertyNameResolver : ResolveCache.PolyVariantResolver<JSPropertyNameReference> {
  override fun resolve(reference: JSPropertyNameReference, incompleteCode: Boolean): Array<ResolveResult> {
    val property: JSProperty = reference.getElement()
    val name: String = property.getName() ?: return ResolveResult.EMPTY_ARRAY

    // Precondition: the property must be a direct child of an object literal, or this cast throws.
    val parent = property.getParent() as JSObjectLiteralExpression

    val service = parent.getProject().service<TypeScriptCompilerEvaluationFacade>()
    val type: TSType? = service.getContextualTSTypeFromService(parent, false)
    val result = if (type != null) {
      var symbol = type.getProperty(name)
      // Union members are tried only when the whole type lacks the name, and in order: the first
      // member that has it wins, so the same name in a later member is ignored.
      if (symbol == null && type is TSUnionType) {
        for (t in type.getTypes()) {
          symbol = t.getProperty(name)
          if (symbol != null) {
            break
          }
        }
      }
      // distinct() merges repeated PSI declarations of the found symbol into one result each.
      if (symbol == null) ResolveResult.EMPTY_ARRAY
      else JSResolveResult.toResolveResults(symbol.findPsiDeclarations().distinct())
    }
    else resolveWithQualifiedItemProcessor(parent, property, name)

    // An unresolved property name resolves to the property itself
    return if (result.isNotEmpty()) result else arrayOf<ResolveResult>(JSResolveResult(property))
  }

  private fun resolveWithQualifiedItemProcessor(parent: JSObjectLiteralExpression,
                                                property: JSProperty,
                                                name: String): Array<ResolveResult> {
    val type = JSDialectSpecificHandlersFactory.findExpectedType(parent, JSExpectedTypeKind.CONTEXTUAL)
               ?: return ResolveResult.EMPTY_ARRAY
    val processor = JSDialectSpecificHandlersFactory.forElement(property).createJSQualifiedItemProcessor(
      ResolveResultSink(
        property,
        name
      ), property
    )
    val containingFile = property.getContainingFile()
    // Each intersection component is fed to the same processor, so matches from all components
    // collect in one result set.
    if (type is JSIntersectionType) {
      for (typeComponent in type.getTypes()) {
        processor.process(typeComponent, JSEvaluateContext(containingFile))
      }
    }
    else processor.process(type, JSEvaluateContext(containingFile))
    val results = processor.getResultsAsResolveResults()
    // Index-signature hits are dropped, and results whose proxies share an explicit element are
    // merged. If that leaves nothing, the raw results are returned, so a name matched only through
    // an index signature still resolves.
    return results
      .filterNotNull()
      .filter { it.element !is TypeScriptIndexSignature }
      .distinctBy { JSPropertyNameResolver.getExplicitElement(it) }
      .toTypedArray().takeIf { it.isNotEmpty() } ?: results
  }

  private fun getExplicitElement(rr: ResolveResult): PsiElement? {
    return rr.getElement()?.getExplicitElement()
  }

  /**
   * Maps a proxy implicit element to its explicit element, so a proxy and the declaration behind
   * it count as one when deduplicating.
   */
  private fun PsiElement.getExplicitElement(): PsiElement {
    return if (this is TypeScriptProxyImplicitElement) this.explicitElement else this
  }
}
