/*
 * Reads children, call arguments, XML attributes and literal string values from PSI elements,
 * preferring loaded stubs over the AST. Each helper first checks that the element is stub-based.
 * If a stub is loaded it reads the child stubs, and otherwise it walks the PSI children, keeping
 * only stub-based ones so both paths agree. Elements that are not stub-based yield an empty list
 * or null. The KClass overload of getStubSafeChildren is the shared core behind the attribute,
 * decorator and children helpers.
 */
@file:JvmName("JSStubSafeUtil")
package com.intellij.lang.javascript.psi.util

import com.intellij.extapi.psi.StubBasedPsiElementBase
import com.intellij.lang.javascript.JSStringUtil
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList
import com.intellij.psi.PsiElement
import com.intellij.psi.StubBasedPsiElement
import com.intellij.psi.impl.source.PsiFileImpl
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag
import kotlin.reflect.KClass
import kotlin.reflect.full.safeCast

val XmlTag.stubSafeAttributes: List<XmlAttribute>
  get() {
    return getStubSafeChildren<XmlAttribute>()
  }

fun XmlTag.stubSafeGetAttribute(qname: String): XmlAttribute? =
  stubSafeAttributes.firstOrNull { it.name == qname }

val JSCallExpression.stubSafeCallArguments: List<PsiElement>
  get() {
    if (!JSStubBasedPsiTreeUtil.isStubBased(this)) return emptyList()
    val stub = (this as StubBasedPsiElementBase<*>).stub
    if (stub != null) {
      val methodExpr = stubSafeMethodExpression
      // Child stubs also hold the callee and any type argument list, so both are removed; a stub
      // with children [callee, typeArgs, a, b] yields [a, b].
      return stub.childrenStubs.map { it.psi }.filter { it !== methodExpr && it !is TypeScriptTypeArgumentList }.toList()
    }
    else {
      // Without a stub, parentheses are stripped and only stub-based arguments are kept, matching
      // what the stub path can return.
      return this.arguments.mapNotNull { JSUtils.unparenthesize(it)?.takeIf { el -> JSStubBasedPsiTreeUtil.isStubBased(el) } }
    }
  }

val ES6Decorator.stubSafeCallArguments: List<PsiElement>
  get() {
    val expr = this.stubSafeChildren.firstOrNull() as? JSCallExpression
    return expr?.stubSafeCallArguments ?: emptyList()
  }

inline fun <reified T : PsiElement> PsiElement.getStubSafeChildren(): List<T> {
  return getStubSafeChildren(T::class)
}

inline val PsiElement.stubSafeChildren: List<PsiElement>
  @JvmName("getStubSafeChildrenProperty")
  get() {
    return getStubSafeChildren<PsiElement>()
  }

fun <T : PsiElement> PsiElement.getStubSafeChildren(clazz: KClass<T>): List<T> {
  if (JSStubBasedPsiTreeUtil.isStubBased(this)) {
    (this as StubBasedPsiElementBase<*>).stub?.childrenStubs?.mapNotNull { clazz.safeCast(it.psi) }?.let { return it }
    // no stub loaded: fall back to the stub-based PSI children
    return children.mapNotNull { (clazz.safeCast(it))?.takeIf { JSStubBasedPsiTreeUtil.isStubBased(it) } }.toList()
  }
  else if (this is PsiFileImpl) {
    // Files read their green stub tree when one exists, and otherwise read the PSI children
    // filtered to stub-based elements.
    return withGreenStubOrAst(
            // stubs
            { holder -> holder.childrenStubs.mapNotNull { clazz.safeCast(it.psi) } },
            // ast
            { holder ->
              holder.psi.children.mapNotNull { (clazz.safeCast(it))?.takeIf { JSStubBasedPsiTreeUtil.isStubBased(it) } }.toList()
            })
  }
  return emptyList()
}

val JSLiteralExpression.stubSafeStringValue: String?
  get() {
    if (!JSStubBasedPsiTreeUtil.isStubBased(this)) return null

    // A stub supplies the significant value, unquoted but not unescaped; without a stub, only
    // quoted literals produce a string.
    if ((this as? StubBasedPsiElement<*>)?.stub != null) {
      return significantValue?.let { JSStringUtil.unquoteWithoutUnescapingStringLiteralValue(it) }
    }
    else {
      return if (this.isQuotedLiteral) this.getStringValue() else null
    }
  }
