/*
 * Deprecated aliases for JavaScript element types: each companion constant holds the value that
 * the same-named JSElementTypesImpl field had at initialization, while its deprecation points
 * callers to JSElementTypes. @JvmField exposes each as a plain static field to Java callers, and
 * ReplaceWith lets the IDE rewrite uses.
 */
package com.intellij.lang.javascript

import com.intellij.lang.ecmascript6.types.ES6ClassElementType
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSDefinitionExpression
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSVariable

import kotlin.jvm.JvmField

/**
 * Declares no members of its own; only the companion constants matter.
 */
interface JSStubElementTypes {
  companion object {
    /**
     * The alias holds the same object reference as JSElementTypesImpl.VARIABLE at initialization,
     * so `===` checks against either agree.
     */
    @Deprecated(message = "Use {@link JSElementTypes#VARIABLE}", replaceWith = ReplaceWith("JSElementTypes.VARIABLE"))
    @Suppress("unused")
    @JvmField
    val VARIABLE: com.intellij.lang.javascript.psi.JSElementType<JSVariable> = JSElementTypesImpl.VARIABLE

    @Deprecated(message = "Use {@link JSElementTypes#DEFINITION_EXPRESSION}",
                replaceWith = ReplaceWith("JSElementTypes.DEFINITION_EXPRESSION"))
    @Suppress("unused")
    @JvmField
    val DEFINITION_EXPRESSION: com.intellij.lang.javascript.psi.JSElementType<JSDefinitionExpression> = JSElementTypesImpl.DEFINITION_EXPRESSION

    @Deprecated(message = "Use {@link JSElementTypes#LITERAL_EXPRESSION}", replaceWith = ReplaceWith("JSElementTypes.LITERAL_EXPRESSION"))
    @Suppress("unused")
    @JvmField
    val LITERAL_EXPRESSION: com.intellij.lang.javascript.psi.JSElementType<JSLiteralExpression> = JSElementTypesImpl.LITERAL_EXPRESSION

    @Deprecated(message = "Use {@link JSElementTypes#CALL_EXPRESSION}", replaceWith = ReplaceWith("JSElementTypes.CALL_EXPRESSION"))
    @Suppress("unused")
    @JvmField
    val CALL_EXPRESSION: com.intellij.lang.javascript.psi.JSElementType<JSCallExpression> = JSElementTypesImpl.CALL_EXPRESSION

    @Deprecated(message = "Use {@link JSElementTypes#ARRAY_LITERAL_EXPRESSION}",
                replaceWith = ReplaceWith("JSElementTypes.ARRAY_LITERAL_EXPRESSION"))
    @Suppress("unused")
    @JvmField
    val ARRAY_LITERAL_EXPRESSION: com.intellij.lang.javascript.psi.JSElementType<JSArrayLiteralExpression> = JSElementTypesImpl.ARRAY_LITERAL_EXPRESSION

    /**
     * This and the next three aliases share the JSElementType<JSEmbeddedContent> type, but each is
     * read from its own JSElementTypesImpl field. Swapping them while migrating changes which
     * element type is matched.
     */
    @Deprecated(message = "Use {@link JSElementTypes#EMBEDDED_CONTENT}", replaceWith = ReplaceWith("JSElementTypes.EMBEDDED_CONTENT"))
    @Suppress("unused")
    @JvmField
    val EMBEDDED_CONTENT: com.intellij.lang.javascript.psi.JSElementType<JSEmbeddedContent> = JSElementTypesImpl.EMBEDDED_CONTENT

    @Deprecated(message = "Use {@link JSElementTypes#ES6_EMBEDDED_CONTENT}", replaceWith = ReplaceWith("JSElementTypes.ES6_EMBEDDED_CONTENT"))
    @Suppress("unused")
    @JvmField
    val ES6_EMBEDDED_CONTENT: com.intellij.lang.javascript.psi.JSElementType<JSEmbeddedContent> = JSElementTypesImpl.ES6_EMBEDDED_CONTENT

    @Deprecated(message = "Use {@link JSElementTypes#EMBEDDED_EXPRESSION}", replaceWith = ReplaceWith("JSElementTypes.EMBEDDED_EXPRESSION"))
    @Suppress("unused")
    @JvmField
    val EMBEDDED_EXPRESSION: com.intellij.lang.javascript.psi.JSElementType<JSEmbeddedContent> = JSElementTypesImpl.EMBEDDED_EXPRESSION

    @Deprecated(message = "Use {@link JSElementTypes#XML_JS_SCRIPT}", replaceWith = ReplaceWith("JSElementTypes.XML_JS_SCRIPT"))
    @JvmField
    val XML_JS_SCRIPT: com.intellij.lang.javascript.psi.JSElementType<JSEmbeddedContent> = JSElementTypesImpl.XML_JS_SCRIPT

    /**
     * Typed as ES6ClassElementType rather than JSElementType, so callers keep the class-specific
     * type.
     */
    @Deprecated(message = "Use {@link JSElementTypes#CLASS}", replaceWith = ReplaceWith("JSElementTypes.CLASS"))
    @JvmField
    val CLASS: ES6ClassElementType = JSElementTypesImpl.CLASS
  }
}
