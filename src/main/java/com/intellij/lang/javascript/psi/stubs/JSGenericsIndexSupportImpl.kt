package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.StubIndexSupport
import com.intellij.lang.javascript.index.JSIndexKeys
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil
import com.intellij.psi.search.GlobalSearchScope

/**
 * Finds the doc comment with the `@template` tags of a namespace among the declarations indexed under its qualified name:
 * their own doc comments, or the comment itself where a typedef declares the name.
 */
class JSGenericsIndexSupportImpl : JSGenericsIndexSupport {
  override fun findGenericParametersComment(namespace: String, scope: GlobalSearchScope): JSDocComment? {
    // A scope with no project cannot be searched, so nothing is found.
    val project = scope.project ?: return null
    var found: JSDocComment? = null
    StubIndexSupport.instance.processElements(JSIndexKeys.JS_SYMBOL_QUALIFIED_NAMES_INDEX_KEY, namespace, project, scope,
                                              JSElement::class.java) { element ->
      found = (element as? JSDocComment ?: JSStubBasedPsiTreeUtil.findOwnDocComment(element))?.takeIf { it.genericParameters.isNotEmpty() }
      // Returning false stops the index walk at the first comment with template parameters.
      // Comments without them are dropped, and the search goes on.
      found == null
    }
    return found
  }
}
