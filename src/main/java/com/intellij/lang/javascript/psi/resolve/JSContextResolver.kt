/*
 * Works out which namespace `this` stands for at a given JavaScript element, and records the
 * element that answer was based on. A private resolver instance runs one pass of
 * `doResolveContext`, which tries several sources in turn. It first checks JSDoc context types,
 * then the enclosing class, then the shape around the nearest non-arrow function (object-literal
 * property, `new`, `apply`/`bind`, assignment, or declaration). Helpers overwrite `resolveResult`
 * as they go, so it ends up holding the element from the last helper that ran. The companion entry
 * points read that value after the pass: it becomes an extra object-literal type, or the fallback
 * `this` target.
 */
package com.intellij.lang.javascript.psi.resolve

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment
import com.intellij.lang.javascript.documentation.JSDocumentationUtils
import com.intellij.lang.javascript.index.FrameworkIndexingHandler
import com.intellij.lang.javascript.index.JSSymbolUtil
import com.intellij.lang.javascript.psi.JSArgumentList
import com.intellij.lang.javascript.psi.JSAssignmentExpression
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSElementBase
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSFieldVariable
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSFunctionProperty
import com.intellij.lang.javascript.psi.JSNamespace
import com.intellij.lang.javascript.psi.JSNewExpression
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSParenthesizedExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSThisExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils
import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags
import com.intellij.lang.javascript.psi.types.JSContext
import com.intellij.lang.javascript.psi.types.JSNamedType
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSTypeContext
import com.intellij.lang.javascript.psi.types.evaluable.JSObjectLiteralExpressionType
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * Instances are created only by the companion methods and used for a single `doResolveContext`
 * call; `isAstAccessAllowed` gates every JSDoc, framework-handler and local-evaluation lookup, so
 * with it false only structural fallbacks remain.
 */
class JSContextResolver private constructor(private val context: PsiElement, private val isAstAccessAllowed: Boolean) {
  /**
   * Last element a helper based its answer on; each helper assigns it on entry, so a later helper
   * call replaces an earlier one's value.
   */
  private var resolveResult: PsiElement? = null
  /**
   * Returns the first non-null source, in this order: JSDoc on the element, JSDoc on the enclosing
   * function or class, then the enclosing class. Without a class it goes by the kind of enclosing
   * function, and with no enclosing function it goes by a surrounding property or `var` statement.
   */
  private fun doResolveContext(): JSNamespace? {
    val namespace = findContextTypeFromComment(context)
    if (namespace != null) return namespace
    val parentFunctionOrClass = findMemberFunctionOrClass(context)
    val functionNamespace = findContextTypeFromComment(parentFunctionOrClass)
    if (functionNamespace != null) return functionNamespace
    val containingClass = getContainingClass(parentFunctionOrClass)
    if (containingClass != null) {
      // A class with no extends list always gives a strict namespace; a class with one is strict
      // only when AST access is allowed and its JSDoc has tags from CLASS_MARKERS as checked by
      // `hasJSDocTag`.
      val isStrict = if (containingClass.extendsList != null) isAstAccessAllowed && JSDocumentationUtils.hasJSDocTag(containingClass,
                                                                                                                     *CLASS_MARKERS) else true
      val ns = buildProvidedNamespace(containingClass as JSQualifiedNamedElement, isStrict) ?: return null
      // The member is the enclosing function itself, or else the field variable around the context
      // (for example a field initializer); its `jsContext` sets the type context applied to the
      // class namespace, or UNKNOWN if there is neither.
      val member: JSQualifiedNamedElement? = if (parentFunctionOrClass is JSFunction) parentFunctionOrClass as JSQualifiedNamedElement else PsiTreeUtil.getContextOfType(context, JSFieldVariable::class.java)
      val jsContext = member?.jsContext ?: JSContext.UNKNOWN
      val typeContext = JSTypeContext.fromJSContext(jsContext, true)
      return applyTypeContext(ns, typeContext)
    } else {
      if (parentFunctionOrClass is JSFunctionProperty) {
        return proceedFromProperty((parentFunctionOrClass as JSProperty))
      } else if (parentFunctionOrClass is JSFunctionExpression) {
        val ctx = (parentFunctionOrClass as JSElementBase).context
        // Parentheses around a function expression are skipped, so `(function(){})` is judged by
        // what holds the parenthesized group.
        val parentContainerParent = if (ctx is JSParenthesizedExpression) JSPsiImplUtils.getNonParenthesizeParent((ctx as JSParenthesizedExpression?)!!) else ctx
        val parentNamespace = findContextTypeFromComment(parentContainerParent)
        if (parentNamespace != null) {
          return parentNamespace
        } else if (parentContainerParent !is JSAssignmentExpression || !isAstAccessAllowed) {
          if (parentContainerParent is JSProperty) {
            return proceedFromProperty(parentContainerParent)
          } else if (parentContainerParent is JSNewExpression) {
            return findNamespace((parentContainerParent as JSExpression?)!!)
          } else if (parentContainerParent is JSReferenceExpression) { // xxx.apply, xxx.bind
            return findFromParentExpression(parentContainerParent)
          } else if (parentContainerParent is ES6ExportDefaultAssignment) {
            // Only an anonymous `export default function(){}` gets the fixed "default" namespace;
            // a named one falls through to the generic lookup.
            if (parentFunctionOrClass.name == null) {
              val qName = JSQualifiedNameImpl.create("default", null)
              return JSNamedTypeFactory.createNamespace(qName, JSContext.INSTANCE, parentContainerParent, true)
            }
          }
          // Generic fallback for function expressions: the namespace found for the expression
          // itself, or for the element it initializes, switched to PROTOTYPE.
          return applyTypeContext(findNamespace(parentFunctionOrClass as JSExpression),
                                  JSTypeContext.PROTOTYPE)
        } else {
          // Here the parent is an assignment; for `a.b.c = function(){}` the definition expression
          // is the left side, its reference is `a.b.c` and the qualifier is `a.b`.
          val definitionExpression = parentContainerParent.definitionExpression
          val functionExpressionName = definitionExpression?.expression
          if (functionExpressionName is JSReferenceExpression) {
            val functionExpressionNameQualifier = functionExpressionName.qualifier
            // For `this.m = function(){}` the answer is the context of that `this`, found by a
            // fresh resolver, so its recorded element does not carry over and `resolveResult`
            // stays the `this` expression.
            if (functionExpressionNameQualifier is JSThisExpression) {
              resolveResult = functionExpressionNameQualifier
              val thisNamespace = resolveContext(functionExpressionNameQualifier, true) ?: return null
              // An INSTANCE result is turned into PROTOTYPE; any other type context is returned
              // unchanged.
              return if (thisNamespace is JSNamedType && thisNamespace.typeContext === JSTypeContext.INSTANCE) {
                thisNamespace.copyWithTypeContext(JSTypeContext.PROTOTYPE)
              } else thisNamespace
            } else if (functionExpressionNameQualifier is JSReferenceExpression) {
              val functionExpressionNameQualifierText = functionExpressionNameQualifier.referenceName
              // For `Foo.prototype.m = function(){}` the qualifier `Foo` is recorded and the
              // definition's namespace is used with INSTANCE context.
              if ("prototype" == functionExpressionNameQualifierText) {
                val qualifier = functionExpressionNameQualifier.qualifier
                if (qualifier != null) {
                  resolveResult = qualifier
                  return applyTypeContext(definitionExpression.jsNamespace,
                                          JSTypeContext.INSTANCE)
                }
              } else if (!looksLikeConstructor((definitionExpression as JSQualifiedNamedElement)) &&
                         !JSSymbolUtil.isExplicitExportReference(functionExpressionName)
              ) {
                val qualifierNamespace = evaluateNamespaceLocally((functionExpressionNameQualifier as JSExpression?)!!)
                return if (qualifierNamespace == null) null else qualifierNamespace.copyWithStrict(false) as JSNamespace?
              }
            }
          }
          // Remaining assignments, such as `Foo = function(){}`, use the assigned definition's own
          // strict namespace in PROTOTYPE context.
          return if (definitionExpression != null) applyTypeContext(
            buildProvidedNamespace((definitionExpression as JSQualifiedNamedElement?)!!, true),
            JSTypeContext.PROTOTYPE) else null
        }
      } else if (parentFunctionOrClass is JSFunction) {
        // A declared function is strict only when its name looks like a constructor.
        val ns = buildProvidedNamespace(parentFunctionOrClass as JSQualifiedNamedElement,
                                        looksLikeConstructor(parentFunctionOrClass as JSQualifiedNamedElement))
                 ?: return null
        return applyTypeContext(ns, JSTypeContext.PROTOTYPE)
      } else if (isAstAccessAllowed && parentFunctionOrClass == null) { // no enclosing function or class
        // Non-strict lookup, so the context element itself counts if it is a property.
        val property = PsiTreeUtil.getNonStrictParentOfType(context, JSProperty::class.java)
        if (property != null) {
          val propertyNamespace = proceedFromProperty(property)
          if (propertyNamespace != null) {
            return propertyNamespace
          }
        } else if (context is JSVarStatement) {
          val vars = context.variables
          // Only the first variable is used: for `var a = 1, b = 2` the namespace is built from
          // `a`.
          if (vars.size > 0) {
            return buildProvidedNamespace(vars[0],
                                          true)
          }
        }
      }
    }
    return null
  }

  /**
   * True only for a non-empty name whose first character is uppercase: "Foo" gives true, "foo", ""
   * and null give false.
   */
  private fun looksLikeConstructor(element: JSQualifiedNamedElement): Boolean {
    val referencedName = element.name
    return if (!StringUtil.isEmpty(referencedName) && Character.isUpperCase(referencedName!![0])) true else false
  }

  /**
   * Accepts the JSDoc-declared context type only when it is a namespace; other types, or no AST
   * access, give null.
   */
  private fun findContextTypeFromComment(container: PsiElement?): JSNamespace? {
    if (isAstAccessAllowed) {
      var builtInType: JSType?
      builtInType = JSDocumentationUtils.findContextType(container)
      if (builtInType is JSNamespace) {
        return builtInType as JSNamespace?
      }
    }
    return null
  }

  /**
   * Handles `fn.apply(x)`, where `x` is a single reference that is evaluated locally, and
   * `fn.bind(this)`, which is resolved as that `this`. Any other argument count or shape, or a
   * reference not directly called, gives null.
   */
  private fun findFromParentExpression(parentContainerGrandParent: JSReferenceExpression): JSNamespace? {
    val parent = parentContainerGrandParent.parent
    val parentContainerGrandSecondParent = if (parent is JSCallExpression) parent else null
    if (parentContainerGrandSecondParent == null) return null
    val referencedName = parentContainerGrandParent.referenceName
    if ("apply" == referencedName) {
      val argumentList = parentContainerGrandSecondParent.argumentList
      if (argumentList != null) {
        val args = argumentList.arguments
        if (args.size == 1) {
          val arg0 = args[0]
          if (arg0 is JSReferenceExpression) return evaluateNamespaceLocally(arg0)
        }
      }
    } else if ("bind" == referencedName) {
      val argumentList = parentContainerGrandSecondParent.argumentList
      if (argumentList != null) {
        val args = argumentList.arguments
        if (args.size == 1 && args[0] is JSThisExpression) {
          return resolveContext((args[0] as JSThisExpression), isAstAccessAllowed)
        }
      }
    }
    return null
  }

  /**
   * Records the object literal that holds the property, then tries three sources in order: a
   * getter or setter descriptor, framework handlers, and finally the literal's own namespace. A
   * property not directly inside an object literal gives null.
   */
  private fun proceedFromProperty(property: JSProperty): JSNamespace? {
    val parentOrNull = JSStubBasedPsiTreeUtil.getParentOrNull(property)
    val objectLiteral = if (parentOrNull is JSObjectLiteralExpression) parentOrNull else null
    if (objectLiteral == null) return null
    resolveResult = objectLiteral
    if (isAstAccessAllowed) {
      val name = property.name
      // Covers `Object.defineProperty(obj, "x", { get: function(){} })`: the descriptor's
      // `get`/`set` resolves to the first call argument `obj`, which then becomes the recorded
      // element.
      if ("get" == name || "set" == name) {
        val `object` = objectLiteral!!.parent
        if (`object` is JSArgumentList) {
          val objectParent = `object`.parent
          if (objectParent is JSCallExpression) {
            val expr = objectParent.methodExpression
            if (expr is JSReferenceExpression) {
              if (JSSymbolUtil.isAccurateReferenceExpressionName((expr as JSReferenceExpression?)!!, "Object", "defineProperty")) {
                return evaluateNamespaceLocally((`object` as JSArgumentList?)!!.arguments[0])
              }
            }
          }
        }
      }
    }

    // general method
    if (isAstAccessAllowed) {
      // The first handler that names a context for the literal wins; its qualified name becomes a
      // namespace with UNKNOWN context and the literal stays the recorded element.
      for (handler in FrameworkIndexingHandler.getIndexingHandlers()) {
        val context = handler.resolveContextFromProperty(objectLiteral, false)
        if (context != null) {
          val qName = JSQualifiedNameImpl.fromQualifiedName(context)
          return JSNamedTypeFactory.createNamespace(qName, JSContext.UNKNOWN, objectLiteral, true)
        }
      }
    }
    return findNamespace(objectLiteral)
  }

  /**
   * With AST access, a namespace found for the expression is returned non-strict; otherwise, or
   * when none is found, the element the expression initializes gives a strict namespace.
   */
  private fun findNamespace(expression: JSExpression): JSNamespace? {
    resolveResult = expression
    if (isAstAccessAllowed) {
      val namespace = JSSymbolUtil.findNamespace(expression)
      if (namespace != null) return namespace!!.copyWithStrict(false) as JSNamespace
    }
    val initializedElement = JSPsiImplUtils.getInitializedElement(expression, isAstAccessAllowed)
    return if (initializedElement != null) buildProvidedNamespace(initializedElement, true) else null
  }

  /**
   * Records the expression even when AST access is off and the result is therefore null.
   */
  private fun evaluateNamespaceLocally(expression: JSExpression): JSNamespace? {
    resolveResult = expression
    return if (isAstAccessAllowed) JSSymbolUtil.evaluateNamespaceLocally(expression) else null
  }

  /**
   * The element itself if it is a class, else the class holding it. With no enclosing element, the
   * containing file is checked, and with AST access a file-level context can map to a class
   * defined by an XML file.
   */
  private fun getContainingClass(parentFunctionOrClass: JSQualifiedNamedElement?): JSClass? {
    if (parentFunctionOrClass is JSClass) {
      return parentFunctionOrClass
    }
    var parentContainerParent = if (parentFunctionOrClass != null) parentFunctionOrClass.context else context.containingFile
    // a file-level context may stand for the class defined by an XML file
    if (isAstAccessAllowed && parentContainerParent is JSFile) {
      parentContainerParent = JSResolveUtil.getClassReferenceForXmlFromContext(parentContainerParent)
    }
    return if (parentContainerParent is JSClass) parentContainerParent as JSClass? else null
  }

  private fun buildProvidedNamespace(resolvedElement: JSQualifiedNamedElement?, isStrict: Boolean): JSNamespace? {
    resolveResult = resolvedElement
    return JSNamedTypeFactory.buildProvidedNamespace((resolvedElement as JSElementBase?)!!, isStrict)
  }

  /**
   * Null passes through unchanged, so chained lookups can feed it directly.
   */
  private fun applyTypeContext(ns: JSNamespace?, typeContext: JSTypeContext): JSNamespace? {
    return if (ns == null) null else ns!!.copyWithTypeContext(typeContext)
  }

  companion object {
    /**
     * JSDoc tags that make a class with an extends list resolve to a strict namespace.
     */
    private val CLASS_MARKERS = arrayOf(JSDocBlockTags.CLASS, JSDocBlockTags.MEMBER_OF, JSDocBlockTags.NAME, JSDocBlockTags.THIS,
                                        JSDocBlockTags.ALIAS)

    @JvmStatic
    @JvmOverloads
    fun resolveContext(element: PsiElement, isAstAccessAllowed: Boolean = true): JSNamespace? {
      return JSContextResolver(element, isAstAccessAllowed).doResolveContext()
    }

    @JvmStatic
    fun resolveContext(element: PsiElement, evaluateContext: JSEvaluateContext, typeProcessor: JSTypeProcessor): Boolean {
      val resolver = JSContextResolver(element, evaluateContext.isAstAccessAllowed(element))
      val resultNs = resolver.doResolveContext()
      val resolveResult = resolver.resolveResult
      if (resolveResult is JSObjectLiteralExpression) {
        typeProcessor.processAdditionalType(JSObjectLiteralExpressionType((resolveResult as JSObjectLiteralExpression?)!!).copyWithStrict(false), evaluateContext)
      }
      resultNs?.let { typeProcessor.process(resultNs!!, evaluateContext) }
      return if (resultNs != null) true else false
    }

    @JvmStatic
    fun resolveThisReference(element: PsiElement): PsiElement? {
      val resolver = JSContextResolver(element, true)
      var ns = resolver.doResolveContext()
      ns?.let {
        val sourceElement = ns!!.sourceElement
        if (sourceElement != null) return sourceElement
      }
      return resolver.resolveResult
    }

    @JvmStatic
    fun findContextElement(thisExpression: PsiElement): PsiElement? {
      var parentContainer = findMemberFunctionOrClass(thisExpression)
      if (parentContainer != null) {
        val parent = parentContainer.parent
        if (parent is JSClass) parentContainer = parent
      }
      return parentContainer
    }

    /**
     * Arrow functions are skipped because they take `this` from their surroundings, so the loop
     * climbs until it reaches a regular function, a class or nothing.
     */
    private fun findMemberFunctionOrClass(thisExpression: PsiElement): JSQualifiedNamedElement? {
      var parentContainer: JSQualifiedNamedElement? = PsiTreeUtil.getContextOfType(thisExpression, JSFunction::class.java, JSClass::class.java)
      while (parentContainer is JSFunction && (parentContainer as JSFunction?)!!.isArrowFunction()) {
        parentContainer = PsiTreeUtil.getContextOfType(parentContainer, JSFunction::class.java, JSClass::class.java)
      }
      return parentContainer
    }
  }
}
