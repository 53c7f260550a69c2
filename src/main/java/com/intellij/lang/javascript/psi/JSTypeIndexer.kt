/*
 * Computes, for a JS type, which generic ids it uses without declaring, which it declares, and
 * flags for unexpanded or applying generic parameters, caching the result on the type under
 * INDEXED_TYPE_DATA. getTypeIndexedData starts indexTypeRecursive, whose visitor walks the type
 * tree depth first. Each non-simple type pushes a frame on a stack, its children merge into that
 * frame, and on exit the reduced frame is merged into the parent's frame and cached.
 */
package com.intellij.lang.javascript.psi

import com.intellij.lang.javascript.psi.types.JSAnyType
import com.intellij.lang.javascript.psi.types.JSCodeBasedType
import com.intellij.lang.javascript.psi.types.JSGenericParameterType
import com.intellij.lang.javascript.psi.types.JSNamedType
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor
import com.intellij.lang.javascript.psi.types.JSTypeGenericId
import com.intellij.lang.javascript.psi.types.JSTypeWithGenericParameters
import com.intellij.lang.javascript.psi.types.TypeScriptGenericThisTypeImpl
import com.intellij.lang.javascript.psi.types.evaluable.JSClassExpressionType
import com.intellij.lang.javascript.psi.types.primitives.JSNullType
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptIntrinsicJSTypeImpl
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType
import com.intellij.openapi.util.Key

import java.util.ArrayDeque
import java.util.Deque

import kotlin.jvm.JvmField

@JvmField
val INDEXED_TYPE_DATA: Key<IndexedData> = Key.create("nested.index.info")

/**
 * Shared result: createIndexedData returns this instance whenever both sets are empty, both flags
 * are false and simpleNested is true.
 */
private val EMPTY_DATA = IndexedData()

/**
 * Simple roots are skipped and never cached, so getTypeIndexedData falls back to EMPTY_DATA for
 * them.
 */
private fun indexTypeRecursive(startType: JSType) {
  if (isSimpleType(startType)) {
    return
  }
  startType.accept(object : JSRecursiveTypeVisitor(Checks.DISABLED) {
    // One frame per non-simple type still being visited; the last frame collects what the
    // innermost open type's children report.
    private val stack: Deque<IndexedData> = ArrayDeque<IndexedData>()
    override fun visitJSType(currentType: JSType) {
      // Simple types push no frame and leave the parent's simpleNested as it was.
      if (isSimpleType(currentType)) {
        updateParent(currentType, EMPTY_DATA)
        return
      }
      // An already cached type is merged from its cache, and its children are not walked again.
      if (updateFromData(currentType)) {
        return
      }
      val ignoredIds = if (currentType is JSTypeWithGenericParameters) currentType.genericIds else emptySet()
      val currentIds = if (currentType is JSGenericParameterType) setOf(currentType.genericId) else emptySet()

      // types whose structure is not fully known at indexing time
      val hasUnexpandedTypes = (currentType is JSCodeBasedType
               || currentType is TypeScriptGenericThisTypeImpl
               || currentType is JSClassExpressionType)
      // The frame starts with the type's own generic id as used, its declared ids as declared, and
      // simpleNested true until a non-simple child clears it.
      stack.addLast(createIndexedData(currentIds, ignoredIds, hasUnexpandedTypes, (currentType as? JSGenericParameterType)?.isApplying ?: false, true))
      super.visitJSType(currentType)
      // After super has visited the children, this frame holds their merged data.
      val afterData = stack.removeLast()
      // Generics declared here are bound by this type and are not reported upward; children using
      // {T, U} under a type declaring {T} leave {U}.
      val toProcess = getGenericsToProcess(afterData, ignoredIds)
      val processedData = createIndexedData(toProcess, afterData.declaredGenerics, afterData.unexpandedTypes, afterData.applyingGenerics, afterData.simpleNested)
      updateParent(currentType, processedData)
      // Caching lets later walks stop at this type instead of descending.
      currentType.putUserData(INDEXED_TYPE_DATA, processedData)
    }

    private fun getGenericsToProcess(afterData: IndexedData, ignoredIds: Set<JSTypeGenericId>): Set<JSTypeGenericId> {
      val generics = afterData.generics
      if (generics.isEmpty()) return emptySet()
      val toProcess = hashSetOf<JSTypeGenericId>()
      toProcess.addAll(generics)
      toProcess.removeAll(ignoredIds)
      return toProcess
    }

    private fun updateFromData(currentType: JSType): Boolean {
      val data = currentType.getUserData(INDEXED_TYPE_DATA)
      if (data != null) {
        updateParent(currentType, data)
        return true
      }
      return false
    }

    private fun updateParent(currentType: JSType, data: IndexedData) {
      // Null once the root's own frame has been popped, so the root updates nothing.
      val parent: IndexedData? = stack.peekLast()
      if (parent != null) {
        // The parent frame is replaced by a new merged one rather than changed in place.
        stack.removeLast()
        val generics = unionSets(parent.generics, data.generics)
        val ownGenerics = unionSets(parent.declaredGenerics, data.declaredGenerics)
        val unexpandedTypes = parent.unexpandedTypes || data.unexpandedTypes
        val hasApplyingGenerics = parent.applyingGenerics || data.applyingGenerics
        // Only the child's kind counts here, not its own simpleNested, so any non-simple child
        // makes this false.
        val simpleNested = (parent.simpleNested && isSimpleType(currentType))
        stack.addLast(createIndexedData(generics, ownGenerics, unexpandedTypes, hasApplyingGenerics, simpleNested))
      }
    }
  })
}

/**
 * Leaf types: the indexer neither descends into them nor caches data on them.
 */
fun isSimpleType(jsType: JSType): Boolean {
  return jsType is JSNamedType
         || jsType is JSNullType
         || jsType is JSUndefinedType
         || jsType is JSAnyType
         || jsType is JSVoidType
         || jsType is TypeScriptIntrinsicJSTypeImpl
         || jsType is TypeScriptNeverType
}

private fun unionSets(set1: Set<JSTypeGenericId>, set2: Set<JSTypeGenericId>): Set<JSTypeGenericId> {
  // When one side is empty, the other input set itself is returned, so the result may be the same
  // instance as an input.
  if (set1.isEmpty()) return set2
  if (set2.isEmpty()) return set1

  val set = HashSet<JSTypeGenericId>(set1.size + set2.size)
  set.addAll(set1)
  set.addAll(set2)
  return set
}

private fun createIndexedData(
  generics: Set<JSTypeGenericId>,
  ownGenerics: Set<JSTypeGenericId>,
  unexpandedTypes: Boolean,
  hasApplyingGenerics: Boolean,
  simpleNested: Boolean
): IndexedData {
  return if (generics.isEmpty()
             && ownGenerics.isEmpty()
             && !unexpandedTypes
             && !hasApplyingGenerics
             && simpleNested)
    EMPTY_DATA
  else
    IndexedData(generics, ownGenerics, unexpandedTypes, hasApplyingGenerics, simpleNested)
}


/**
 * Indexes on the first request and reads the cache afterwards; null and simple types give
 * EMPTY_DATA without touching the cache.
 */
fun getTypeIndexedData(startType: JSType?): IndexedData {
  if (startType == null || isSimpleType(startType)) return EMPTY_DATA
  var data = startType.getUserData(INDEXED_TYPE_DATA)
  if (data == null) indexTypeRecursive(startType)
  data = startType.getUserData(INDEXED_TYPE_DATA)
  // EMPTY_DATA is the fallback if indexing left no entry on startType.
  return if (data == null) EMPTY_DATA else data
}
