/*
 * Declares the backend-only application service that turns types and namespaces into string keys
 * for a type-hierarchy index and reads them back. Callers reach it through instance, which runs a
 * backend assertion before the service lookup. The other members map serialized types and
 * namespaces to keys, test whether a serialized type from a file is relevant to a namespace, and
 * convert between serialized strings and types.
 */
package com.intellij.lang.javascript.psi.stubs

import com.intellij.idea.AppModeAssertions
import com.intellij.lang.javascript.psi.JSNamespace
import com.intellij.lang.javascript.psi.JSQualifiedName
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSContext
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/**
 * Application service; [instance] may only be requested on the backend.
 */
interface JSBaseTypesIndexSupport {
  companion object {
    @JvmStatic
    val instance: JSBaseTypesIndexSupport
      get() {
        AppModeAssertions.assertBackend(true)
        return service<JSBaseTypesIndexSupport>()
      }
  }

  fun getHierarchyIndexKey(serializedType: String): String
  fun getHierarchyIndexKey(ns: JSNamespace): String
  fun areTypesRelevant(namespace: JSNamespace, typeInKeyFormat: String, serializedTypeFile: PsiFile): Boolean
  fun deserializeHierarchyElement(project: Project, serializedType: String, isKeyFormat: Boolean, file: PsiFile?): JSType?
  fun serializeHierarchyElement(qualifiedName: JSQualifiedName, jsContext: JSContext): String
}
