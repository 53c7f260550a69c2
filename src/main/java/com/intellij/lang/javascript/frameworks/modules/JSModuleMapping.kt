/*
 * Pairs a mapping string with the conditions under which it applies, and lets callers test that
 * condition list. getCondition turns a condition key into a Condition: either a shared object
 * (Types, Default, CommonJSModule, ESModule) or a GenericCondition that keeps the raw name. The
 * query methods each check whether any listed condition is of one kind.
 */
package com.intellij.lang.javascript.frameworks.modules

import com.intellij.lang.javascript.psi.JSModuleStatusOwner

data class JSModuleMapping(val mapping: String, val conditions: List<Condition>) {
  constructor(mapping: String) : this(mapping, emptyList())

  fun copyWithNewValue(mapping: String): JSModuleMapping {
    return JSModuleMapping(mapping, conditions)
  }

  /**
   * Only a ModuleCondition whose status is equal to the given one counts. A null status therefore
   * never matches, because every ModuleCondition holds a non-null status.
   */
  fun suitableFor(moduleStatus: JSModuleStatusOwner.ModuleStatus?): Boolean {
    return conditions.any { it is ModuleCondition && it.moduleStatus == moduleStatus }
  }

  fun hasTypes(): Boolean {
    return conditions.any { it == Types }
  }

  fun hasDefault(): Boolean {
    return conditions.any { it == Default }
  }

  /**
   * Only GenericCondition names are compared. Keys such as "types" or "import" become dedicated
   * objects, so listing them in customConditions never matches.
   */
  fun hasCustomConditions(customConditions: Collection<String>): Boolean {
    return conditions.any { it is GenericCondition && customConditions.contains(it.name) }
  }

  /**
   * This is not a data class, so two instances with the same name are not equal. Callers compare
   * the name instead, as hasCustomConditions does.
   */
  class GenericCondition(val name: String) : Condition()

  sealed class Condition

  data object Types : Condition()

  data object Default : Condition()

  abstract class ModuleCondition(val moduleStatus: JSModuleStatusOwner.ModuleStatus) : Condition()

  data object CommonJSModule : ModuleCondition(JSModuleStatusOwner.ModuleStatus.COMMONJS)

  data object ESModule : ModuleCondition(JSModuleStatusOwner.ModuleStatus.ES6)

  companion object {
    @JvmStatic
    fun getCondition(value: String): Condition? {
      // "types" and "typings" both map to Types. "." yields null, so it adds no condition. Any
      // other key, such as "node", becomes a GenericCondition.
      return when (value) {
        "types" -> Types
        "typings" -> Types
        "default" -> Default
        "require" -> CommonJSModule
        "import" -> ESModule
        "." -> null
        else -> GenericCondition(value)
      }
    }
  }
}
