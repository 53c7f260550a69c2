/*
 * Feeds local completion and resolve candidates for a JSDoc reference into a scope processor.
 * Generic parameters declared on the enclosing JSDoc comment are offered as implicit elements.
 * When that comment declares none, the generics comment indexed for the namespace of the
 * associated element is searched within the same file and used instead. Method references then
 * walk up from a JSProperty the comment is attached to, while other references use the default
 * local walk.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSTextReferenceResolver;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.lang.javascript.psi.stubs.JSGenericsIndexSupport;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.lang.javascript.psi.types.JSTypeParser;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDocReferenceResolver extends JSTextReferenceResolver {
  /**
   * Mirrors JSDocReference.isMethodRef and selects the member-oriented walk in
   * processLocalVariants.
   */
  private final boolean myIsMethodRef;

  public JSDocReferenceResolver(@NotNull PsiElement ref, boolean isPrimary, boolean isMethodRef) {
    super(ref, isPrimary);
    myIsMethodRef = isMethodRef;
  }


  @Override
  public void processLocalVariants(final @NotNull SinkResolveProcessor<?> processor) {
    final PsiFile file = myRef.getContainingFile();
    // getContextOfType follows getContext rather than getParent, so the comment is found even when
    // the reference's context differs from its tree parent.
    JSDocComment docComment = PsiTreeUtil.getContextOfType(myRef, JSDocComment.class);

    if (docComment != null) {
      JSDocComment definitionComment;

      List<Pair<@NotNull String, @Nullable String>> currentParameters = docComment.getGenericParameters();
      if (!currentParameters.isEmpty()) {
        processGenericParameters(currentParameters, docComment, processor);
      } else {
        PsiElement association = JSStubBasedPsiTreeUtil.findAssociatedElement(docComment);

        if (association instanceof JSQualifiedNamedElement) {
          // Without a namespace there is nothing to look up, so no generic parameters are offered.
          JSQualifiedName namespace = ((JSQualifiedNamedElement)association).getNamespace_2();
          if (namespace != null) {
            // The search is limited to the current file's scope, so a generics comment for the
            // same namespace in another file is not found here.
            definitionComment = JSGenericsIndexSupport.getInstance().findGenericParametersComment(
              namespace.getQualifiedName(),
              GlobalSearchScope.fileScope(file)
            );
            if (definitionComment != null) {
              List<Pair<@NotNull String, @Nullable String>> parameters = definitionComment.getGenericParameters();
              if (!parameters.isEmpty()) {
                processGenericParameters(parameters, definitionComment, processor);
              }
            }
          }
        }
      }
    }

    // For a method reference, an attached element that is not a JSProperty means nothing beyond
    // the generic parameters is offered; a missing comment sends even method references to the
    // default walk.
    if (myIsMethodRef && docComment != null) {
      final PsiElement next = JSDocumentationUtils.findAttachedElementFromComment(docComment);
      if (next instanceof JSProperty) {
        JSResolveUtil.treeWalkUp(processor, myRef, myRef, next);
      }
    } else {
      // The filter accepts every element, leaving selection to the processor.
      doProcessLocalVariants(processor, e -> true);
    }
  }

  /**
   * Each pair is a name and its JSDoc type text; the text may be null and is parsed into the
   * element's JS type. Returns false as soon as the processor asks to stop, skipping the remaining
   * parameters, and returns true once all of them were fed.
   */
  static boolean processGenericParameters(@NotNull List<Pair<String, String>> parameters, @NotNull JSDocComment comment, @NotNull PsiScopeProcessor processor) {
    for (Pair<String, String> parameter : parameters) {
      JSImplicitElementImpl element = new JSImplicitElementImpl.Builder(parameter.getFirst(), comment)
        .setJSType(JSTypeParser.createTypeFromJSDoc(comment.getProject(), parameter.getSecond(), JSTypeSource.EMPTY))
        .toImplicitElement();

      if (!processor.execute(element, ResolveState.initial())) return false;
    }
    return true;
  }
}
