package com.intellij.lang.javascript.index;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.JSIndexBasedResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.psi.stubs.StubIndexer;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.indexing.FileBasedIndex;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Puts the named declarations of a file that lie outside function bodies into the symbol indexes of
 * {@link JSIndexKeys}: every one by its name and by its qualified name to index; those outside external modules
 * also as global symbols (when the name is not qualified), global qualified elements and members of their namespace,
 * the others as non-global symbols and local namespace members. Classes are also put under the names of the classes
 * they extend and the interfaces they implement, TypeScript modules with a quoted name under that name. The types a
 * doc comment declares are indexed the same way at the comment, and in the typedef index; the members of its record
 * types only as non-global symbols.
 */
public final class JSSymbolIndexer implements StubIndexer {
  @Override
  public @NotNull FileBasedIndex.InputFilter getInputFilter() {
    return JSIndexInputFilter.INSTANCE;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void indexElement(@NotNull PsiElement element, @NotNull IndexSink sink) {
    // the types a doc comment declares (@typedef, @callback) are its implicit elements, indexed at the comment
    if (element instanceof JSDocComment comment) {
      JSElementIndexingData data = comment.getIndexingData();
      // A comment that declares no type adds nothing to any index.
      if (data == null || data.getImplicitElements() == null) return;
      for (JSImplicitElement implicit : data.getImplicitElements()) {
        // The typedef index takes the plain name; the qualified name goes in through indexSymbol
        // like any other symbol.
        sink.occurrence(JSIndexKeys.JS_TYPEDEF_INDEX_KEY, implicit.getName());
        indexSymbol(comment, implicit.getName(), implicit.getQualifiedName(), sink);
      }
      return;
    }
    // a function or class expression that is the value of a variable, property or assignment is indexed as that element
    if (!(element instanceof JSPsiElementBase named) || element instanceof JSParameterListElement ||
        JSPsiImplUtils.getInitializedElement(element) != null) return;
    // The element type may refuse the element. The cast only lets the wildcard type take a
    // PsiElement, and it is what the warning suppression covers.
    if (element.getNode().getElementType() instanceof JSElementType<?> type && !((JSElementType<PsiElement>)type).shouldIndexSymbol(element)) return;
    String name = named.getName();
    // `this.x = value` in a method or a constructor function defines a member of what `this` stands for
    boolean classMember = element instanceof JSDefinitionExpression definition && definition.getNamespace() != null &&
                          definition.getExpression() instanceof JSReferenceExpression reference && reference.getQualifier() instanceof JSThisExpression;
    // Nothing without a name is indexed. Inside a function body or an import or export
    // declaration, only `this` members get through.
    if (name == null || !classMember && PsiTreeUtil.getContextOfType(element, JSFunction.class, ES6ImportExportDeclaration.class) != null) return;
    // a member of a record type in a doc comment is no global name: it is indexed by its name only, for `item.id`
    if (PsiTreeUtil.getContextOfType(element, PsiComment.class) != null) {
      sink.occurrence(JSIndexKeys.JS_SYMBOL_INDEX_2_KEY, name);
      sink.occurrence(JSIndexKeys.JS_NON_GLOBAL_SYMBOL_INDEX_KEY, name);
      return;
    }

    // JSElementBase elements give the qualified name meant for indexing; the others give their
    // plain qualified name.
    String qName = element instanceof JSElementBase base ? JSIndexBasedResolveUtil.getQualifiedNameToIndex(base) : named.getQualifiedName();
    // Whether the symbol is global also decides the global qualified element index below.
    boolean global = indexSymbol(element, name, qName, sink);

    if (element instanceof JSQualifiedNamedElement qualified) {
      String qualifiedName = qualified.getQualifiedName();
      if (qualifiedName != null) {
        sink.occurrence(JSIndexKeys.JS_QUALIFIED_ELEMENT_INDEX_KEY, qualifiedName);
        if (global) sink.occurrence(JSIndexKeys.JS_GLOBAL_QUALIFIED_ELEMENT_INDEX_KEY, qualifiedName);
      }
      // Qualified named elements go into the name index even when their qualified name is null.
      sink.occurrence(JSIndexKeys.JS_NAME_INDEX_KEY, name);
    }
    if (element instanceof JSClass jsClass) {
      indexReferenceList(jsClass.getExtendsList(), JSIndexKeys.JS_SUPER_CLASS_INDEX_KEY, sink);
      indexReferenceList(jsClass.getImplementsList(), JSIndexKeys.JS_IMPLEMENTED_INTERFACES_INDEX_KEY, sink);
    }
    // Only modules with external module text go in, under that text.
    if (element instanceof TypeScriptModule module && module.getExternalModuleText() != null) {
      sink.occurrence(JSIndexKeys.TYPE_SCRIPT_EXTERNAL_MODULE_INDEX_KEY, module.getExternalModuleText());
    }
  }

  /** Puts the symbol into the indexes of names and qualified names, and tells whether it lies outside external modules. */
  private static boolean indexSymbol(@NotNull PsiElement element, @NotNull String name, @Nullable String qName, @NotNull IndexSink sink) {
    // With no qualified name, the name stands alone and its namespace is the global one.
    if (qName == null) qName = name;
    // qName `a.b.c` with name `c` gives namespace `a.b`. qName `c` or `x.bc` with name `c` gives
    // the global namespace key.
    String namespace = qName.length() > name.length() && qName.endsWith("." + name)
                       ? qName.substring(0, qName.length() - name.length() - 1) : JSIndexKeys.JS_GLOBAL_NAMESPACE_KEY;
    // a declaration in `declare global { }` is global though its file is a module
    boolean global = ES6PsiUtil.findExternalModule(element) == null || PsiTreeUtil.findFirstContext(element, true, context ->
      context instanceof TypeScriptModule && context.getNode().findChildByType(JSTokenTypes.GLOBAL_KEYWORD) != null) != null;

    sink.occurrence(JSIndexKeys.JS_SYMBOL_INDEX_2_KEY, name);
    sink.occurrence(JSIndexKeys.JS_SYMBOL_QUALIFIED_NAMES_INDEX_KEY, qName);
    // A global member of a namespace, such as `c` in `a.b.c`, goes into the non-global symbol
    // index, as does every symbol of an external module.
    if (global && namespace.isEmpty()) sink.occurrence(JSIndexKeys.JS_GLOBAL_SYMBOL_INDEX_KEY, name);
    else sink.occurrence(JSIndexKeys.JS_NON_GLOBAL_SYMBOL_INDEX_KEY, name);
    // The namespace is recorded for every symbol; top-level ones are recorded under the global
    // namespace key.
    sink.occurrence(global ? JSIndexKeys.JS_NAMESPACE_MEMBERS_INDEX_KEY : JSIndexKeys.JS_LOCAL_NAMESPACE_MEMBERS_INDEX_KEY, namespace);
    return global;
  }

  private static void indexReferenceList(@Nullable JSReferenceList list, @NotNull StubIndexKey<String, ?> key, @NotNull IndexSink sink) {
    if (list == null) return;
    for (JSReferenceListMember member : list.getMembers()) {
      String text = member.getReferenceText();
      // Only the last component is indexed, so `extends a.b.Base` goes in as `Base`. Text without
      // a dot stays whole, since lastIndexOf gives -1.
      if (text != null) sink.occurrence(key, text.substring(text.lastIndexOf('.') + 1));
    }
  }
}
