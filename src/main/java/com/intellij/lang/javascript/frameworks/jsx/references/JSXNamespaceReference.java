/*
 * Resolves and renames one dot-separated segment of a JSX tag name. A first segment named this
 * resolves to the enclosing class, and any other first segment resolves as a top-level name. Later
 * segments expand the elements that the preceding segment's reference stands for and look the name
 * up among them. Renaming a segment rewrites the tag's full qualified name.
 */
package com.intellij.lang.javascript.frameworks.jsx.references;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSReferenceSet;
import com.intellij.lang.javascript.psi.impl.JSReferenceSetElement;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSXNamespaceReference extends JSReferenceSetElement implements JSXTagOrComponentReference {

  private static final String THIS_QUALIFIER = "this";

  public JSXNamespaceReference(@NotNull final JSReferenceSet referenceSet,
                               @NotNull final String canonicalText,
                               @NotNull final TextRange rangeInElement) {
    super(referenceSet, canonicalText, rangeInElement);
  }

  @Override
  protected ResolveResult @NotNull [] doResolve() {
    final PsiElement element = this.getElement();
    // Primary segment: this gives the context class, or no result when there is none.
    if (isPrimary()) {
      if (THIS_QUALIFIER.equals(myCanonicalText)) {
        final JSClass thisClass = JSResolveUtil.getClassOfContext(element);
        return JSResolveResult.toResolveResults(ContainerUtil.createMaybeSingletonList(thisClass));
      }
      return JSXResolveUtil.resolveTopLevelName(element, myCanonicalText);
    }

    // A qualifier of any other reference type, or one that expands to nothing, yields no results.
    final PsiReference qualifier = getQualifier();
    if (qualifier instanceof JSXNamespaceReference) {
      final Collection<PsiElement> ns = JSXResolveUtil.expandReferenceElements(element, (JSXNamespaceReference)qualifier);
      if (ns.isEmpty()) return ResolveResult.EMPTY_ARRAY;

      return JSXResolveUtil.resolveNestedName(element, myCanonicalText, ns, (JSXNamespaceReference)qualifier);
    }
    return ResolveResult.EMPTY_ARRAY;
  }

  @Override
  public boolean isThisQualifier() {
    // Only the first segment can be a this qualifier; a later segment named this is an ordinary
    // name.
    return isPrimary() && THIS_QUALIFIER.equals(getCanonicalText());
  }

  @Nullable
  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    // A this segment cannot be renamed, so null is returned without touching the tag.
    if (THIS_QUALIFIER.equals(myCanonicalText)) {
      return null;
    }

    // Rebuilds the dotted prefix from every segment in the set, swapping in the new name for this
    // one. With segments a and b and b renamed to x, this gives a.x, and the tag is then named a.x
    // plus a dot and its local name.
    final String namespace = StringUtil.join(getSet().getReferences(), reference ->
            reference == this ? newElementName : reference.getCanonicalText(), ".");

    final PsiElement element = this.getElement();
    // Only XML tags can be renamed here; any other element returns null.
    if (!(element instanceof XmlTag)) {
      return null;
    }

    final String qualifiedName = namespace + "." + ((XmlTag)element).getLocalName();
    return ((XmlTag)element).setName(qualifiedName);
  }
}
