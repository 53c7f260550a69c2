/*
 * Lists the selectable JavaScript language levels, each tied to a dialect and its option holder,
 * with a localized label from toString and an optional description. The companion maps stored ids,
 * dialects and option holders back to a level. Ids from older settings fold into ES5 or ES6, and
 * unknown ids fall back to ES6.
 */
package com.intellij.lang.javascript.dialects

import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.JavaScriptCoreBundle
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.lang.javascript.JavascriptLanguage
import org.jetbrains.annotations.PropertyKey
import java.util.function.Supplier
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

@Suppress("IncorrectAbbreviation")
enum class JSLanguageLevel (
  val dialect: JSLanguageDialect,
  val dialectOptionHolder: DialectOptionHolder,
  @PropertyKey(resourceBundle = "messages.JavaScriptCoreBundle") resourceId: String,
  @PropertyKey(resourceBundle = "messages.JavaScriptCoreBundle") descriptionId: String?
) {
  ES5(
    JavascriptLanguage.INSTANCE,
    DialectOptionHolder.JS_1_5,
    "js.language.version.combo.es5",
    null
  ),
  ES6(
    JavaScriptSupportLoader.ECMA_SCRIPT_6,
    JavaScriptSupportLoader.ECMA_SCRIPT_6.optionHolder,
    "js.language.version.combo.es6",
    "js.language.version.combo.es6.description"
  ),
  FLOW(
    JavaScriptSupportLoader.FLOW_JS,
    JavaScriptSupportLoader.FLOW_JS.optionHolder,
    "js.language.version.combo.flow",
    "js.language.version.combo.flow.description"
  );

  private val labelPointer = JavaScriptCoreBundle.messagePointer(resourceId)
  /**
   * Read at call time through descriptionPointer; ES5 has no description key, so its description
   * comes from the empty-text supplier.
   */
  val description: String
    get() {
      return descriptionPointer.get()
    }
  private val descriptionPointer = if (descriptionId != null) {
    JavaScriptCoreBundle.messagePointer(descriptionId)
  }
  else {
    Supplier { "" }
  }

  override fun toString(): String {
    return labelPointer.get()
  }

  // levels are ordered ES5 < ES6 < FLOW; "x.isAtLeast(y)" means x is y or comes after it
  fun isAtLeast(level: JSLanguageLevel): Boolean {
    // The recursion steps down one level at a time. For FLOW.isAtLeast(ES5) it goes from FLOW to
    // ES6 to ES5, which matches and returns true, while ES5 checked against any other level
    // returns false.
    if (level === this) return true

    return when (this) {
      ES6 -> ES5.isAtLeast(level)
      FLOW -> ES6.isAtLeast(level)
      ES5 -> false
    }
  }

  fun isES6Compatible(): Boolean {
    return isAtLeast(ES6)
  }

  fun isXmlEnabled(): Boolean {
    return dialect.optionHolder.hasFeature(JSLanguageFeature.E4X)
  }

  /**
   * This is the enum constant name, such as ES6, because toString is overridden to return the
   * label; ofId matches against this value.
   */
  val id: String
    get() = super.toString()

  companion object {
    @JvmField val OBSOLETE_LEVELS: Map<String, JSLanguageLevel> = mapOf(
      "JS_1_5" to ES5,
      "JS_1_6" to ES6,
      "JS_1_7" to ES6,
      "JS_1_8" to ES6,
      "JS_1_8_5" to ES6,
      "E4X" to ES6,
      "JSX" to ES6,
      "NASHORN" to ES6
    )

    @JvmField val DEFAULT = ES6

    @JvmStatic
    fun ofDialect(dialect: JSLanguageDialect?): JSLanguageLevel? {
      // Matches by identity, so only the very same dialect object counts, and an unlisted dialect
      // gives null.
      return JSLanguageLevel.entries.find { it.dialect === dialect }
    }

    @JvmStatic
    fun ofDialectOptionHolder(dialect: DialectOptionHolder?): JSLanguageLevel? {
      return entries.find { it.dialectOptionHolder === dialect }
    }

    @JvmStatic
    fun ofId(id: String?): JSLanguageLevel {
      // Lookup order is null to DEFAULT, then an exact constant name, then the obsolete ids. For
      // example, JS_1_8 gives ES6, and an unknown id gives DEFAULT.
      return if (id == null)
        DEFAULT
      else JSLanguageLevel.entries.find {
        it.id == id
      } ?: OBSOLETE_LEVELS.getOrDefault(id, DEFAULT)
    }

    @JvmStatic
    val visibleLevels: List<JSLanguageLevel>
      get() = JSLanguageLevel.entries

    @JvmStatic
    val levelForJSX: JSLanguageLevel
      get() = ES6
  }
}
