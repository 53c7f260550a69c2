/*
 * Decides whether a resolve candidate can be used from the place being resolved, and records
 * rejected candidates on the resolve processor together with a problem kind. accepts runs the
 * constructor-with-new check first, then the checkers from getCheckers, then two silent filters,
 * and last the member visibility and static/instance rules. Scope state is set by startingParent,
 * configureClassScope and configureClassContext before accepts reads it: the class context, the
 * static mode and the class-declaration flag. ClassContext answers private and protected access
 * for a qualifier class and the classes enclosing the place, and caches the last protected answer
 * for each of static and instance members.
 */
package com.intellij.lang.javascript.psi.resolve

import com.intellij.codeInsight.completion.CompletionUtilCoreImpl
import com.intellij.codeInsight.intention.preview.IntentionPreviewUtils
import com.intellij.lang.javascript.index.JSTypeEvaluateManager
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression
import com.intellij.lang.javascript.psi.JSNewExpression
import com.intellij.lang.javascript.psi.JSPsiElementBase
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils
import com.intellij.lang.javascript.psi.resolve.accessibility.ES6ExportOnlyAccessibilityChecker
import com.intellij.lang.javascript.psi.resolve.accessibility.JSAccessibilityChecker
import com.intellij.lang.javascript.psi.resolve.accessibility.TypeScriptClassTypeParametersChecker
import com.intellij.lang.javascript.psi.resolve.accessibility.TypeScriptConfigAccessibilityChecker
import com.intellij.lang.javascript.psi.resolve.accessibility.TypeScriptImportTypeChecker
import com.intellij.lang.javascript.psi.resolve.accessibility.TypeScriptModuleAccessibilityChecker
import com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement
import com.intellij.lang.javascript.psi.types.JSContext
import com.intellij.lang.javascript.psi.util.JSUtils
import com.intellij.openapi.diagnostic.Logger
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag
import java.util.function.Supplier

open class AccessibilityProcessingHandler(place: PsiElement?) {
  /**
   * Null means no class scope, and then acceptsForMemberVisibility lets every private and
   * protected member through.
   */
  private var myClassContext: ClassContext? = null

  /**
   * Set by startingParent when it reaches a static attribute-list owner and cleared when it
   * reaches a file or XML tag; processWithStatic also swaps it temporarily.
   */
  var isProcessStatics: Boolean = false

  /**
   * Lets static members through from a class declaration even when statics are not being
   * processed.
   */
  protected var allowUnqualifiedStaticsFromInstance: Boolean = false

  /**
   * Holds only for the most recent startingParent call: any parent that is not a JSClass resets it
   * to false.
   */
  protected var myClassDeclarationStarted = false

  /**
   * getRealElement maps a completion copy back to its original, but keeps an intention-preview
   * element as it is.
   */
  protected val place: PsiElement? = if (place != null) getRealElement(place) else null

  /**
   * While true, reaching a JSClass in startingParent creates no class context.
   */
  var isProcessingInheritedClasses: Boolean = false

  /**
   * A second assignment logs an error but still replaces the context, so configureClassScope(null)
   * after a context exists also logs.
   */
  private fun setMyClassContext(value: ClassContext?) {
    if (myClassContext != null) Logger.getInstance(AccessibilityProcessingHandler::class.java)
      .error("Redeclaration of classScope")
    myClassContext = value
  }

  /**
   * Order matters: a failed new-expression check rejects without recording anything, checker
   * errors are recorded as possible candidates, and only JSPsiElementBase elements reach the
   * visibility rules; any other element that passes the earlier steps is accepted.
   */
  fun accepts(element: PsiElement, resolveProcessor: SinkResolveProcessor<*>): Boolean {
    if (!checkConstructorWithNew(element, resolveProcessor)) {
      // check if constructor could be called with new here
      return false
    }
    val error = processCheckers(element, resolveProcessor)
    if (error != null) {
      resolveProcessor.addPossibleCandidateResult(element, error)
      return false
    }

    // implicit elements of tags
    if (isProcessStatics && myClassDeclarationStarted && element is JSImplicitElement && element.type == JSImplicitElement.Type.Tag) {
      return false
    }

    // Elements that JSUtils.isPrivateSharpItem reports are rejected without a recorded problem
    // when place is an indexed property access.
    if (place is JSIndexedPropertyAccessExpression && JSUtils.isPrivateSharpItem(element)) {
      return false
    }

    if (element is JSPsiElementBase) {
      val problemKindResult = acceptsForMembersVisibility(element)
      if (problemKindResult != null) {
        // Recording the problem before rejecting lets the resolve result still show the element as
        // an inaccessible candidate.
        resolveProcessor.addPossibleCandidateResult(element, problemKindResult)
      }
      return problemKindResult == null
    }
    return true
  }

  /**
   * A throwaway SinkResolveProcessor keyed by className makes only the constructor check run; any
   * problem it records goes into its own ResolveResultSink.
   */
  fun acceptsConstructorWithNew(constructor: PsiElement, className: String): Boolean {
    return checkConstructorWithNew(constructor, SinkResolveProcessor<ResultSink>(
      className,
      place,
      ResolveResultSink(place, className)
    ))
  }

  private fun checkConstructorWithNew(element: PsiElement, resolveProcessor: SinkResolveProcessor<*>): Boolean {
    // Applies only when place's context is a new expression and the candidate is a class. The
    // class's own constructor, or the first one found up its superclasses, is checked by a fresh
    // handler whose context starts at that class, so a private or protected constructor rejects
    // the class itself; if no constructor is found, the class passes.
    if (place?.context is JSNewExpression && element is JSClass) {
      val constructor = findOwnOrParentConstructor(element, 0) ?: return true
      val accessProcessor = AccessibilityProcessingHandler(place)
      accessProcessor.startingParent(element)

      return accessProcessor.accepts(constructor, resolveProcessor)
    }
    return true
  }

  /**
   * Returns null when the element is accessible, and members outside any class always pass. Access
   * modifiers are checked only when needCheckAccessFromPlace asks for it, but the static and
   * instance rules below apply either way.
   */
  fun acceptsForMembersVisibility(element: JSPsiElementBase): JSResolveResult.ProblemKind? {
    val memberContainingClass = JSUtils.getMemberContainingClass(element) ?: return null
    val accessType = element.accessType
    val parent: PsiElement? = JSResolveUtil.findParent(element)
    if (needCheckAccessFromPlace(element, parent)) {
      // Constructors count as static, so protected constructor access uses the static cache and
      // the hierarchy walk from the enclosing classes.
      val isStatic: Boolean = element.jsContext == JSContext.STATIC ||
                              (element is JSFunction && element.isConstructor)
      if (accessType === JSAttributeList.AccessType.PRIVATE && !acceptsForMemberVisibility(memberContainingClass, accessType, isStatic)) {
        return if (element is JSFunction && element.isConstructor)
          JSResolveResult.ProblemKind.PRIVATE_CONSTRUCTOR_IS_NOT_ACCESSIBLE
        else
          JSResolveResult.ProblemKind.PRIVATE_MEMBER_IS_NOT_ACCESSIBLE
      }
      // A failed protected check counts only when place has enclosing classes or the member's
      // parent is a class or a TypeScript constructor; otherwise control falls through to the
      // static rules.
      if (accessType === JSAttributeList.AccessType.PROTECTED && !acceptsForMemberVisibility(memberContainingClass, accessType, isStatic) &&
          (myClassContext?.thisClasses?.any() == true || isParentClassContext(element))) {
        return if (element is JSFunction && element.isConstructor)
          JSResolveResult.ProblemKind.PROTECTED_CONSTRUCTOR_IS_NOT_ACCESSIBLE
        else
          JSResolveResult.ProblemKind.PROTECTED_MEMBER_IS_NOT_ACCESSIBLE
      }
    }

    // In static mode an instance member fails unless place is a private brand check reference;
    // outside static mode, inside a class declaration, a static member fails unless unqualified
    // statics are allowed.
    if (isProcessStatics) {
      if (element.jsContext == JSContext.INSTANCE) {
        val canUsePrivateBrandCheck = place is JSReferenceExpression && JSUtils.isPrivateBrandCheckReference(place)
        if (!canUsePrivateBrandCheck) {
          return JSResolveResult.ProblemKind.INSTANCE_MEMBER_INACCESSIBLE
        }
      }
    }
    else if (myClassDeclarationStarted &&
             !allowUnqualifiedStaticsFromInstance &&
             element.jsContext == JSContext.STATIC) {
      return JSResolveResult.ProblemKind.STATIC_MEMBER_INACCESSIBLE
    }
    return null
  }

  private fun acceptsForMemberVisibility(memberClass: JSClass,
                                         accessType: JSAttributeList.AccessType,
                                         isStatic: Boolean): Boolean {
    // With no class context, both private and protected members pass.
    val classScope: ClassContext? = myClassContext
    return classScope == null || classScope.acceptsMember(memberClass, accessType, isStatic)
  }

  private fun needCheckAccessFromPlace(element: JSPsiElementBase, parent: PsiElement?): Boolean {
    // For a member whose parent is a TypeScript module, checking is needed only when place has a
    // parent outside that module. Otherwise checking is skipped when place's class is the member's
    // containing class itself, compared by identity.
    if (place != null && parent is TypeScriptModule) {
      val placeParent: PsiElement? = JSResolveUtil.findParent(place)
      return placeParent != null && !PsiTreeUtil.isAncestor(parent, placeParent, false)
    }
    return JSResolveUtil.getClassOfContext(place) !== JSUtils.getMemberContainingClass(element)
  }

  /**
   * Open so subclasses can supply another list; the default is CHECKERS.
   */
  open fun getCheckers(): List<JSAccessibilityChecker> {
    return CHECKERS
  }

  private fun processCheckers(element: PsiElement, resolveProcessor: SinkResolveProcessor<*>): JSResolveResult.ProblemKind? {
    // The first available checker that returns a problem wins, so the list order decides which
    // error gets reported.
    for (checker in getCheckers()) {
      if (checker.isAvailable(this, resolveProcessor)) {
        val error = checker.check(place, element)
        if (error != null) {
          return error
        }
      }
    }
    return null
  }

  /**
   * Null clears the context and logs if one already existed; a class serves as both the qualifier
   * and the this-class.
   */
  fun configureClassScope(jsClass: JSClass?) {
    if (jsClass != null) {
      configureClassContext(jsClass, jsClass)
    }
    else {
      setMyClassContext(null)
    }
  }

  fun configureClassContext(qualifierClass: JSClass, thisClass: JSClass?) {
    val scope: ClassContext?
    if (thisClass != null) {
      val elementToCheck: JSClass = getRealElement(thisClass)
      // Collects the real thisClass and every JSClass around it, for example {Inner, B, A} for
      // Inner nested in B nested in A.
      val classes: Set<JSClass> = generateSequence(elementToCheck) {
        PsiTreeUtil.getParentOfType(
          it,
          JSClass::class.java
        )
      }.toSet()
      scope = ClassContext(qualifierClass, classes)
    }
    else {
      // An empty set means private members of any class fail in ClassContext.
      scope = ClassContext(qualifierClass, emptySet())
    }
    setMyClassContext(scope)
  }

  fun startingParent(parent: PsiElement?) {
    // A JSClass marks a class declaration, and the first class reached outside inherited-class
    // processing sets the context, with that class as qualifier and place's class as this-class.
    // Parents other than these three kinds leave isProcessStatics as it is.
    myClassDeclarationStarted = parent is JSClass
    if (parent is JSClass) {
      val jsClass: JSClass = getRealElement(parent)
      if (!isProcessingInheritedClasses && myClassContext == null) {
        val thisClass = JSResolveUtil.getClassOfContext(place)
        configureClassContext(jsClass, thisClass)
      }
    }
    else if (parent is JSAttributeListOwner) {
      if (JSPsiImplUtils.hasModifier(parent, JSAttributeList.ModifierType.STATIC)) {
        isProcessStatics = true
      }
    }
    else if (parent is JSFile || parent is XmlTag) {
      isProcessStatics = false
    }
  }

  companion object {
    @JvmStatic
    protected val CHECKERS: List<JSAccessibilityChecker> = listOf(
      TypeScriptImportTypeChecker,
      TypeScriptConfigAccessibilityChecker.INSTANCE,
      TypeScriptModuleAccessibilityChecker,
      ES6ExportOnlyAccessibilityChecker.INSTANCE,
      TypeScriptClassTypeParametersChecker.INSTANCE
    )

    /**
     * Caps the superclass recursion, so lookups along a chain cover at most 11 classes (depths 0
     * to 10), which also ends cyclic hierarchies.
     */
    private const val MAX_DEPTH = 10

    private fun findOwnOrParentConstructor(jsClass: JSClass, depth: Int): JSFunction? {
      var constructor: JSFunction? = JSResolveUtil.getClassConstructor(jsClass)
      if (constructor == null && depth < MAX_DEPTH) {
        // The walk is depth-first, so the first superclass branch that yields a constructor wins
        // over later superclasses.
        for (cl in jsClass.superClasses) {
          constructor = findOwnOrParentConstructor(cl, depth + 1)
          if (constructor != null) {
            break
          }
        }
      }
      return constructor
    }

    fun isParentClassContext(element: PsiElement): Boolean {
      val parent: PsiElement? = JSResolveUtil.findParent(element)
      // True when the element's direct parent is a class or a TypeScript constructor.
      return parent is JSClass || (parent is TypeScriptFunction && parent.isConstructor)
    }

    fun <T : PsiElement> getRealElement(psiElement: T): T {
      // Preview elements are returned unchanged; other elements map to their completion original,
      // or to themselves when there is none.
      if (IntentionPreviewUtils.isPreviewElement(psiElement)) {
        return psiElement
      }
      return CompletionUtilCoreImpl.getOriginalElement(psiElement) ?: psiElement
    }

    @JvmStatic
    fun <T: JSResolveProcessor> processWithStatic(processor: T, newStatic: Boolean, action: Supplier<Boolean>): Boolean {
      // Only a JSResolveProcessorEx has its static flag swapped; the finally block restores the
      // old value even when the action throws.
      if (processor !is JSResolveProcessorEx) {
        return action.get()
      }
      val oldValue = processor.isProcessStatics
      processor.isProcessStatics = newStatic
      try {
        return action.get()
      }
      finally {
        processor.isProcessStatics = oldValue
      }
    }
  }
}

/**
 * Member visibility check for a qualifier class and the classes enclosing the place,
 * with cached results of protected access checks.
 */
private class ClassContext(val qualifierClass: JSClass, val thisClasses: Set<JSClass>) {
  /**
   * Each cache holds a single entry keyed by member class, so asking about two classes in turn
   * recomputes every time.
   */
  private var acceptsProtectedInstanceMemberCached: Pair<JSClass, Boolean>? = null
  private var acceptsProtectedStaticMemberCached: Pair<JSClass, Boolean>? = null

  fun acceptsMember(memberClass: JSClass, accessType: JSAttributeList.AccessType, isStatic: Boolean): Boolean {
    // Private requires the member class to be one of thisClasses; protected results are cached by
    // static or instance kind; any other access type passes.
    return when (accessType) {
      JSAttributeList.AccessType.PRIVATE -> thisClasses.contains(memberClass)
      JSAttributeList.AccessType.PROTECTED -> {
        val cache = if (isStatic) acceptsProtectedStaticMemberCached else acceptsProtectedInstanceMemberCached
        if (cache?.first == memberClass) return cache.second
        val result = computeAcceptProtected(memberClass, isStatic)
        if (isStatic) {
          acceptsProtectedStaticMemberCached = (memberClass to result)
        }
        else {
          acceptsProtectedInstanceMemberCached = (memberClass to result)
        }
        result
      }
      else -> true
    }
  }

  private fun computeAcceptProtected(memberClass: JSClass, isStatic: Boolean): Boolean {
    // For static members, the lambda returns false on finding a class equivalent to memberClass in
    // the hierarchy of thisClasses, and the negated result then accepts. For instance members, a
    // qualifier that is not an enclosing class is accepted only when its hierarchy reaches one of
    // thisClasses; a qualifier among thisClasses is accepted.
    if (thisClasses.contains(memberClass)) return true
    if (isStatic) {
      val acceptProtected = !JSTypeEvaluateManager.iterateTypeHierarchyFromJSClasses(thisClasses, false) { jsc -> !memberClass.isEquivalentTo(jsc) }
      return acceptProtected
    }
    else if (!thisClasses.contains(qualifierClass)) {
      return !JSTypeEvaluateManager.iterateTypeHierarchyFromJSClasses(listOf(qualifierClass), false) { jsc ->
        thisClasses.none { jsc.isEquivalentTo(it) }
      }
    }
    return true
  }
}
