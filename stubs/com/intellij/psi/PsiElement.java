// Stand-in for the host platform: an element of the program structure tree built over the syntax tree.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.ArrayFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface PsiElement extends UserDataHolder {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];
  ArrayFactory<PsiElement> ARRAY_FACTORY = count -> count == 0 ? EMPTY_ARRAY : new PsiElement[count];

  @NotNull Project getProject();

  @NotNull Language getLanguage();

  PsiManager getManager();

  PsiElement @NotNull [] getChildren();

  PsiElement getParent();

  PsiElement getFirstChild();

  PsiElement getLastChild();

  PsiElement getNextSibling();

  PsiElement getPrevSibling();

  PsiFile getContainingFile();

  TextRange getTextRange();

  int getStartOffsetInParent();

  int getTextLength();

  @Nullable PsiElement findElementAt(int offset);

  int getTextOffset();

  String getText();

  PsiElement getNavigationElement();

  PsiElement getOriginalElement();

  boolean textMatches(@NotNull CharSequence text);

  boolean textContains(char c);

  void accept(@NotNull PsiElementVisitor visitor);

  void acceptChildren(@NotNull PsiElementVisitor visitor);

  PsiElement copy();

  PsiElement add(@NotNull PsiElement element);

  PsiElement addBefore(@NotNull PsiElement element, @Nullable PsiElement anchor);

  PsiElement addAfter(@NotNull PsiElement element, @Nullable PsiElement anchor);

  void delete();

  PsiElement replace(@NotNull PsiElement newElement);

  boolean isValid();

  boolean isWritable();

  @Nullable PsiReference getReference();

  PsiReference @NotNull [] getReferences();

  boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                              @NotNull ResolveState state,
                              @Nullable PsiElement lastParent,
                              @NotNull PsiElement place);

  PsiElement getContext();

  boolean isPhysical();

  @NotNull GlobalSearchScope getResolveScope();

  @NotNull SearchScope getUseScope();

  ASTNode getNode();

  boolean isEquivalentTo(PsiElement another);

  /** The element's icon for the given flags; none by default. */
  default @Nullable Icon getIcon(int flags) {
    return null;
  }
}
