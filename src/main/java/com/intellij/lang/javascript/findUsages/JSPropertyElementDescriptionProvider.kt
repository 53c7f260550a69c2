/*
 * Gives a shorthand object property, such as { a }, a type label in the usage view; any other
 * element or description location gets null.
 */
package com.intellij.lang.javascript.findUsages

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.psi.ElementDescriptionLocation
import com.intellij.psi.ElementDescriptionProvider
import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageViewTypeLocation

class JSPropertyElementDescriptionProvider : ElementDescriptionProvider {
  override fun getElementDescription(element: PsiElement, location: ElementDescriptionLocation): String? {
    // All three checks must pass: a shorthand property asked about for another location, or a
    // normal property in the usage view, still falls to null.
    if (element is JSProperty && element.isShorthanded && location is UsageViewTypeLocation) {
      return JavaScriptBundle.message("javascript.language.term.shorthand.property")
    }
    else {
      return null
    }
  }
}
