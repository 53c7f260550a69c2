package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.JSImplicitElementProvider;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

/**
 * Fills the index content of a file that has no stubs of its own: it walks the file and records, under their
 * names, the implicit elements the elements of the file provide, anchored at their offsets.
 */
public class JSCustomIndexer {
  protected final @NotNull PsiFile myFile;
  protected final @NotNull JSIndexContentBuilder myIndexBuilder;

  public JSCustomIndexer(@NotNull PsiFile file, @NotNull JSIndexContentBuilder indexBuilder) {
    myFile = file;
    myIndexBuilder = indexBuilder;
  }

  public void buildIndex() {
    // The walk is recursive, so providers nested inside other providers are reached too.
    myFile.accept(new JSRecursiveWalkingElementVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        // a doc comment's implicit elements are in the stub indexes already, at the comment (see JSSymbolIndexer)
        if (element instanceof JSImplicitElementProvider && !(element instanceof JSDocComment)) {
          processImplicitElements((JSImplicitElementProvider)element);
        }
        // Called after the provider is processed, so its children are still walked.
        super.visitElement(element);
      }
    });
  }

  protected void processImplicitElements(@NotNull JSImplicitElementProvider provider) {
    JSElementIndexingData data = provider.getIndexingData();
    // Missing indexing data and missing implicit elements both mean there is nothing to record.
    Collection<JSImplicitElement> elements = data == null ? null : data.getImplicitElements();
    if (elements == null) return;
    // Every element of one provider gets the provider's start offset; the proxy keeps the offset,
    // not the element.
    int offset = provider.getTextRange().getStartOffset();
    for (JSImplicitElement element : elements) {
      String name = element.getName();
      // An element without a name can't be a key in the index, so it is dropped.
      if (name == null) continue;
      myIndexBuilder.addImplicitElement(name, new JSElementProxy(name, element.getType(), offset));
    }
  }
}
