/*
 * Wraps an existing record property signature so that every query is answered by that parent
 * except the type, which comes from the value passed in. A caller can swap a property's type this
 * way while keeping its name, source, flags and key type.
 */
package com.intellij.lang.javascript.psi.types.recordImpl

import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList

/**
 * Only getJSType ignores the parent: a null jsType reports no type and never falls back to the
 * parent's type.
 */
class JSDelegatePropertySignature(
    private val parent: JSRecordType.PropertySignature,
    private val jsType: JSType?,
) : PropertySignatureCommonImpl {
  val parentSignature: JSRecordType.PropertySignature
    get() {
      return parent
    }
  override fun getMemberSource(): JSRecordType.MemberSource {
    return parent.getMemberSource()
  }

  override fun isConst(): Boolean {
    return parent.isConst
  }

  override fun getMemberName(): String {
    return parent.getMemberName()
  }

  override fun getJSType(): JSType? {
    return jsType
  }

  override fun isOptional(): Boolean {
    return parent.isOptional
  }

  override fun isPrivateName(): Boolean {
    return parent.isPrivateName
  }

  override fun getPrivateNameDepth(): Int {
    return parent.getPrivateNameDepth()
  }

  override fun hasValidName(): Boolean {
    return parent.hasValidName()
  }

  override fun getAccessType(): JSAttributeList.AccessType {
    return parent.getAccessType()
  }

  override fun isNumericKey(): Boolean {
    return parent.isNumericKey()
  }

  override fun getKeyType(): JSType? {
    return parent.getKeyType()
  }
}
