package com.intellij.lang.javascript.ecmascript6.types

import com.intellij.lang.javascript.psi.JSCallLikeExpression
import com.intellij.lang.javascript.psi.JSFunctionItem
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeUtils
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.lang.javascript.psi.types.JSAnyType
import com.intellij.lang.javascript.psi.types.JSArrayType
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl
import com.intellij.lang.javascript.psi.types.JSGenericParameterType
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory
import com.intellij.lang.javascript.psi.types.TypeScriptJSFunctionTypeImpl
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import java.util.Comparator

/**
 * Orders function types by the file of their source element: by file name, then by file path.
 * Function types without a source element or without a file come last.
 */
private val FunctionTypeWithKindComparator: Comparator<JSTypeSignatureChooser.FunctionTypeWithKind> =
  Comparator.comparing<JSTypeSignatureChooser.FunctionTypeWithKind, PsiElement?>(
    { it.jsFunction.sourceElement },
    Comparator.nullsLast(Comparator.comparing<PsiElement, VirtualFile?>(
      { it.containingFile?.virtualFile },
      Comparator.nullsLast(Comparator.comparing<VirtualFile, String> { it.name }.thenComparing { it.path }))))

/**
 * Chooses the overload of a function that a call with the given arguments goes to: the first one, in declaration
 * order, whose parameters take the arguments; overloads of several files are tried by file name and path, the last first.
 */
class JSTypeSignatureChooser(
  private val place: PsiElement,
  argumentTypes: List<JSType?>?,
  private val callExpression: JSCallLikeExpression?,
  private val typeArguments: Array<JSTypeDeclaration>,
) {
  constructor(callExpression: JSCallLikeExpression) :
    this(callExpression, null, callExpression, TypeScriptGenericTypesEvaluator.getExplicitTypeArguments(callExpression))

  private val arguments: List<JSType?> by lazy(LazyThreadSafetyMode.NONE) {
    argumentTypes ?: callExpression?.arguments?.map { JSResolveUtil.getExpressionJSType(it) } ?: emptyList()
  }

  private val receiver = (callExpression?.methodExpression as? JSReferenceExpression)?.takeIf { it.qualifier != null }

  enum class MatchKind { ALL_ARGUMENTS, ARGUMENT_COUNT, NONE }

  class FunctionTypeWithKind(val jsFunction: JSFunctionType, val item: JSFunctionItem, val kind: MatchKind)

  /**
   * With forResolve, only an overload that takes all arguments is chosen; otherwise one that takes as many arguments
   * serves when none takes them all, and a single overload serves anyway.
   */
  fun chooseOverloadFunction(functions: List<JSFunctionItem>, forResolve: Boolean): JSFunctionItem? {
    if (functions.isEmpty()) return null
    val candidates = functions.map { FunctionTypeWithKind(toFunctionType(it), it, matchKind(it)) }
    // a stable sort keeps the declaration order within a file; as TypeScript merges them, the overloads of a later file come first
    val byFile = candidates.sortedWith(FunctionTypeWithKindComparator.reversed())
    byFile.firstOrNull { it.kind == MatchKind.ALL_ARGUMENTS }?.let { return it.item }
    if (forResolve) return null
    byFile.firstOrNull { it.kind == MatchKind.ARGUMENT_COUNT }?.let { return it.item }
    return if (functions.size == 1) functions[0] else null
  }

  private fun matchKind(function: JSFunctionItem): MatchKind {
    val parameters = function.parameters
    val typeParameters = (function as? TypeScriptTypeParameterListOwner)?.typeParameters ?: TypeScriptTypeParameter.EMPTY_ARRAY
    if (typeArguments.isNotEmpty() && typeArguments.size > typeParameters.size) return MatchKind.NONE
    val required = parameters.count { !it.isOptional && !it.isRest }
    val hasRest = parameters.lastOrNull()?.isRest == true
    if (arguments.size < required || !hasRest && arguments.size > parameters.size) return MatchKind.NONE

    val substitutor = if (typeArguments.isNotEmpty())
      TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments(typeParameters,
                                                                    TypeScriptGenericTypesEvaluator.getTypeArgumentsForDeclarations(typeArguments, null))
    else null
    for ((i, argument) in arguments.withIndex()) {
      if (argument == null) continue
      val parameter = if (i < parameters.size && !parameters[i].isRest) parameters[i] else parameters.last()
      var parameterType = parameter.simpleType ?: continue
      if (parameter.isRest && i >= parameters.size - 1) {
        parameterType = (JSTypeUtils.unwrapType(parameterType) as? JSArrayType)?.type ?: continue
      }
      // a method's parameters take the type arguments of its receiver: `initialValue: T` of a `number[]`'s reduce is a number
      receiver?.let { parameterType = JSGenericTypesEvaluator.getEvaluator(it).evaluateGenericsFromQualifier(parameterType, it.qualifier!!, it) }
      parameterType = eraseGenerics(if (substitutor != null) JSTypeUtils.applyGenericArguments(parameterType, substitutor) else parameterType)
      if (!TypeScriptTypeRelations.isTypeAssignableTo(argument, parameterType, null)) return MatchKind.ARGUMENT_COUNT
    }
    return MatchKind.ALL_ARGUMENTS
  }

  /**
   * Type parameters not given by type arguments take their constraint, or any, for the check.
   */
  private fun eraseGenerics(type: JSType): JSType = type.transformTypeHierarchy { t ->
    if (t is JSGenericParameterType) t.constraintType ?: JSAnyType.get(place) else t
  }

  private fun toFunctionType(function: JSFunctionItem): JSFunctionType =
    JSFunctionTypeImpl(JSTypeSourceFactory.createTypeSource(function, true), function.parameters.map { it.typeDecorator },
                       function.returnType)

  companion object {
    /**
     * The number of type arguments the function needs: its type parameters without a default.
     */
    @JvmStatic
    fun minTypeParametersLength(fnType: JSFunctionType): Int =
      (fnType as? TypeScriptJSFunctionTypeImpl)?.genericParameterDeclarations?.count { it.defaultType == null } ?: 0

    @JvmStatic
    fun maxTypeParametersLength(fnType: JSFunctionType): Int =
      (fnType as? TypeScriptJSFunctionTypeImpl)?.genericParameterDeclarations?.size ?: 0
  }
}
