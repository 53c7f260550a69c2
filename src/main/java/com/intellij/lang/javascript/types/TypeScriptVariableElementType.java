/*
 * Element type for TypeScript variables. It builds TypeScriptVariableImpl nodes and limits symbol
 * indexing to variables declared at an outer level. A variable counts only when its var statement
 * sits directly in a file, class, enum or module.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptVariableImpl;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptVariableElementType extends JSElementType<JSVariable> {

  public TypeScriptVariableElementType() {
    this("TYPESCRIPT_VARIABLE");
  }

  /**
   * Lets a subclass reuse the construct and indexing behaviour under another debug name; the
   * no-argument constructor passes TYPESCRIPT_VARIABLE.
   */
  public TypeScriptVariableElementType(String name) {
    super(name);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptVariableImpl(node);
  }

  @Override
  public boolean shouldIndexSymbol(@NotNull JSVariable psi) {
    // The parent comes from JSDestructuringUtil.getParentSkippingDestructuring rather than plain
    // getParent, so a variable bound inside a destructuring pattern can still reach its var
    // statement.
    final PsiElement parent = JSDestructuringUtil.getParentSkippingDestructuring(psi);
    if (parent instanceof JSVarStatement) {
      final PsiElement grandParent = parent.getParent();
      // The statement's own parent decides the result. A var statement directly inside a file,
      // module, class or enum is indexed; one inside anything else, such as a function body block,
      // is not.
      return grandParent instanceof TypeScriptClass ||
             grandParent instanceof TypeScriptEnum ||
             grandParent instanceof JSFile ||
             grandParent instanceof TypeScriptModule;
    }
    // Variables whose parent is not a var statement are never indexed by this type.
    return false;
  }
}
