/*
 * Presents an MXML tag as an ActionScript class element that is not itself in the PSI tree: its
 * parent and navigation target are the tag, and it stays valid only as long as the tag does. The
 * name comes from a className attribute or the file name. Super types are resolved by qualified
 * name through JSClassResolver in the tag's scope. Members are read from the JavaScript files
 * injected into the tag's direct Script subtags. The tag is the only state, so every answer is
 * recomputed from the current PSI on each call.
 */
package com.intellij.lang.javascript.flex;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.XmlBackedJSClass;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.FakePsiElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ActionScript class an MXML tag declares: the root tag of a file (named after the file) or a component tag with
 * a className. It extends the class its tag names, implements the classes of its `implements` attribute, and its
 * members are the functions and variables of the script blocks injected into its Script tags.
 */
public class XmlBackedJSClassImpl extends FakePsiElement implements XmlBackedJSClass {
  private static final String IMPLEMENTS_ATTRIBUTE = "implements";
  private static final String CLASS_NAME_ATTRIBUTE = "className";
  /**
   * Compared with the local name only, so a Script tag matches under any namespace prefix.
   */
  private static final String SCRIPT_TAG = "Script";

  private final @NotNull XmlTag myTag;

  public XmlBackedJSClassImpl(@NotNull XmlTag tag) {
    myTag = tag;
  }

  /**
   * Whether the file is the ActionScript injected into the `implements` attribute of the root tag of an MXML file.
   */
  public static boolean isImplementsAttribute(@NotNull JSFile file) {
    PsiElement context = file.getContext();
    // An injected file's context is its host element; it must be an attribute value inside an
    // attribute, or the file is not injected into any attribute.
    if (!(context instanceof XmlAttributeValue) || !(context.getParent() instanceof XmlAttribute attribute)) return false;
    XmlTag tag = attribute.getParent();
    // A tag without a parent tag is the root, so an implements attribute on a nested component tag
    // does not count.
    return IMPLEMENTS_ATTRIBUTE.equals(attribute.getName()) && tag != null && tag.getParentTag() == null;
  }

  @Override
  public PsiElement getParent() {
    // Returning the tag lets walks up the tree from this element reach the MXML file.
    return myTag;
  }

  @Override
  public @NotNull PsiElement getNavigationElement() {
    return myTag;
  }

  @Override
  public @NotNull Language getLanguage() {
    return FlexSupportLoader.ECMA_SCRIPT_L4;
  }

  @Override
  public boolean isValid() {
    // Once the tag is removed or reparsed, this class becomes invalid along with it.
    return myTag.isValid();
  }

  @Override
  public @Nullable String getName() {
    // For example, className="Foo" gives "Foo"; without the attribute, a tag in Main.mxml gives
    // "Main", and a tag in no file gives null.
    String className = myTag.getAttributeValue(CLASS_NAME_ATTRIBUTE);
    if (className != null) return className;
    PsiFile file = myTag.getContainingFile();
    return file != null ? FileUtilRt.getNameWithoutExtension(file.getName()) : null;
  }

  @Override
  public @Nullable JSQualifiedName getNamespace() {
    return null;
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    return false;
  }

  @Override
  public @Nullable ASTNode findNameIdentifier() {
    return null;
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    return null;
  }

  @Override
  public @NotNull ClassOrInterface isClassOrInterface() {
    return ClassOrInterface.CLASS;
  }

  @Override
  public boolean isDeprecated() {
    return false;
  }

  @Override
  public @Nullable JSAttributeList getAttributeList() {
    return null;
  }

  @Override
  public @Nullable JSElementIndexingData getIndexingData() {
    return null;
  }

  @Override
  public boolean isInterface() {
    return false;
  }

  @Override
  public @Nullable JSReferenceList getExtendsList() {
    // Super types are not read from reference lists but from the tag, by getSuperClasses and
    // getImplementedInterfaces.
    return null;
  }

  @Override
  public @Nullable JSReferenceList getImplementsList() {
    return null;
  }

  /**
   * The class the tag names: its local name in the package that a namespace such as "com.example.*" or "*" gives.
   */
  @Override
  public JSClass @NotNull [] getSuperClasses() {
    String namespace = myTag.getNamespace();
    // A namespace that does not end in "*" names no package, so the class gets no super class.
    if (!namespace.endsWith("*")) return JSClass.EMPTY_ARRAY;
    // For example, "mx.controls.*" becomes "mx.controls." and then "mx.controls", so the tag
    // Button resolves "mx.controls.Button"; "*" becomes empty, and the local name alone is looked
    // up.
    String packageName = StringUtil.trimEnd(StringUtil.trimEnd(namespace, "*"), ".");
    JSClass superClass = findClass(StringUtil.isEmpty(packageName) ? myTag.getLocalName() : packageName + "." + myTag.getLocalName());
    // If the resolver returns this very object, it is left out, so the class is never listed as
    // its own super class.
    return superClass != null && superClass != this ? new JSClass[]{superClass} : JSClass.EMPTY_ARRAY;
  }

  @Override
  public JSClass @NotNull [] getImplementedInterfaces() {
    String value = myTag.getAttributeValue(IMPLEMENTS_ATTRIBUTE);
    if (value == null) return JSClass.EMPTY_ARRAY;
    List<JSClass> interfaces = new ArrayList<>();
    // For example, "a.IFoo, IBar" looks up "a.IFoo" and "IBar"; names that do not resolve to a
    // class are dropped without error.
    for (String name : StringUtil.split(value, ",")) {
      JSClass jsClass = findClass(name.trim());
      if (jsClass != null) interfaces.add(jsClass);
    }
    return interfaces.toArray(JSClass.EMPTY_ARRAY);
  }

  private @Nullable JSClass findClass(@NotNull String qualifiedName) {
    // Resolves in the tag's scope; a result that is not a JSClass counts as not found.
    return JSClassResolver.getInstance().findClassByQName(qualifiedName, myTag) instanceof JSClass jsClass ? jsClass : null;
  }

  @Override
  public JSClass @NotNull [] getSupers() {
    // The linked set keeps the super class first, then the interfaces in attribute order, and
    // keeps only one copy of a class found both ways.
    Set<JSClass> supers = new LinkedHashSet<>(List.of(getSuperClasses()));
    supers.addAll(List.of(getImplementedInterfaces()));
    return supers.toArray(JSClass.EMPTY_ARRAY);
  }

  @Override
  public JSFunction @NotNull [] getFunctions() {
    List<JSFunction> functions = new ArrayList<>();
    for (PsiElement element : getScriptElements()) {
      // Only direct children of the injected files count, so a function nested inside another
      // element is not a member.
      if (element instanceof JSFunction function) functions.add(function);
    }
    return functions.toArray(JSFunction.EMPTY_ARRAY);
  }

  @Override
  public JSField @NotNull [] getFields() {
    List<JSField> fields = new ArrayList<>();
    for (PsiElement element : getScriptElements()) {
      if (element instanceof JSVarStatement statement) {
        for (JSVariable variable : statement.getVariables()) {
          // A var statement can declare several variables, and only those that are JSField
          // instances are kept.
          if (variable instanceof JSField field) fields.add(field);
        }
      }
    }
    return fields.toArray(JSField.EMPTY_ARRAY);
  }

  /**
   * The top-level elements of the ActionScript injected into the Script tags of the class's tag.
   */
  private @NotNull List<PsiElement> getScriptElements() {
    List<PsiElement> elements = new ArrayList<>();
    InjectedLanguageManager manager = InjectedLanguageManager.getInstance(myTag.getProject());
    // Only direct subtags are scanned, so a Script tag nested deeper in the tag does not
    // contribute members.
    for (XmlTag subTag : myTag.getSubTags()) {
      if (!SCRIPT_TAG.equals(subTag.getLocalName())) continue;
      for (PsiElement child = subTag.getFirstChild(); child != null; child = child.getNextSibling()) {
        // Enumerating each child of the Script tag reaches the files injected into its text;
        // injections that are not JavaScript files are skipped.
        manager.enumerate(child, (injected, places) -> {
          if (injected instanceof JSFile) {
            for (PsiElement element = injected.getFirstChild(); element != null; element = element.getNextSibling()) {
              // Elements are appended in document order across all Script tags, which decides
              // which member the lookups below find first.
              elements.add(element);
            }
          }
        });
      }
    }
    return elements;
  }

  @Override
  public @Nullable JSFunction findFunctionByName(@Nullable String name) {
    for (JSFunction function : getFunctions()) {
      // A null name matches nothing, and with duplicate names the first function in document order
      // wins.
      if (name != null && name.equals(function.getName())) return function;
    }
    return null;
  }

  @Override
  public @Nullable JSFunction findFunctionByNameAndKind(@Nullable String name, JSFunction.FunctionKind kind) {
    for (JSFunction function : getFunctions()) {
      // Matching the kind too tells apart, for example, a getter and a setter that share a name.
      if (name != null && name.equals(function.getName()) && function.getKind() == kind) return function;
    }
    return null;
  }

  @Override
  public @Nullable JSFunction getConstructor() {
    for (JSFunction function : getFunctions()) {
      // The first constructor in document order is returned; null when the scripts declare none.
      if (function.isConstructor()) return function;
    }
    return null;
  }

  @Override
  public Iterable<? extends JSElement> getMembers() {
    // Functions come before fields, and the list is rebuilt on every call from the current
    // scripts.
    List<JSElement> members = new ArrayList<>(List.of(getFunctions()));
    members.addAll(List.of(getFields()));
    return members;
  }

  /**
   * ActionScript has no private names.
   */
  @Override
  public @NotNull Collection<? extends JSElement> findPrivateMembersByName(@NotNull String name) {
    return List.of();
  }

  @Override
  public @NotNull JSType getStaticJSType() {
    // The static and instance types differ only in the flag passed to buildTypeFromClass; both are
    // derived from this class's members and supers.
    return TypeScriptTypeParser.buildTypeFromClass(this, true);
  }

  @Override
  public @NotNull JSType getJSType() {
    return TypeScriptTypeParser.buildTypeFromClass(this, false);
  }

  @Override
  public String toString() {
    // Uses getName, so it prints "null" when the tag has neither a className nor a containing
    // file.
    return "XmlBackedJSClass:" + getName();
  }
}
