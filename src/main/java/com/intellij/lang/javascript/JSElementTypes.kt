package com.intellij.lang.javascript

import com.intellij.psi.tree.IElementType

/**
 * The factory resolves element types by name through the supplier service class.
 */
private val factory = BasicElementTypeFactory(BasicJavaScriptElementTypesSupplierService::class)

/**
 * Created on first access, so the factory lookups wait until the element types are first needed.
 */
val jsElementTypes: JSElementTypeList by lazy {
  object : JSElementTypeList {
    override val callSignature: IElementType = factory.getElementType("CALL_SIGNATURE")
    override val functionSignature: IElementType = factory.getElementType("FUNCTION_SIGNATURE")
  }
}
