/*
 * Narrows a type along a branch guarded by a private brand check such as #x in obj. It resolves
 * the private name to its enclosing class and member, and picks the class's static type for a
 * static member and its instance type otherwise. It then narrows the type of the right-hand
 * operand toward that target, using TypeScript derivation as the subtype test and passing
 * myAssumeTrue through to the context.
 */
package com.intellij.lang.javascript.psi.types.guard.operations

import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.lang.javascript.psi.types.JSAnyType
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations
import com.intellij.lang.javascript.psi.util.JSClassUtils
import com.intellij.lang.javascript.psi.util.JSUtils

class JSNarrowTypeByPrivateBrandCheckOperation(
  prev: JSTypeOperation,
  private val myPrivateBrandReference: JSReferenceExpression?,
  assumeTrue: Boolean,
) : JSConditionalTypeOperationBase(prev, assumeTrue) {

  override fun applyForPrevType(context: JSApplyTypeOperationContext, expandedType: JSType): JSType {
    // If the reference, its enclosing class or a private member with that name cannot be found,
    // the operation gives up and returns the any type instead of narrowing.
    val privateBrand = myPrivateBrandReference?.referenceName ?: return JSAnyType.get(JSTypeSource.EMPTY)
    val enclosingClass = JSResolveUtil.getClassOfContextForPrivateMemberReference(myPrivateBrandReference) ?: return JSAnyType.get(JSTypeSource.EMPTY)

    val memberDeclaration = enclosingClass.findPrivateMembersByName(privateBrand).firstOrNull() ?: return JSAnyType.get(JSTypeSource.EMPTY)

    // The operand being narrowed is the right-hand side of the check, found from the reference on
    // the left. Its type falls back to any when it cannot be computed.
    val rhsType = JSResolveUtil.getExpressionJSType(JSUtils.getPrivateBrandCheckRhsByLhs(myPrivateBrandReference)) ?: JSAnyType.get(
      JSTypeSource.EMPTY)
    // For example, a static #count checks the operand against the class's static type, and an
    // instance field checks it against the instance type.
    val targetType = when {
      JSClassUtils.isStaticMethodOrField(memberDeclaration) -> enclosingClass.staticJSType
      else -> enclosingClass.jsType
    }
    return context.getNarrowedType(rhsType, targetType, myAssumeTrue, { type, superType ->
      TypeScriptTypeRelations.isTypeDerivedFrom(type, superType, context.contextElement)
    })
  }

  override fun checkOwnEquality(sameTypeOperation: JSTypeOperation): Boolean {
    val that = sameTypeOperation as JSNarrowTypeByPrivateBrandCheckOperation
    // Two operations are equal when their references are equivalent, or when both references are
    // null.
    return myPrivateBrandReference?.isEquivalentTo(that.myPrivateBrandReference) ?: (that.myPrivateBrandReference == null)
  }
}
