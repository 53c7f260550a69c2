/*
 * Resolves qualified names in TypeScript code to PSI elements and wraps the outcome in a
 * JSTypeResolveResult that carries the qualified name and the matching elements. Each public entry
 * point picks a StrictKind and an augmentation flag, then funnels into the four-argument
 * resolveNameImpl. That method memoizes results in a concurrent map stored on the enclosing export
 * scope under SCOPES_CACHE, keyed by NamespaceId. It resolves directly at the source element,
 * skipping the cache, when the name's topmost part hits a local class or the kind is
 * OBJECTS_WITH_FIELDS. Outside TypeScript files every lookup returns the bare name with no
 * elements.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.ecmascript6.TypeScriptQualifiedNameResolver.StrictKind;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagNamepath;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagType;
import com.intellij.lang.javascript.psi.resolve.JSImportHandler;
import com.intellij.lang.javascript.psi.resolve.JSTypeResolveResult;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

public class TypeScriptImportHandler extends JSImportHandler {
  private static final TypeScriptImportHandler INSTANCE = new TypeScriptImportHandler();
  protected TypeScriptImportHandler() {}


  /**
   * Per-scope memo of resolve results: the map lives on the export scope element, is dropped when
   * the type invalidation dependency changes, and holds its values softly so entries can vanish
   * under memory pressure.
   */
  public static final Key<CachedValue<ConcurrentMap<NamespaceId, JSTypeResolveResult>>> SCOPES_CACHE = Key.create("ts.scopes.cache");

  public static TypeScriptImportHandler getInstance() {
    return INSTANCE;
  }

  @Override
  public String getQualifiedNameResolvedType(@NotNull final String s, @NotNull final PsiElement context) {
    // Resolves with augmentations off and keeps only the qualified name, which is the raw input
    // when nothing resolves.
    return resolveNameImpl(s, context, StrictKind.CONTAINERS_AND_TYPES, false).getQualifiedName();
  }

  @Override
  public JSTypeResolveResult resolveMainElementName(@NotNull String s, @NotNull PsiElement context, @NotNull JSContext jsContext) {
    // Names inside JSDoc take the three-argument resolveName path rather than the StrictKind
    // choice below.
    if (context instanceof JSDocTagType || context instanceof JSDocTagNamepath || context instanceof JSDocTag || context instanceof JSDocComment) {
      return resolveName(s, context, null);
    }
    StrictKind strictKind = getStrictKind(s, jsContext);
    final JSTypeResolveResult resolveResult = resolveNameImpl(s, context, strictKind, true);

    return resolveResult;
  }

  private static StrictKind getStrictKind(@NotNull String s, @NotNull JSContext jsContext) {
    StrictKind strictKind;
    // INSTANCE context asks for types only; a STATIC context whose name contains an import( call,
    // for example import('./m').Foo, needs objects with fields, which also bypasses the cache in
    // resolveNameImpl; every other case accepts containers and types.
    if (jsContext == JSContext.INSTANCE) {
      strictKind = StrictKind.TYPES;
    } else if (jsContext == JSContext.STATIC && s.contains("import(")) {
      strictKind = StrictKind.OBJECTS_WITH_FIELDS;
    } else {
      strictKind = StrictKind.CONTAINERS_AND_TYPES;
    }
    return strictKind;
  }

  @Override
  public JSTypeResolveResult resolveTypeName(@NotNull final String s, @NotNull final PsiElement context) {
    return resolveNameImpl(s, context, true);
  }

  @Override
  @NotNull
  public JSTypeResolveResult resolveName(@NotNull final String name, @NotNull final PsiElement source) {
    final JSTypeResolveResult result = resolveNameImpl(name, source, false);
    assert result != null;
    return result;
  }

  @Override
  @NotNull
  public Collection<? extends PsiElement> resolveObjectOrTypeName(@NotNull String name, @NotNull PsiElement context) {
    final Collection<? extends PsiElement> elements = new TypeScriptQualifiedNameResolver(context, true)
      .resolveQualifiedName(name);
    assert elements != null;
    return elements;
  }

  private JSTypeResolveResult resolveNameImpl(@NotNull String s, @NotNull final PsiElement sourceRaw, final boolean typeContext) {
    // True maps to CONTAINERS_AND_TYPES and false to OBJECTS; augmentations are always included on
    // this path.
    return resolveNameImpl(s, sourceRaw, typeContext ? StrictKind.CONTAINERS_AND_TYPES : StrictKind.OBJECTS, true);
  }

  @NotNull
  protected JSTypeResolveResult resolveNameImpl(@NotNull String s,
                                                @NotNull final PsiElement sourceRaw,
                                                final @NotNull StrictKind typeContext,
                                                boolean includeAugmentations) {
    // Non-TypeScript sources get an unresolved result that still carries the input name.
    if (!DialectDetector.isTypeScript(sourceRaw)) {
      return new JSTypeResolveResult(s, null);
    }

    final JSQualifiedNameImpl name = JSQualifiedNameImpl.fromQualifiedName(s);
    final String parent = JSQualifiedNameImpl.getTopmostParent(name);
    // Local classes matching the name's topmost parent tie the result to this source element, so
    // any hit rules out the shared per-scope cache below.
    final Collection<JSQualifiedNamedElement> localClasses = TypeScriptQualifiedNameResolver.getLocalClassesForName(parent, sourceRaw);

    if (localClasses.isEmpty() && typeContext != StrictKind.OBJECTS_WITH_FIELDS) {
      // Cache entries are shared by every source under the same export scope, so resolution below
      // starts from the scope rather than from sourceRaw.
      PsiElement scope = getScope(sourceRaw);

      CachedValueProvider<ConcurrentMap<NamespaceId, JSTypeResolveResult>>
        valueProvider = () -> CachedValueProvider.Result.create(ContainerUtil.createConcurrentSoftValueMap(), JSTypeUtils.getTypeInvalidationDependency());

      // The key holds name, kind and augmentation flag, so the same name looked up as a type and
      // as a value is cached separately.
      final NamespaceId id = new NamespaceId(s, typeContext, includeAugmentations);
      final ConcurrentMap<NamespaceId, JSTypeResolveResult> cache = CachedValuesManager.getCachedValue(scope, SCOPES_CACHE, valueProvider);
      JSTypeResolveResult result = cache.get(id);

      if (result != null) return result;

      // Local classes were just found empty, so the resolver is told not to check them again.
      result = getResultWithoutCache(s, scope, typeContext, includeAugmentations, false);

      // Two threads may both miss and compute; putIfAbsent keeps the first stored result, while
      // each caller returns its own computed one.
      cache.putIfAbsent(id, result);

      return result;
    }

    // Uncached path, resolved from the original source with local-class checking on.
    return getResultWithoutCache(s, sourceRaw, typeContext, includeAugmentations, true);
  }

  @NotNull
  private static JSTypeResolveResult getResultWithoutCache(@NotNull String s,
                                                           @NotNull PsiElement sourceRaw,
                                                           @NotNull StrictKind typeContext,
                                                           boolean includeAugmentations,
                                                           boolean checkLocalClasses) {
    Collection<? extends PsiElement> elements = new TypeScriptQualifiedNameResolver(sourceRaw, typeContext, includeAugmentations, checkLocalClasses).resolveQualifiedName(s);

    // An empty match keeps the input name as the qualified name, with null elements.
    if (elements.isEmpty()) {
      return new JSTypeResolveResult(s, null);
    }

    // A null qualified name from the elements becomes an empty string.
    String qName = StringUtil.notNullize(JSImportHandler.getQualifiedName(elements));
    return new JSTypeResolveResult(qName, elements);
  }

  @NotNull
  private static PsiElement getScope(@NotNull PsiElement sourceRaw) {
    final JSElement scope = ES6PsiUtil.getExportScope(sourceRaw);
    // Without an export scope the source element itself holds the cache.
    return scope == null ? sourceRaw : scope;
  }

  @ApiStatus.Internal
  public final static class NamespaceId {
    private NamespaceId(@NotNull String qName,
                        @NotNull StrictKind typeContext,
                        boolean includeAugmentations) {
      myName = qName;
      myContext = typeContext;
      myAugmentations = includeAugmentations;
    }

    @NotNull private final String myName;
    @NotNull private final StrictKind myContext;
    private final boolean myAugmentations;

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      NamespaceId that = (NamespaceId)o;
      return myAugmentations == that.myAugmentations &&
             Objects.equals(myName, that.myName) &&
             myContext == that.myContext;
    }

    @Override
    public int hashCode() {
      return Objects.hash(myName, myContext, myAugmentations);
    }
  }
}
