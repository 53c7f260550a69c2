/*
 * Gives JSDoc property signatures the TypeScript optional rule plus one more: a signature written
 * with a bracket, as in an index signature, also counts as optional.
 */
package com.intellij.lang.javascript.psi.ecma6.impl.jsdoc;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptPropertySignatureImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptPropertySignatureStub;
import com.intellij.psi.tree.IElementType;

public final class JSDocPropertySignatureImpl extends TypeScriptPropertySignatureImpl {

  public JSDocPropertySignatureImpl(ASTNode node) {
    super(node);
  }

  public JSDocPropertySignatureImpl(TypeScriptPropertySignatureStub stub, IElementType signature) {
    super(stub, signature);
  }

  @Override
  public boolean isOptional() {
    final TypeScriptPropertySignatureStub stub = getGreenStub();
    // The stub's stored flag is returned unchanged; the bracket check runs only on the tree path.
    if (stub != null) return stub.isOptional();
    return super.isOptional() ||
       // syntax: "{ [k:string] : number }" optional property.
       findChildByType(JSTokenTypes.LBRACKET) != null;
  }
}
