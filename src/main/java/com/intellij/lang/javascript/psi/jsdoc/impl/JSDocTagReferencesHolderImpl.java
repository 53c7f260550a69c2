/*
 * Builds and caches the PSI references of a JSDoc tag part, with each subclass supplying
 * createRefs. getReferences caches that array per element, and getReference returns its last
 * entry. createReferencesFromText masks line breaks and their leading asterisks with spaces so
 * offsets still match the element text. It then either hands @param namepaths to
 * JSDocParamReference, or runs JSTypeParser and turns each reported type name into a
 * JSDocReferenceSet. Types that are imports also get file references for their quoted path.
 * Softness is decided once from the tag definition and passed to every reference set.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSDocTokenTypes;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSCommonTypeNames;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagDefinition;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagNamepath;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagPart;
import com.intellij.lang.javascript.psi.types.JSImportType;
import com.intellij.lang.javascript.psi.types.JSTypeParser;
import com.intellij.lang.javascript.psi.types.JSTypeVisitor;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.util.ArrayUtil;
import com.intellij.util.SmartList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public abstract class JSDocTagReferencesHolderImpl extends JSElementImpl implements JSDocTagPart {
  /**
   * References for these tags are created soft unless the caller forces hard ones.
   */
  private static final Set<JSDocBlockTags> ourSoftTags = Set.of(JSDocBlockTags.THROWS, JSDocBlockTags.MODULE, JSDocBlockTags.EVENT, JSDocBlockTags.SEE, JSDocBlockTags.RETURNS);
  /**
   * Matches a newline, the whitespace after it and an optional asterisk; for "\n * Foo" the match
   * is "\n *", three characters, which become three spaces.
   */
  private static final Pattern REPLACE_ASTERISKS_PATTERN = Pattern.compile("\\n\\s*\\*?");
  private static final Key<ParameterizedCachedValue<PsiReference[], JSDocTagReferencesHolderImpl>> REFERENCES_KEY = new Key<>("js.doc.tag.references");
  /**
   * The holder itself is the cache dependency, so the array is rebuilt after this element changes.
   */
  private static final ParameterizedCachedValueProvider<PsiReference[], JSDocTagReferencesHolderImpl> REFERENCES_PROVIDER = holder -> {
    return CachedValueProvider.Result.create(holder.createRefs(), holder);
  };

  JSDocTagReferencesHolderImpl(IElementType type) {
    super(type);
  }

  @Override
  public String getTextWithoutLeadingAsterisks() {
    // Concatenates the child tokens, drops leading-asterisk tokens and passes whitespace through
    // the asterisk-aware helper before trimming.
    StringBuilder result = new StringBuilder();
    for (ASTNode cur = getFirstChildNode(); cur != null; cur = cur.getTreeNext()) {
      IElementType elementType = cur.getElementType();
      if (elementType == JSDocTokenTypes.DOC_WHITESPACE) {
        result.append(JSDocumentationUtils.getWhitespaceTextAsterisksAware(cur));
      } else if (elementType != JSDocTokenTypes.DOC_COMMENT_LEADING_ASTERISK) {
        result.append(cur.getText());
      }
    }
    return result.toString().trim();
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    // The element is passed as the provider parameter, so the shared static provider works for
    // every instance.
    return CachedValuesManager.getManager(getProject()).getParameterizedCachedValue(this, REFERENCES_KEY, REFERENCES_PROVIDER, false, this);
  }

  @Override
  public PsiReference getReference() {
    // When several references exist, the last one is returned.
    return ArrayUtil.getLastElement(getReferences());
  }

  protected abstract PsiReference[] createRefs();

  protected PsiReference @NotNull [] createReferencesFromText(@NotNull String text,
                                                              int offset,
                                                              @NotNull JSDocTagDefinition definition,
                                                              boolean isNamepath,
                                                              boolean forceHard) {
    // Soft when not forced hard and either the tag is in ourSoftTags or it is CLASS with no dot in
    // the text; "@class Foo" is soft and "@class a.Foo" is hard.
    boolean soft = !forceHard && (ourSoftTags.contains(definition) || JSDocBlockTags.CLASS.equals(definition) && !text.contains("."));
    List<PsiReference> result = new ArrayList<>();

    // Blank out line breaks with their leading asterisks so that offsets stay unchanged
    Matcher matcher = REPLACE_ASTERISKS_PATTERN.matcher(text);
    StringBuilder builder = new StringBuilder(text);
    while (matcher.find()) {
      int start = matcher.start();
      int end = matcher.end();
      builder.replace(start, end, StringUtil.repeatSymbol(' ', end - start));
    }
    text = builder.toString();
    // Removes one trailing "()", so "foo()" is parsed as "foo".
    text = StringUtil.trimEnd(text, "()");
    // @param namepaths go to JSDocParamReference unless the parent tag is named "config" in any
    // case; the casts require a JSDocTag parent and this element to be a JSDocTagNamepath.
    if (isNamepath && JSDocBlockTags.PARAM.equals(definition) && !(StringUtil.equalsIgnoreCase(((JSDocTag)getParent()).getName(), "config"))) {
      PsiReference[] references = JSDocParamReference.createReferences((JSDocTagNamepath)this, List.of(Pair.create(offset, text)));
      return references;
    }

    List<Pair<Integer, String>> myReferences = new SmartList<>();
    List<Pair<Integer, String>> myImportTypes = new SmartList<>();
    // Collects each type name outside NON_REFERENCE_TYPES with its absolute offset (offset +
    // startOffset), keeping import types in a separate list.
    JSTypeParser typeParser = new JSTypeParser(getProject(), text, new JSTypeVisitor() {
      @Override
      public void visitSingleType(int startOffset, @Nullable JSType type, @NotNull String name) {
        if (!JSCommonTypeNames.NON_REFERENCE_TYPES.contains(name)) {
          Pair<Integer, String> pair = Pair.create(offset + startOffset, name);
          (type instanceof JSImportType ? (myImportTypes) : (myReferences)).add(pair);
        }
      }
    });
    // A null parse result counts as failure, and then nothing collected by the visitor is used.
    boolean parsedSuccessfully = (isNamepath ? typeParser.parseNamepath() : typeParser.parseParameterType()) != null;

    if (parsedSuccessfully) {
      // EVENT and FIRES set the event flag; MODULE and EXPORTS set the module flag.
      fillNamepathReferences(soft, JSDocBlockTags.EVENT.equals(definition) || JSDocBlockTags.FIRES.equals(definition),
                             JSDocBlockTags.MODULE.equals(definition) || JSDocBlockTags.EXPORTS.equals(definition), result, myReferences);
      fillImportTypeReferences(soft, result, myImportTypes);
    } else if (JSDocumentationUtils.isExtendedTypeName(text) || DialectDetector.isActionScript(this)) {
      JSDocReferenceSet set = new JSDocReferenceSet(this, text, offset, soft);
      Collections.addAll(result, set.getReferences());
    }

    // An empty result returns the shared empty array instead of a new one.
    PsiReference[] references = result.isEmpty() ? PsiReference.EMPTY_ARRAY : result.toArray(PsiReference.EMPTY_ARRAY);
    return references;
  }

  private void fillNamepathReferences(boolean soft,
                                      boolean event,
                                      boolean module, @NotNull List<PsiReference> result, @NotNull List<Pair<Integer, String>> myReferences) {
    for (Pair<Integer, String> reference : myReferences) {
      String qName = reference.second;
      JSDocReferenceSet set = new JSDocReferenceSet(this, qName, reference.first, soft, event, module);
      Collections.addAll(result, set.getReferences());
    }
  }

  /**
   * For "import('./a').B" at offset 10: first is 7 and last is 11, so the file reference text is
   * "'./a'" at offset 18, and the doc set covers the whole string at offset 10.
   */
  private void fillImportTypeReferences(boolean soft, List<PsiReference> result, List<Pair<Integer, String>> myImportTypes) {
    for (Pair<Integer, String> reference : myImportTypes) {
      String importStart = reference.second;
      int start = importStart.indexOf("import");
      if (start < 0) continue;
      int first = StringUtil.findFirst(importStart, ch -> ch == '\'' || ch == '"');
      // Skips names with no quote and names whose quote is at index 0.
      if (first <= 0) continue;
      char separator = importStart.charAt(first) == '\'' ? '\'' : '\"';
      int last = importStart.lastIndexOf(separator);
      // Skips an unclosed path, one where the closing quote is the opening one, or one whose
      // closing quote is the last character.
      if (last <= 0 || last <= first || last + 1 >= importStart.length()) {
        continue;
      }

      int fileReferenceOffset = reference.first + first + 1;
      String fileReferenceText = importStart.substring(first, last + 1);
      PsiReference[] references = JSFileReferencesUtil.createImportExportFromClauseReferences(this, fileReferenceOffset, fileReferenceText, null);
      Collections.addAll(result, references);

      int docOffset = start + reference.first;
      JSDocReferenceSet docSet = new JSDocReferenceSet(this, importStart.substring(start), docOffset, soft, false, false);
      Collections.addAll(result, docSet.getReferences());
    }
  }
}
