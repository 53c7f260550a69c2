// Stand-in for the host platform: a pre-order walk of a PSI subtree, with subtrees to skip and node types to keep.
package com.intellij.psi;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class SyntaxTraverser<T extends PsiElement> extends JBIterable<T> {
  private final T myRoot;
  private final Condition<? super T> myIgnore;
  private final Condition<? super IElementType> myTypeFilter;

  private SyntaxTraverser(@NotNull T root, @NotNull Condition<? super T> ignore, @NotNull Condition<? super IElementType> typeFilter) {
    myRoot = root;
    myIgnore = ignore;
    myTypeFilter = typeFilter;
  }

  public static @NotNull SyntaxTraverser<PsiElement> psiTraverser(@NotNull PsiElement root) {
    return new SyntaxTraverser<>(root, e -> false, t -> true);
  }

  /** Elements below the root that match are left out together with their subtrees. */
  public @NotNull SyntaxTraverser<T> forceIgnore(@NotNull Condition<? super T> condition) {
    Condition<? super T> ignore = myIgnore;
    return new SyntaxTraverser<>(myRoot, e -> ignore.value(e) || condition.value(e), myTypeFilter);
  }

  public @NotNull SyntaxTraverser<T> filterTypes(@NotNull Condition<? super IElementType> condition) {
    Condition<? super IElementType> filter = myTypeFilter;
    return new SyntaxTraverser<>(myRoot, myIgnore, t -> filter.value(t) && condition.value(t));
  }

  @Override
  @SuppressWarnings("unchecked")
  public @NotNull Iterator<T> iterator() {
    Deque<T> stack = new ArrayDeque<>();
    stack.push(myRoot);
    return new Iterator<>() {
      T myNext = advance();

      private T advance() {
        while (!stack.isEmpty()) {
          T element = stack.pop();
          List<T> children = new ArrayList<>();
          for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (!myIgnore.value((T)child)) children.add((T)child);
          }
          for (int i = children.size() - 1; i >= 0; i--) stack.push(children.get(i));
          if (myTypeFilter.value(PsiUtilCore.getElementType(element))) return element;
        }
        return null;
      }

      @Override
      public boolean hasNext() {
        return myNext != null;
      }

      @Override
      public T next() {
        if (myNext == null) throw new NoSuchElementException();
        T result = myNext;
        myNext = advance();
        return result;
      }
    };
  }
}
