/*
 * PSI node for an E4X namespace qualifier; it exposes the namespace through its first direct child
 * that has the reference-expression type.
 */
package com.intellij.lang.javascript.psi.e4x.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.e4x.JSE4XNamespaceReference;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.psi.tree.IElementType;

public final class JSE4XNamespaceReferenceImpl extends JSElementImpl
  implements JSE4XNamespaceReference
{
	public JSE4XNamespaceReferenceImpl(IElementType elementType) {
		super(elementType);
	}

	@Override
	public JSReferenceExpression getNamespaceReference() {
		// The result is null when no such child exists, because the cast is applied to the
		// possibly null lookup result.
		return (JSReferenceExpression) findChildByType(JSElementTypes.REFERENCE_EXPRESSION);
	}

}
