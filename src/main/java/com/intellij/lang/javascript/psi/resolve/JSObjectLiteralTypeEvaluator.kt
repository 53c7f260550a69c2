/*
 * Computes the type of an object literal by walking its properties and spreads in source order.
 * Plain properties become property signatures keyed by name, and a later property replaces an
 * earlier one. Computed keys whose types aren't accepted as property names add synthetic string,
 * number or symbol index signatures. Spreads are either expanded into members or kept whole for a
 * final intersection. The constructor flags decide whether computed keys and code-based types are
 * evaluated, whether widening is skipped, and whether AST access is allowed in helpers.
 */
package com.intellij.lang.javascript.psi.resolve

import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.ecmascript6.TypeScriptLiteralKeyUtil
import com.intellij.lang.javascript.ecmascript6.TypeScriptTypeEvaluator
import com.intellij.lang.javascript.evaluation.JSCodeBasedTypeFactory
import com.intellij.lang.javascript.psi.JSConstStatusOwner
import com.intellij.lang.javascript.psi.JSFunctionProperty
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSRecordType.IndexSignature
import com.intellij.lang.javascript.psi.JSRecordType.PropertySignature
import com.intellij.lang.javascript.psi.JSRecordType.TypeMember
import com.intellij.lang.javascript.psi.JSSpreadExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeUtils
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils
import com.intellij.lang.javascript.psi.types.JSAnyType
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory
import com.intellij.lang.javascript.psi.types.JSEvaluableType
import com.intellij.lang.javascript.psi.types.JSFreshObjectLiteralTypeImpl
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSRecordMemberSourceFactory
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType
import com.intellij.lang.javascript.psi.types.primitives.JSStringType
import com.intellij.lang.javascript.psi.types.primitives.JSSymbolType
import com.intellij.lang.javascript.psi.types.recordImpl.ComputedPropertySignatureImpl
import com.intellij.lang.javascript.psi.types.recordImpl.IndexSignatureImpl
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl
import com.intellij.lang.javascript.psi.util.JSUtils
import com.intellij.psi.PsiElement
import com.intellij.util.ObjectUtils
import com.intellij.util.SmartList
import com.intellij.util.containers.ContainerUtil

class JSObjectLiteralTypeEvaluator(
  private val evaluatePropertyTypes: Boolean,
  private val isContextualOverloadEvaluation: Boolean,
  private val isAstAccessAllowed: Boolean,
) {
  fun evaluate(expression: JSObjectLiteralExpression): JSType {
    val properties = expression.propertiesIncludingSpreads
    val typeSource = JSTypeSourceFactory.createTypeSource(expression, true)
    // Keys keep their first insertion position, but a repeated name replaces the stored signature,
    // so {a: 1, a: 's'} ends with a single member a of the later type.
    val propertyMembers = LinkedHashMap<String, PropertySignature>()
    val nonPropertyMembers = mutableListOf<TypeMember>()

    // Value types are collected for each key kind whether or not an index signature is emitted;
    // only the matching hasComputed flag below decides that.
    var syntheticStringIndexerTypes: MutableList<JSType> = SmartList<JSType>()
    var syntheticNumericIndexerTypes: MutableList<JSType> = SmartList<JSType>()
    var syntheticSymbolIndexerTypes: MutableList<JSType> = SmartList<JSType>()
    var hasComputedStringProperty = false
    var hasComputedNumberProperty = false
    var hasComputedSymbolProperty = false
    val unexpandedTypes: MutableList<JSType> = ArrayList()

    for (property in properties) {
      if (property is JSProperty) {
        val member = getTypeMemberFromSimplePropertyValue(property, evaluatePropertyTypes)
        // A null member or one with an invalid name is dropped, but a computed property can still
        // feed the index types below.
        if (member?.hasValidName() == true) {
          propertyMembers[member.memberName] = member
        }

        if (property is JSComputedPropertyNameOwner) {
          val computedPropertyName = property.computedPropertyName
          // Computed keys are analysed only when evaluatePropertyTypes is set; otherwise they add
          // nothing beyond the signature built above.
          if (computedPropertyName != null && evaluatePropertyTypes) {
            val jsExpression = computedPropertyName.expression
            val propNameType = JSResolveUtil.getElementJSType(jsExpression, isContextualOverloadEvaluation)
            val propNameValuableType = JSTypeUtils.getValuableType(propNameType, jsExpression)
            // An any-typed key yields only a numeric index contribution; the string list is left
            // untouched.
            if (propNameValuableType is JSAnyType) {
              hasComputedNumberProperty = true
              ContainerUtil.addIfNotNull(syntheticNumericIndexerTypes, getWidenedPropertyType(property))
            }
            // A key type that TypeScriptLiteralKeyUtil accepts as a property name still adds its
            // value type to the list but leaves the flag off, so on its own it produces no index
            // signature.
            if (propNameValuableType is JSStringType) {
              if (!TypeScriptLiteralKeyUtil.isTypeUsableAsPropertyName(propNameValuableType)) {
                hasComputedStringProperty = true
              }
              ContainerUtil.addIfNotNull(syntheticStringIndexerTypes, getWidenedPropertyType(property))
            }
            // Number keys feed both the numeric and string lists; e.g. {[n]: true, [s]: 1} with n:
            // number and s: string gives a number index of boolean and a string index of the union
            // of boolean and number.
            if (propNameValuableType is JSNumberType) {
              if (!TypeScriptLiteralKeyUtil.isTypeUsableAsPropertyName(propNameValuableType)) {
                hasComputedNumberProperty = true
              }
              val propertyType = getWidenedPropertyType(property)
              ContainerUtil.addIfNotNull(syntheticNumericIndexerTypes, propertyType)
              ContainerUtil.addIfNotNull(syntheticStringIndexerTypes, propertyType)
            }
            if (propNameValuableType is JSSymbolType) {
              if (!TypeScriptLiteralKeyUtil.isTypeUsableAsPropertyName(propNameValuableType)) {
                hasComputedSymbolProperty = true
              }
              ContainerUtil.addIfNotNull(syntheticSymbolIndexerTypes, getWidenedPropertyType(property))
            }
          }
        }
      }
      else if (property is JSSpreadExpression) {
        val spreadType = JSTypeUtils.getValuableType(property.innerExpressionType, property)
        if (spreadType != null) {
          // A spread of any type ends the evaluation and discards every member already collected.
          // In TypeScript the any type itself is returned; otherwise the result is a record whose
          // single string index maps to that any type, sourced from its element or from the
          // spread.
          if (spreadType is JSAnyType) {
            val spreadSource = spreadType.source
            if (spreadType.isTypeScript) {
              return spreadType
            }

            var sourceElement = spreadType.sourceElement
            if (sourceElement == null) sourceElement = property
            return JSRecordTypeImpl(spreadSource, listOf<IndexSignature>(
              IndexSignatureImpl(JSNamedTypeFactory.createStringPrimitiveType(spreadSource), spreadType, JSRecordMemberSourceFactory.createSource(
                sourceElement
              ), false)))
          }

          // spreads that cannot be expanded into members end up in the resulting intersection
          if (JSTypeUtils.hasForeignGenericParameter(spreadType) || spreadType is JSEvaluableOnlyType && spreadType.isJavaScript) {
            // The spread is kept whole, and the loop continues so later properties still build the
            // literal part.
            unexpandedTypes.add(spreadType)
            continue
          }

          // Members fold in order, so a spread member replaces an earlier one of the same name
          // unless mergeIfOptional combines them.
          for (member in spreadType.asRecordType().typeMembers) {
            if (member is PropertySignature) {
              // Members that are PSI elements flagged by isPrivateSharpItem are not copied into
              // the literal.
              if (member is PsiElement && JSUtils.isPrivateSharpItem(member)) continue
              propertyMembers[member.memberName] = this.mergeIfOptional(typeSource, propertyMembers, member)
            }
            else if (spreadType.sourceElement !is TypeScriptEnum || member !is IndexSignature) {
              addMember(nonPropertyMembers, member)
            }
          }
        }
      }
    }

    // Each synthetic index signature has the union of every collected value type for its key kind
    // and no member source. Through addMember it overwrites any earlier index signature with an
    // equivalent key type, including one copied from a spread.
    if (hasComputedStringProperty && !syntheticStringIndexerTypes.isEmpty()) {
      addMember(nonPropertyMembers,
                IndexSignatureImpl(JSNamedTypeFactory.createStringPrimitiveType(typeSource),
                                   JSCompositeTypeFactory.createUnionType(typeSource, syntheticStringIndexerTypes).substitute(),
                                   null, true))
    }
    if (hasComputedNumberProperty && !syntheticNumericIndexerTypes.isEmpty()) {
      addMember(nonPropertyMembers,
                IndexSignatureImpl(JSNamedTypeFactory.createNumberPrimitiveType(typeSource),
                                   JSCompositeTypeFactory.createUnionType(typeSource, syntheticNumericIndexerTypes).substitute(),
                                   null, true))
    }

    if (hasComputedSymbolProperty && !syntheticSymbolIndexerTypes.isEmpty()) {
      addMember(nonPropertyMembers,
                IndexSignatureImpl(JSNamedTypeFactory.createSymbolPrimitiveType(typeSource),
                                   JSCompositeTypeFactory.createUnionType(typeSource, syntheticSymbolIndexerTypes).substitute(),
                                   null, true))
    }
    // Index signatures and other non-property members come first, followed by property signatures
    // in map order.
    val literalType = JSFreshObjectLiteralTypeImpl(typeSource, ContainerUtil.concat(nonPropertyMembers, ArrayList(propertyMembers.values)))
    if (unexpandedTypes.isEmpty()) {
      return literalType
    }
    else {
      // A memberless literal is left out, so the intersection holds only the unexpanded spreads.
      if (literalType.hasMembers()) {
        unexpandedTypes.add(literalType)
      }
      return JSCompositeTypeFactory.createIntersectionType(unexpandedTypes, typeSource, true)
    }
  }

  /**
   * Merges only when the incoming member is optional and its name already exists; otherwise the
   * incoming member is returned and overwrites the old one. On a merge, the type is the common
   * type of both, with any standing in for a missing type. The result is optional only if both
   * members were, and const if either was. E.g. a: string followed by a?: number gives a
   * non-optional a typed as the common type of string and number.
   */
  private fun mergeIfOptional(typeSource: JSTypeSource, propertyMembers: Map<String, PropertySignature>, member: PropertySignature): PropertySignature {
    val memberName = member.memberName
    return if (propertyMembers.containsKey(memberName) && member.isOptional) {
      val oldMember = propertyMembers[memberName]!!
      PropertySignatureImpl(memberName, JSCompositeTypeFactory.getCommonType(
        ObjectUtils.coalesce(oldMember.jsType, JSAnyType.get(typeSource)),
        ObjectUtils.coalesce(member.jsType, JSAnyType.get(typeSource)),
        typeSource, true), oldMember.isOptional && member.isOptional, oldMember.isConst || member.isConst)
    }
    else member
  }

  /**
   * An index signature overwrites in place every earlier index signature with an equivalent
   * parameter type, and is appended only if none matched. Other member kinds are always appended,
   * so duplicates among them are kept.
   */
  private fun addMember(nonPropertyMembers: MutableList<TypeMember>, member: TypeMember) {
    var memberSet = false
    if (member is IndexSignature) {
      val size = nonPropertyMembers.size
      for (i in 0 until size) {
        val propertyMember = nonPropertyMembers[i]
        if (propertyMember is IndexSignature) {
          val memberParameterType = propertyMember.memberParameterType
          if (memberParameterType.isEquivalentTo(member.getMemberParameterType(), null, false)) {
            nonPropertyMembers[i] = member
            memberSet = true
          }
        }
      }
    }
    if (!memberSet) nonPropertyMembers.add(member)
  }

  /**
   * Returns a named property signature, or a computed-property signature when the name is missing
   * and the computed name has a reference name. It returns null when neither is available.
   */
  private fun getTypeMemberFromSimplePropertyValue(property: JSProperty, evaluatePropertyTypes: Boolean): PropertySignature? {
    var name = property.getName()
    if (name == null && property is JSComputedPropertyNameOwner) {
      name = JSPsiImplUtils.getComputedPropertyNameWithoutBrackets(property)
    }
    if (name == null && property !is JSComputedPropertyNameOwner) {
      return null
    }

    var type: JSType?
    if (property is JSFunctionProperty) {
      // A function property takes its type from its own signature rather than from its value.
      type = TypeScriptTypeParser.buildFunctionType(property)
    }
    else {
      type = this.getWidenedPropertyType(property)
      // Outside TypeScript, when no type checking is required and property types are evaluated,
      // the widened type is replaced by a type derived from the initializer code.
      if (!DialectDetector.isTypeScript(property) && !property.requiresTypeChecking() && evaluatePropertyTypes) {
        type = JSCodeBasedTypeFactory.getCodeBasedType(property.initializer, isAstAccessAllowed, isContextualOverloadEvaluation)
      }
    }

    // Accessor handling runs last, so a getter or setter replaces whichever type was chosen above.
    type = modifyTypeIfAccessor(property, type)
    if (name == null) {
      val propertyName = (property as JSComputedPropertyNameOwner).computedPropertyName
      val referenceName = if (propertyName != null) propertyName.expressionAsReferenceName else null
      return if (referenceName != null) ComputedPropertySignatureImpl(
        referenceName,
        type,
        false,
        property is JSConstStatusOwner && (property as JSConstStatusOwner).isConst,
        JSRecordMemberSourceFactory.createSource(property)
      ) else null
    }
    else {
      // The signature is built as non-optional, and the numeric-key flag is copied from the
      // property.
      return PropertySignatureImpl(
        name,
        false,
        -1,
        property is JSConstStatusOwner && (property as JSConstStatusOwner).isConst,
        type,
        null,
        false,
        property.isNumericKey,
        JSRecordMemberSourceFactory.createSource(property)
      )
    }
  }

  /**
   * A getter yields the function type's return type. A setter yields its first parameter's type,
   * or any when it has no parameters. Either accessor yields any when the type isn't a
   * JSFunctionTypeImpl. Non-accessors keep the type unchanged, even if it is null.
   */
  private fun modifyTypeIfAccessor(property: JSProperty, type: JSType?): JSType? {
    var type = type
    val isGetter = property.isGetProperty()
    val isSetter = property.isSetProperty()
    if (isGetter || isSetter) {
      if (type is JSFunctionTypeImpl) {
        if (isGetter) {
          type = type.returnType
        }
        else {
          val parameters = type.getParameters()
          type = if (!parameters.isEmpty()) parameters[0].simpleType else JSAnyType.get(JSTypeSourceFactory.createTypeSource(property, false))
        }
      }
      else {
        type = JSAnyType.get(JSTypeSourceFactory.createTypeSource(property, false))
      }
    }
    return type
  }

  /**
   * With no known type, or during contextual overload evaluation, the property's own type is
   * returned as is, possibly null. Otherwise, evaluable types and types that are or contain
   * literals go through TypeScriptTypeEvaluator.createWidening, and all other types pass through
   * unchanged.
   */
  private fun getWidenedPropertyType(contextualOwner: JSProperty): JSType? {
    val exprType = contextualOwner.jsType
    if (exprType != null && !isContextualOverloadEvaluation) {
      return if (exprType is JSEvaluableType || JSTypeUtils.isLiteralOrCompositeWithLiteralType(exprType)) TypeScriptTypeEvaluator.createWidening(exprType, contextualOwner, isAstAccessAllowed) else exprType
    }
    else {
      return exprType
    }
  }

}
