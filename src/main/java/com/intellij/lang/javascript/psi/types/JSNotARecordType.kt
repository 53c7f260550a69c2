/*
 * A record type that answers every member, property, indexer or call-signature lookup with null,
 * false or an empty collection, so callers always find nothing to resolve. The source only flows
 * into the base class; equivalence ignores it.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSRecordType.*
import com.intellij.lang.javascript.psi.JSType.TypeTextFormat
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeTextBuilder
import com.intellij.util.ProcessingContext

/**
 * A record type with no members, printed as `{}`
 */
class JSNotARecordType(source: JSTypeSource) : JSTypeBaseImpl(source), JSRecordType {
  /**
   * The format argument is ignored, so every text format yields the same output.
   */
  override fun buildTypeTextImpl(format: TypeTextFormat, builder: JSTypeTextBuilder) {
    builder.append("{}")
  }

  override fun copyWithNewSource(source: JSTypeSource): JSType = JSNotARecordType(source)

  /**
   * Sources are not compared, so any two instances of this class count as equivalent.
   */
  override fun isEquivalentToWithSameClass(type: JSType, context: ProcessingContext?, allowResolve: Boolean): Boolean {
    return type is JSNotARecordType
  }

  override fun getTypeMembers(): List<TypeMember> = emptyList()

  override fun hasProperty(name: String): Boolean = false

  override fun findPropertySignature(name: String): PropertySignature? = null

  /**
   * Depth is ignored because no level of the type holds private properties.
   */
  override fun findPrivatePropertySignature(name: String, depth: Int): PropertySignature? = null

  override fun findIndexer(kind: IndexSignatureKind): IndexSignature? = null

  override fun findIndexer(parameterTypeClass: Class<out JSType>): IndexSignature? = null

  override fun getIndexSignatures(): List<IndexSignature> = emptyList()

  override fun getCallSignatures(): List<CallSignature> = emptyList()

  override fun getPropertyNames(): Set<String> = emptySet()

  override fun getProperties(): Collection<PropertySignature> = emptyList()

  override fun hasMembers(): Boolean = false

  override fun hasProperties(): Boolean = false

  override fun hasIndexers(): Boolean = false

  override fun isWeak(): Boolean = false
}
