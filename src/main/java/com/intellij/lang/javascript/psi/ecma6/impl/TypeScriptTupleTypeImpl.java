/*
 * Computes a tuple type from its member children. Each member's element type is computed and rest
 * members are wrapped as spread types. The position of the first optional member is recorded, and
 * member names are read from the tokens before the colon. All of this goes to the composite type
 * factory in one call.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptArrayType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleMember;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSSpreadTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * `[A, B?, ...C]`.
 */
public class TypeScriptTupleTypeImpl extends JSStubElementImpl<JSStubElement<TypeScriptTupleType>> implements TypeScriptTupleType {
  public TypeScriptTupleTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptType(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public @NotNull JSType calculateType() {
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(this, true);
    List<JSType> types = new ArrayList<>();
    List<String> names = new ArrayList<>();
    // Index of the first member marked `?`, or -1 when no member is.
    int firstOptional = -1;
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // Only member children count; any other child, such as a token, is skipped.
      if (!(child instanceof TypeScriptTupleMember)) continue;
      TypeScriptType typeElement = TypeScriptPsiUtil.getStubOrPsiTypeElement(child);
      // A member without a type element counts as any, so the list keeps one entry per member.
      JSType type = typeElement != null ? typeElement.calculateType() : JSAnyType.get(source);
      ASTNode member = child.getNode();
      // Only the member's own direct tokens are checked, so a `...` nested inside its type does
      // not make it a rest member.
      if (member.findChildByType(JSTokenTypes.DOT_DOT_DOT) != null) {
        // `...T[]` spreads the rest of the elements; `...T` of a generic or tuple type is variadic.
        type = new JSSpreadTypeImpl(source, type, !(typeElement instanceof TypeScriptArrayType));
      }
      else if (firstOptional < 0 && member.findChildByType(JSTokenTypes.QUEST) != null) {
        // A rest member is never taken as optional, and later `?` members do not move the index:
        // `[a: string, b?: number, c?: boolean]` gives 1.
        firstOptional = types.size();
      }
      String name = null;
      if (member.findChildByType(JSTokenTypes.COLON) != null) {
        // The name is the first child before the colon that is not `...`, whitespace or a comment,
        // so `...rest: T[]` yields "rest". A member with no colon keeps a null name.
        for (ASTNode n = member.getFirstChildNode(); n != null && n.getElementType() != JSTokenTypes.COLON; n = n.getTreeNext()) {
          if (n.getElementType() != JSTokenTypes.DOT_DOT_DOT && !(n.getPsi() instanceof PsiWhiteSpace) && !(n.getPsi() instanceof PsiComment)) {
            name = n.getText();
            break;
          }
        }
      }
      names.add(name);
      types.add(type);
    }
    // Names are kept only when every member is named.
    List<String> memberNames = names.contains(null) ? List.of() : names;
    // Example: `[a: string, b?: number, ...c: boolean[]]` passes types string, number and a spread
    // of boolean[] with the flag false, names a, b and c, and a first optional index of 1.
    return JSCompositeTypeFactory.createTupleType(source, types, memberNames, true, firstOptional, false);
  }
}
