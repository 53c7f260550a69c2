/*
 * Resolves a single named type inside a JSDoc comment. getQualifiedTypeName takes the inherited
 * name and adds a `typeof` prefix or a leading separator token found among the children, leaving
 * `typeof` and `import` forms untouched. When there is no name, it falls back to the element's raw
 * text. getSimpleType maps a name to a generic parameter when the enclosing doc comment declares
 * it as a template, and otherwise to a named type.
 */
package com.intellij.lang.javascript.psi.ecma6.impl.jsdoc;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.ecmascript6.parsing.JSDocTypePsiTypeParser;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptSingleTypeImpl;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.stubs.TypeScriptSingleTypeStub;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;

public final class JSDocSingleTypeImpl extends TypeScriptSingleTypeImpl {

  public JSDocSingleTypeImpl(ASTNode node) {
    super(node);
  }

  public JSDocSingleTypeImpl(TypeScriptSingleTypeStub stub, IElementType signature) {
    super(stub, signature);
  }

  @Override
  public String getQualifiedTypeName() {
    TypeScriptSingleTypeStub stub = getGreenStub();
    // The stub holds the final name, so the adjustments below apply only when working from the
    // tree.
    if (stub != null) return stub.getQualifiedTypeName();
    String quamifiedTypeName = super.getQualifiedTypeName();
    if (quamifiedTypeName != null) {
      // Names that already start with typeof or import are returned as they are, so the prefix is
      // never added twice.
      if (quamifiedTypeName.startsWith("typeof") || quamifiedTypeName.startsWith("import")) return quamifiedTypeName;
      PsiElement typeofKeyword = findChildByType(JSTokenTypes.TYPEOF_KEYWORD);
      if (typeofKeyword != null) return "typeof " + quamifiedTypeName;
      PsiElement firstChild = getFirstChild();
      // When the first child is a leaf whose token is in the parser's POSSIBLE_SEPARATORS set, its
      // text is prepended to the name.
      if (firstChild instanceof LeafPsiElement &&
          JSDocTypePsiTypeParser.POSSIBLE_SEPARATORS.contains(firstChild.getNode().getElementType())) {
        return firstChild.getText() + quamifiedTypeName;
      }
      return quamifiedTypeName;
    }
    // When the inherited code yields no qualified name, the element's full source text is used
    // instead.
    return getText();
  }

  @Override
  protected @NotNull JSType getSimpleType(@NotNull JSTypeSource source, @NotNull String typeName) {
    // a name of the doc comment's @template stands for that type parameter
    JSDocComment comment = PsiTreeUtil.getParentOfType(this, JSDocComment.class);
    // Only the nearest enclosing doc comment is searched, and a name matches by exact string
    // equality with the first element of one of its generic parameter pairs; outside any doc
    // comment this check is skipped.
    if (comment != null && ContainerUtil.exists(comment.getGenericParameters(), parameter -> typeName.equals(parameter.first))) {
      return new JSGenericParameterImpl(new JSTypeSubstitutor.StringGenericId(typeName), source, null);
    }
    // Any name not declared as a template becomes a named type created in the shared type context.
    final JSType type = JSNamedTypeFactory.createType(typeName, source, JSTypeContext.INSTANCE,
                                                      true,
                                                      true);
    return type;
  }
}
