/*
 * Resolves property accesses on TypeScript types to PSI resolve results. A record type is resolved
 * through its named property or its matching index signatures. A type-engine symbol becomes
 * declarations, falling back to an implicit prototype property or a synthetic declaration, each
 * checked for member visibility. Two helpers read an object type's index infos, one for numeric
 * indexes and one for names.
 */
package com.intellij.javascript.resolve

import com.intellij.javascript.types.TSNumberLiteralType
import com.intellij.javascript.types.TSNumberType
import com.intellij.javascript.types.TSObjectType
import com.intellij.javascript.types.TSStringType
import com.intellij.javascript.types.TSSymbol
import com.intellij.javascript.types.TSTemplateLiteralType
import com.intellij.javascript.types.TSType
import com.intellij.lang.javascript.psi.JSPsiElementBase
import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.resolve.AccessibilityProcessingHandler
import com.intellij.lang.javascript.psi.resolve.JSResolveResult
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.lang.javascript.psi.resolve.QualifiedItemProcessor
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.TypeScriptTemplateLiteralJSTypeImpl
import com.intellij.lang.javascript.psi.types.evaluable.JSBuiltInTypeEngineLazyType
import com.intellij.lang.javascript.psi.types.typescript.TSSymbolDeclaration
import com.intellij.lang.javascript.psi.util.JSClassUtils
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveResult

/**
 * A named property signature wins over index signatures. Index signatures are consulted only when
 * no such signature exists, and every applicable one adds its source elements, so several results
 * can come back.
 */
fun JSType.resolveObjectTypeProperty(name: String): Array<ResolveResult> {
  val type = this.asRecordType()
  val propertySignature = type.findPropertySignature(name)
  if (propertySignature != null) {
    // Mapped members are resolved through elements built for the member by QualifiedItemProcessor;
    // other members return their declared source elements.
    val elements: Collection<PsiElement> = if (propertySignature.shouldCreateImplicitElements())
      QualifiedItemProcessor.getElementsForTypeMember(propertySignature as JSRecordType.TypeMember, null, false)
    else
      (propertySignature).memberSource.allSourceElements
    return JSResolveResult.toResolveResults(elements)
  }
  else {
    val indexSignatureSources = type.indexSignatures.asSequence()
      .filterNotNull()
      .filter { JSRecordTypeImpl.isPropNameApplicableToIndexSignature(name, it) }
      .flatMap { it.memberSource.allSourceElements }
      .toList()
    if (indexSignatureSources.isNotEmpty()) {
      return JSResolveResult.toResolveResults(indexSignatureSources)
    }
    else {
      return ResolveResult.EMPTY_ARRAY
    }
  }
}

private fun JSRecordType.TypeMember.shouldCreateImplicitElements(): Boolean {
  return memberSource.sourceKind.isMapped
}

/**
 * Always returns at least one result, because an empty declaration list is answered by the
 * prototype property or by a synthetic declaration.
 */
fun TSSymbol.toResolveResults(qualifierType: TSType, place: JSReferenceExpression): Array<ResolveResult> {
  val psiDeclarations = findPsiDeclarations()
  // Transient symbols are wrapped so each declaration carries this symbol and a type computed
  // lazily at the reference place.
  val elements = if (isTransient) {
    val type = JSBuiltInTypeEngineLazyType(place)
    psiDeclarations.map { TSSymbolDeclaration(it, this, type) }
  }
  else {
    psiDeclarations
  }
  // singleOrNull yields null when the qualifier has zero or several declarations, which turns off
  // both the prototype shortcut and the class accessibility context.
  val singleQualifierDeclaration = qualifierType.symbol?.findPsiDeclarations()?.singleOrNull()
  val qualifierClass = (singleQualifierDeclaration as? JSClass)
  if (elements.isEmpty() &&
      this.escapedName == "prototype" &&
      qualifierClass != null &&
      JSClassUtils.canHavePrototypeProperty(qualifierClass)) {

    val property = JSClassUtils.getImplicitPrototypeProperty(qualifierClass)
    if (property != null) {
      return arrayOf(JSResolveResult(property))
    }
  }
  if (elements.isEmpty()) {
    val type = JSBuiltInTypeEngineLazyType(place)
    val element = singleQualifierDeclaration ?: place
    return arrayOf(JSResolveResult(TSSymbolDeclaration(element, this, type)))
  }

  val accessibilityProcessingHandler = AccessibilityProcessingHandler(place)

  // Visibility is judged from the class enclosing the reference, relative to the qualifier class.
  if (qualifierClass != null) {
    accessibilityProcessingHandler.configureClassContext(qualifierClass, JSResolveUtil.getClassOfContext(place))
  }

  return elements.map { symbol ->
    val explicitElement = (symbol as? TSSymbolDeclaration)?.explicitElement ?: symbol

    // Only the explicit element behind a wrapper is checked, and only when it is a
    // JSPsiElementBase; other elements carry no problem.
    val problem = if (explicitElement is JSPsiElementBase) {
      accessibilityProcessingHandler.acceptsForMembersVisibility(explicitElement)
    }
    else {
      null
    }
    JSResolveResult(symbol, null, problem)
  }.toTypedArray()
}

/**
 * For index 2 with infos [number: A, 2: B], the literal match returns B, while index 3 gives A.
 * Types other than object types, and types with no numeric key, give null. When several plain
 * number keys exist, the last one is kept.
 */
fun TSType.getIndexType(index: Int): TSType? {
  return when (this) {
    is TSObjectType -> {
      val indexInfos = this.indexInfos
      var typeForNumberKey: TSType? = null
      for (indexInfo in indexInfos) {
        val keyType = indexInfo.keyType
        if (keyType is TSNumberType) {
          typeForNumberKey = indexInfo.type
        }
        if (keyType is TSNumberLiteralType && keyType.value == index) {
          // Use number literal type instead of number if it's available
          return indexInfo.type
        }
      }
      typeForNumberKey
    }
    else -> null
  }
}

/**
 * Plain string keys accept any name. Template-literal keys accept it only when the name, as a
 * string literal type, is assignable, so `data-${string}` matches "data-id" but not "id". Other
 * key kinds are skipped, and infos without a PSI declaration are dropped.
 */
fun resolveFromIndexInfos(qualifierType: TSObjectType, referenceName: String): Array<ResolveResult> {
  return qualifierType
    .indexInfos
    .filter {
      val keyType = it.keyType
      if (keyType is TSStringType) {
        true
      }
      else if (keyType is TSTemplateLiteralType) {
        val jsKeyType = keyType.asJSType()
        val jsConstructedStringType = JSStringLiteralTypeImpl(referenceName, false, JSTypeSource.EMPTY_TS_EXPLICITLY_DECLARED)
        jsKeyType is TypeScriptTemplateLiteralJSTypeImpl && jsKeyType.isDirectlyAssignableType(jsConstructedStringType, null)
      }
      else {
        false
      }
    }
    .mapNotNull {
      it.findPsiDeclaration()
    }
    .map {
      JSResolveResult(it)
    }
    .toTypedArray()
}
