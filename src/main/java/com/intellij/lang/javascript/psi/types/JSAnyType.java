/*
 * Models the any type as one of three shared instances, one each for TypeScript, JavaScript and
 * ActionScript, held by the nested final subclass. The static factories map a type source, a PSI
 * context or a serialized letter to a language and return the matching instance. The type accepts
 * every assignment, has no children and no qualified name, and its record form is empty.
 * Serialization writes a single letter for the language, and deserialize reads it back.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.javascript.types.TSAnyType;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSAnyType extends JSTypeBaseImpl implements JSNamespace, JSUtilType {

  @NotNull
  private final JSTypeSource.SourceLanguage myLanguage;

  protected JSAnyType(@NotNull JSTypeSource.SourceLanguage language) {
    // The source carries no element, so an instance differs from the others only by its language.
    super(new JSTypeSource(null, language, true));
    myLanguage = language;
  }

  public static @NotNull JSAnyTypeImpl deserialize(@NotNull CharacterIterator inputStream) {
    // One character is consumed. For example, 'T' yields the shared TS instance, and any letter
    // other than A, T or J throws a deserialization exception.
    var ch = inputStream.current();
    inputStream.next();
    var resolved = switch (ch) {
      case 'A' -> JSTypeSource.SourceLanguage.AS;
      case 'T' -> JSTypeSource.SourceLanguage.TS;
      case 'J' -> JSTypeSource.SourceLanguage.JS;
      default -> throw new JSTypeSerializer.JSTypeDeserializationException();
    };
    return JSAnyType.getWithLanguage(resolved);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    // The letters mirror deserialize, so serialized output always reads back to the same shared
    // instance.
    outputStream.append(switch (myLanguage) {
      case TS -> 'T';
      case AS -> 'A';
      case JS -> 'J';
    });
  }

  public static @NotNull JSAnyType getSimple() {
    // The cast selects the PsiElement overload, leaving the language to getSourceLanguage with a
    // null context.
    return get((PsiElement)null);
  }

  public static @NotNull JSAnyType get(@NotNull JSTypeSource source) {
    return getWithLanguage(source.getLanguage());
  }

  /**
   * @deprecated use {@link #get(PsiElement)} instead
   */
  @Deprecated
  public static @NotNull JSAnyType get(@Nullable PsiElement context, boolean isStrict) {
    // isStrict is ignored; the result depends only on the context's language.
    return JSAnyType.get(context);
  }

  public static @NotNull JSAnyType get(@Nullable PsiElement context) {
    JSTypeSource.SourceLanguage language = JSTypeSourceFactory.getSourceLanguage(context);
    return JSAnyType.getWithLanguage(language);
  }

  public static @NotNull JSAnyTypeImpl getWithLanguage(JSTypeSource.SourceLanguage language) {
    // Any language other than TS and AS, including null, maps to the JS instance.
    return language == JSTypeSource.SourceLanguage.TS ? JSAnyTypeImpl.ourTS
                                                      : language == JSTypeSource.SourceLanguage.AS ? JSAnyTypeImpl.ourAS
                                                                                                   : JSAnyTypeImpl.ourJS;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Presentable text shows "*" only for AS, while other formats show "any" only for TS, so the
    // JS instance prints "any" to users and "*" elsewhere.
    if (format == JSType.TypeTextFormat.PRESENTABLE) {
      builder.append(myLanguage == JSTypeSource.SourceLanguage.AS ? "*" : "any");
    }
    else {
      builder.append(myLanguage == JSTypeSource.SourceLanguage.TS ? "any" : "*");
    }
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    /* any type does not have children */
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    return true;
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext processingContext, final boolean allowResolve) {
    // Language is not compared, so the TS and JS instances count as equivalent.
    return true;
  }

  @Override
  protected @NotNull JSAnyType copyWithNewSource(@NotNull JSTypeSource source) {
    // Returns a shared instance instead of a copy, so everything in the new source except its
    // language is dropped.
    return getWithLanguage(source.getLanguage());
  }

  @Override
  public @Nullable JSQualifiedName getQualifiedName() {
    return null;
  }

  @Override
  public boolean hasQualifiedName() {
    return false;
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    return this.emptyRecordType();
  }

  @Override
  public @NotNull JSTypeContext getTypeContext() {
    return JSTypeContext.UNKNOWN;
  }

  public static final class JSAnyTypeImpl extends JSAnyType implements TSAnyType {
    /**
     * The private constructor limits this class to these three instances, which getWithLanguage
     * hands out.
     */
    private final static JSAnyTypeImpl ourTS = new JSAnyTypeImpl(JSTypeSource.SourceLanguage.TS);
    private final static JSAnyTypeImpl ourJS = new JSAnyTypeImpl(JSTypeSource.SourceLanguage.JS);
    private final static JSAnyTypeImpl ourAS = new JSAnyTypeImpl(JSTypeSource.SourceLanguage.AS);

    private JSAnyTypeImpl(@NotNull JSTypeSource.SourceLanguage language) {
      super(language);
    }
  }
}
