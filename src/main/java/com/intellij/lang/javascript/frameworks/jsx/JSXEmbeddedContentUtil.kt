/*
 * Finds the JavaScript embedded content inside JSX tags and attributes, and maps such content back
 * to its owning element. The token set marks script and embedded-expression node types. The find
 * methods walk down from a tag or attribute to the content and unwrap one nested content level.
 * findOwner walks back up through the same wrapper before checking the parent, so a node reached
 * either way maps to the same owner.
 */
package com.intellij.lang.javascript.frameworks.jsx

import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.e4x.impl.JSXmlAttributeValueImpl
import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlElement
import com.intellij.psi.xml.XmlTag
import com.intellij.util.asSafely
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

object JSXEmbeddedContentUtil {
  @JvmField
  val EMBEDDED_CONTENT_TOKENS: TokenSet = TokenSet.create(JSElementTypes.XML_JS_SCRIPT, JSElementTypes.EMBEDDED_EXPRESSION)

  @JvmStatic
  fun isEmbeddedContent(type: IElementType): Boolean {
    return EMBEDDED_CONTENT_TOKENS.contains(type)
  }

  @JvmStatic
  fun findEmbeddedContents(tag: XmlTag): List<JSEmbeddedContent> {
    // Looks only at direct children. A content child is unwrapped, an attribute gives its value's
    // content, and children of any other kind, or with no content, are dropped.
    return tag.children.mapNotNull {
      when (it) {
        is JSEmbeddedContent -> findEmbeddedContent(it)
        is XmlAttribute -> findEmbeddedContent(it)
        else -> null
      }
    }
  }

  @JvmStatic
  fun findEmbeddedContent(attribute: XmlAttribute): JSEmbeddedContent? {
    return attribute.getValueElement()?.let { findEmbeddedContent(it) }
  }

  @JvmStatic
  fun findEmbeddedContent(attributeValue: XmlAttributeValue): JSEmbeddedContent? {
    // Only JSX attribute values qualify, and their first child must itself be embedded content;
    // otherwise the result is null.
    attributeValue.takeIf { it is JSXmlAttributeValueImpl }?.firstChild?.asSafely<JSEmbeddedContent>()?.let {
      return findEmbeddedContent(it)
    }

    return null
  }

  private fun findEmbeddedContent(content: JSEmbeddedContent): JSEmbeddedContent {
    // If the first child is also embedded content, that inner node is returned; otherwise the
    // content itself.
    return content.firstChild as? JSEmbeddedContent ?: content
  }

  @JvmStatic
  fun findOwner(embeddedContent: JSEmbeddedContent): XmlElement? {
    // An inner content node is first replaced by its wrapping content, so both nesting levels end
    // at the same parent check.
    val content = embeddedContent.parent as? JSEmbeddedContent ?: embeddedContent

    return when (val parent = content.parent) {
      is JSXmlAttributeValueImpl -> parent.parent as? XmlAttribute
      is JSXXmlLiteralExpressionImpl -> parent
      else -> null
    }
  }
}
