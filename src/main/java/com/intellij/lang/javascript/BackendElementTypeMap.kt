package com.intellij.lang.javascript

import com.intellij.psi.tree.IElementType
import java.lang.reflect.Modifier
import kotlin.reflect.KClass

/**
 * Maps the names of the static element type fields of a holder object to their values.
 */
class BackendElementTypeMap(holder: KClass<*>) : BasicElementTypeProvider {
  /**
   * Built once from public fields only, inherited ones included; get(null) reads each static value
   * when the map is made.
   */
  private val elementTypes: Map<String, IElementType> = holder.java.fields
    .filter { Modifier.isStatic(it.modifiers) && IElementType::class.java.isAssignableFrom(it.type) }
    .associate { it.name to it.get(null) as IElementType }

  /**
   * Null when no field has this exact, case sensitive name.
   */
  override fun getElementType(name: String): IElementType? = elementTypes[name]
}
