/*
 * Computes the type of a TypeScript expression with explicit type arguments, such as `f<number>`,
 * by applying those arguments to the expression's resolved type. Both public entry points resolve
 * the expression type and run the same walk over it, so calling both evaluates twice. The walk
 * recurses through records, intersections, unions, class types and constrained generic parameters,
 * and substitutes the arguments into each function type it reaches. A failed substitution yields a
 * `never` type, and the entry points compare it with the input to detect errors. A class becomes a
 * record of its construct signatures and static methods.
 */
package com.intellij.lang.javascript.ecmascript6

import com.intellij.lang.javascript.ecmascript6.types.JSTypeSignatureChooser
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeUtils
import com.intellij.lang.javascript.psi.TypeScriptExpressionWithTypeArguments
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptClassImpl
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory
import com.intellij.lang.javascript.psi.types.JSContext
import com.intellij.lang.javascript.psi.types.JSGenericParameterType
import com.intellij.lang.javascript.psi.types.JSIntersectionType
import com.intellij.lang.javascript.psi.types.JSIntersectionTypeImpl
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl
import com.intellij.lang.javascript.psi.types.JSUnionType
import com.intellij.lang.javascript.psi.types.TypeScriptJSFunctionTypeImpl
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType
import com.intellij.lang.javascript.psi.types.recordImpl.CallSignatureImpl
import com.intellij.lang.javascript.psi.types.recordImpl.FunctionSignatureImpl
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericParameterImpl
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator

object TypeScriptExpressionWithTypeArgumentsTypeEvaluator {

  /**
   * Falls back to the unapplied expression type when the result is a newly produced `never`, and
   * returns null when the walk yields null.
   */
  fun evaluate(expressionWithTypeArguments: TypeScriptExpressionWithTypeArguments): JSType? {
    val exprType = getExprType(expressionWithTypeArguments)
    val resultType = doEvaluate(exprType, getTypeArgs(expressionWithTypeArguments))

    return if (resultType != null && foundErrorDuringTransformation(exprType, resultType))
      exprType
    else
      resultType
  }

  fun hasError(expressionWithTypeArguments: TypeScriptExpressionWithTypeArguments): Boolean {
    val exprType = getExprType(expressionWithTypeArguments)
    val resultType = doEvaluate(exprType, getTypeArgs(expressionWithTypeArguments))

    return resultType != null && foundErrorDuringTransformation(exprType, resultType)
  }

  private fun getExprType(expressionWithTypeArguments: TypeScriptExpressionWithTypeArguments): JSType? =
    JSResolveUtil.getElementJSType(expressionWithTypeArguments.expression)

  private fun getTypeArgs(expressionWithTypeArguments: TypeScriptExpressionWithTypeArguments): List<JSType> =
    expressionWithTypeArguments.typeArguments.map { it.jsType }

  // The transformation yields `never` only when applying the type arguments failed
  private fun foundErrorDuringTransformation(exprType: JSType?, resultType: JSType) =
    exprType !is TypeScriptNeverType && resultType is TypeScriptNeverType

  private fun doEvaluate(exprType: JSType?, typeArgs: List<JSType>): JSType? =
    JSTypeUtils.transformTypeHierarchySafe(exprType) {
      transform(it, typeArgs)
    }

  private fun transform(
    jsType: JSType,
    typeArgs: List<JSType>,
    typeParamsListOwner: TypeScriptTypeParameterListOwner? = null
  ): JSType = when {
    // Type parameters come from the explicit owner when one is given (the class, for
    // constructors), otherwise from the function's own source element; any failure becomes
    // `never`.
    jsType is TypeScriptJSFunctionTypeImpl -> {
      applyGenericArgsToFunction(jsType, typeArgs, typeParamsListOwner ?: jsType.sourceElement as? TypeScriptTypeParameterListOwner)
      ?: JSNamedTypeFactory.createNeverType(jsType.source)
    }
    jsType is JSRecordType -> {
      // Call signatures get the arguments applied, and one whose result is not a function type is
      // dropped; other members pass through unchanged.
      val newMembers = jsType.typeMembers.mapNotNull { member ->
        if (member is JSRecordType.CallSignature) {
          val fnType = member.functionType

          val newFnType = JSTypeUtils.transformTypeHierarchySafe(fnType) {
            transform(it, typeArgs)
          }

          if (newFnType is JSFunctionType) CallSignatureImpl(member.hasNew(), newFnType) else null

        }
        else {
          member
        }
      }.toList()
      JSRecordTypeImpl(jsType.source, newMembers)
    }
    jsType is JSIntersectionType -> {
      // A part that newly became `never` is dropped, so only the parts that accepted the arguments
      // remain; a part that was already `never` is kept.
      val newTypes = jsType.types.mapNotNull { type ->
        val newType = JSTypeUtils.transformTypeHierarchySafe(type) {
          transform(it, typeArgs)
        }
        if (type !is TypeScriptNeverType && newType is TypeScriptNeverType) null else newType
      }.toList()
      JSIntersectionTypeImpl(jsType.source, newTypes)
    }
    jsType is JSUnionType -> {
      // Unlike intersections, union parts that turned into `never` stay; only null results are
      // removed.
      val newTypes = jsType.types.mapNotNull { type ->
        JSTypeUtils.transformTypeHierarchySafe(type) {
          transform(it, typeArgs)
        }
      }.toList()
      JSCompositeTypeFactory.createUnionType(jsType.source, newTypes)
    }
    jsType.sourceElement is TypeScriptClassImpl -> {
      extractConstructorsAndStaticsAsRecord(jsType, jsType.sourceElement as TypeScriptClassImpl, typeArgs)
    }
    // The constraint is transformed in place of the parameter; an unconstrained parameter falls
    // through to `else` unchanged.
    jsType is TypeScriptGenericParameterImpl && jsType.constraintType != null -> {
      JSTypeUtils.transformTypeHierarchySafe(jsType.constraintType) {
        transform(it, typeArgs)
      }
    }
    else -> jsType
  }

  private fun applyGenericArgsToFunction(
    fnType: TypeScriptJSFunctionTypeImpl,
    typeArgs: List<JSType>,
    typeParamsListOwner: TypeScriptTypeParameterListOwner? = null
  ): JSType? {
    // With no owner or no type parameter list this is null, and the function yields null.
    val typeParams = typeParamsListOwner?.typeParameterList?.typeParameters

    return when {
      // The argument count must lie between the minimum and maximum type-parameter counts: with
      // min 1 and max 2, one or two arguments pass, while zero or three fail.
      typeParams != null && hasCorrectTypeArgumentArity(fnType, typeArgs) -> {
        if (typeParams.areIncompatible(typeArgs))
          null
        else {
          // Maps each type parameter to its argument; if the substituted type is not a TypeScript
          // function type, the result is null.
          val substitutor = TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments(typeParams, typeArgs)
          val withAppliedGenerics = JSTypeUtils.applyGenericArguments(fnType, substitutor)

          (withAppliedGenerics as? TypeScriptJSFunctionTypeImpl)?.removeGenericParamDeclarations()
        }
      }
      else -> null
    }
  }

  private fun hasCorrectTypeArgumentArity(fnType: JSFunctionType, typeArgs: List<JSType>) =
    JSTypeSignatureChooser.minTypeParametersLength(fnType) <= typeArgs.size &&
    typeArgs.size <= JSTypeSignatureChooser.maxTypeParametersLength(fnType)

  /**
   * `zip` pairs arguments with parameters by position and stops at the shorter list. For example,
   * parameter `T extends string` with argument `number` fails the assignability check, so the pair
   * is incompatible.
   */
  private fun Array<TypeScriptTypeParameter>.areIncompatible(typeArgs: List<JSType>): Boolean =
    typeArgs.zip(this).any { (arg, param) ->
      val paramTypeConstraint = param.typeConstraint?.jsType
      // A generic-parameter argument is checked through its constraint when it has one.
      val argType = if (arg is JSGenericParameterType) arg.constraintType ?: arg else arg
      paramTypeConstraint != null && !paramTypeConstraint.isDirectlyAssignableType(argType, null)
    }

  /**
   * Rebuilds the function with an empty type-parameter list, keeping its parameters, `this` type
   * and return type, so it is no longer generic.
   */
  private fun TypeScriptJSFunctionTypeImpl.removeGenericParamDeclarations(): TypeScriptJSFunctionTypeImpl =
    TypeScriptJSFunctionTypeImpl(this.source,
                                 emptyList(),
                                 this.parameters,
                                 this.thisType,
                                 this.returnType)

  // Constructors become construct signatures, static methods become named members
  private fun extractConstructorsAndStaticsAsRecord(
    jsType: JSType,
    tsClass: TypeScriptClassImpl,
    typeArgs: List<JSType>,
  ): JSType {
    // Only functions are considered; fields and non-static, non-constructor methods are left out.
    val recordMembers =
      tsClass.members.mapNotNull { member ->
        if (member is TypeScriptFunction) {
          when {
            // The class is passed as owner so that its type parameters are matched against the
            // arguments; a constructor whose result is not a function type, such as `never`, is
            // dropped.
            member.isConstructor ->
              JSTypeUtils.transformTypeHierarchySafe(JSTypeUtils.getTypeOfElement(member)) {
                transform(it, typeArgs, tsClass)
              }.let { newCtorType ->
                if (newCtorType is JSFunctionType) CallSignatureImpl(true, newCtorType) else null
              }
            // Static named methods are copied with their declared types, without the type
            // arguments applied.
            member.jsContext == JSContext.STATIC && member.name != null -> FunctionSignatureImpl(member.name!!, JSTypeUtils.getTypeOfElement(member), false, false)
            else -> null
          }
        }
        else null
      }

    return JSRecordTypeImpl(jsType.source, recordMembers)
  }
}
