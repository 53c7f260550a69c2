package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.index.JSItemPresentation;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A JavaScript element that is its own composite node.
 */
public class JSElementImpl extends CompositePsiElement implements JSElement {
  public JSElementImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public @NotNull Language getLanguage() {
    // Worked out from the element on every call, not stored.
    return DialectDetector.calculateJSLanguage(this);
  }

  /**
   * Elements without a name of their own have none.
   */
  @Override
  public @Nullable String getName() {
    return null;
  }

  @Override
  public @Nullable ItemPresentation getPresentation() {
    return getPresentation(this);
  }

  /**
   * A declaration shown as {@link JSItemPresentation} does; any other element by its name, with its file as location.
   */
  public static @NotNull ItemPresentation getPresentation(@NotNull PsiElement element) {
    // Declarations get the full JS presentation. Other elements get only a name and their file
    // name.
    if (element instanceof JSPsiElementBase base) return new JSItemPresentation(base);
    return new ItemPresentation() {
      @Override
      public @Nullable String getPresentableText() {
        // Elements that are not a NavigationItem show no text.
        return element instanceof NavigationItem item ? item.getName() : null;
      }

      @Override
      public @Nullable String getLocationString() {
        PsiFile file = element.getContainingFile();
        return file != null ? file.getName() : null;
      }

      @Override
      public @Nullable Icon getIcon(boolean unused) {
        // No icon, whatever the flag.
        return null;
      }
    };
  }

  /**
   * The first child element of the given class, or null.
   */
  protected <T> @Nullable T findChildByClass(@NotNull Class<T> aClass) {
    // Only direct children are searched, never deeper ones.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  /**
   * The child elements of the given class, in order.
   */
  protected <T> @NotNull List<T> findChildrenByClass(@NotNull Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result;
  }

  /**
   * Replaces the element's node in its parent by a copy of the new element's node.
   */
  public static @NotNull PsiElement replaceInParent(@NotNull PsiElement element, @NotNull PsiElement newElement) {
    ASTNode parent = element.getNode().getTreeParent();
    // A root node has no parent to replace it in.
    if (parent == null) throw new IncorrectOperationException("Cannot replace the root " + element);
    // A copy is inserted, so newElement stays where it was. Callers must use the returned copy.
    ASTNode copy = newElement.getNode().copyElement();
    parent.replaceChild(element.getNode(), copy);
    return copy.getPsi();
  }
}
