// Stand-in for the host platform: makes smart pointers. A pointer keeps the element and, once that is no longer
// valid, finds the element of the same class at the same range of the file.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SmartPointerManager {
  private SmartPointerManager() {
  }

  public static <E extends PsiElement> @NotNull SmartPsiElementPointer<E> createPointer(@NotNull E element) {
    PsiFile file = element.getContainingFile();
    TextRange range = element.getTextRange();
    return new SmartPsiElementPointer<>() {
      private E myElement = element;

      @Override
      @SuppressWarnings("unchecked")
      public @Nullable E getElement() {
        if (myElement.isValid()) return myElement;
        if (file == null || range == null || !file.isValid()) return null;
        for (PsiElement e = file.findElementAt(range.getStartOffset()); e != null && !(e instanceof PsiFile); e = e.getParent()) {
          if (e.getClass() == element.getClass() && range.equals(e.getTextRange())) {
            myElement = (E)e;
            return myElement;
          }
        }
        return null;
      }
    };
  }
}
