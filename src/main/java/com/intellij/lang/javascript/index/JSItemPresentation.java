/*
 * Adapts a JavaScript declaration to the platform's ItemPresentation, reading its name, qualified
 * name, file and icon anew on each request rather than caching them.
 */
package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiFile;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a declaration is shown in lists: its name, located by the namespace it belongs to, or else by its file.
 */
public final class JSItemPresentation implements ItemPresentation {
  private final @NotNull JSPsiElementBase myElement;

  public JSItemPresentation(@NotNull JSPsiElementBase element) {
    myElement = element;
  }

  @Override
  public @Nullable String getPresentableText() {
    return myElement.getName();
  }

  @Override
  public @Nullable String getLocationString() {
    String qualifiedName = myElement.getQualifiedName();
    String name = myElement.getName();
    // The location is whatever precedes the final dot: qualified name a.b.Foo with name Foo gives
    // a.b, while Foo with name Foo, or x.Bar with name Foo, falls through to the file.
    if (qualifiedName != null && name != null && qualifiedName.length() > name.length() + 1 && qualifiedName.endsWith("." + name)) {
      return qualifiedName.substring(0, qualifiedName.length() - name.length() - 1);
    }
    PsiFile file = myElement.getContainingFile();
    if (file == null) return null;
    // A name from the presentation provider wins over the file's plain name.
    String fileName = JSItemPresentationProvider.Companion.getFileName(file);
    return fileName != null ? fileName : file.getName();
  }

  @Override
  public @Nullable Icon getIcon(boolean unused) {
    return myElement.getIcon(0);
  }
}
