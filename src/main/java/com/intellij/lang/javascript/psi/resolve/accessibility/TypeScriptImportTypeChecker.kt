package com.intellij.lang.javascript.psi.resolve.accessibility

import com.intellij.lang.ASTNode
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.resolve.AccessibilityProcessingHandler
import com.intellij.lang.javascript.psi.resolve.JSResolveResult
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

/**
 * Reports names brought in by a type-only import (`import type {A} from "m"` or `import {type A} from "m"`) when they
 * are used as values.
 */
object TypeScriptImportTypeChecker : JSAccessibilityChecker() {
  /**
   * Checks only value uses in TypeScript files. In a type context a type-only import is allowed.
   * Without a resolve processor there is no place, so the check stays off.
   */
  override fun isAvailable(handler: AccessibilityProcessingHandler?, resolveProcessor: SinkResolveProcessor<*>?): Boolean {
    val place = resolveProcessor?.getPlace() ?: return false
    return !resolveProcessor.isTypeContext && DialectDetector.isTypeScript(place)
  }

  override fun getSuitableClasses(): Array<Class<out JSElement>> =
    arrayOf(ES6ImportSpecifier::class.java, ES6ImportedBinding::class.java)

  override fun checkImpl(place: PsiElement?, element: PsiElement): JSResolveResult.ProblemKind? =
    if (isTypeOnlyImport(element)) JSResolveResult.ProblemKind.ELEMENT_IS_NOT_ACCESSIBLE else null

  /**
   * The `type` keyword stands first in the specifier, or right after `import` in its declaration.
   */
  @JvmStatic
  fun isTypeOnlyImport(element: PsiElement): Boolean {
    // This is the `import {type A}` form. The specifier's first child may be a composite node, so
    // firstToken looks one level down into it.
    if (element is ES6ImportSpecifier && firstToken(element) == JSTokenTypes.TYPE_KEYWORD) return true
    val declaration = PsiTreeUtil.getParentOfType(element, ES6ImportExportDeclaration::class.java) ?: return false
    var child = declaration.node.firstChildNode
    // Skips to the `import` keyword. If there is none, child ends up null and the result is false.
    while (child != null && child.elementType != JSTokenTypes.IMPORT_KEYWORD) child = child.treeNext
    child = nextToken(child?.treeNext)
    // `import type from "m"` imports a default binding named `type`
    return child?.elementType == JSTokenTypes.TYPE_KEYWORD && nextToken(child.treeNext)?.elementType != JSTokenTypes.FROM_KEYWORD
  }

  /**
   * Skips nodes whose text is blank, such as whitespace. Returns null when the siblings run out.
   */
  private fun nextToken(node: ASTNode?): ASTNode? {
    var child = node
    while (child != null && child.text.isBlank()) child = child.treeNext
    return child
  }

  /**
   * Returns the type of the first child's own first child when it has one. Otherwise it returns
   * the type of the first child itself. Null when the element has no children.
   */
  private fun firstToken(element: PsiElement) = element.node.firstChildNode?.let { first ->
    if (first.firstChildNode != null) first.firstChildNode.elementType else first.elementType
  }
}
