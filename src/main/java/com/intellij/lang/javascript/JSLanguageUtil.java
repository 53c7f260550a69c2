/*
 * Works out which JavaScript language dialect applies to a PSI element and offers helpers for
 * compilable file types, parser creation and default extensions. getLanguageDialect starts from
 * the file's language. For dialect files, or files whose language is not a kind of JavaScript, it
 * asks DialectDetector and then the language at the given offset, which lets a JavaScript file
 * injected into a host win. Anything that is not a dialect, or that uses JavaScript formatter
 * settings, becomes the single JavascriptLanguage instance. getLanguageForParser follows a similar
 * path but falls back to the dialect detected for the virtual file. All methods are static and
 * share no state.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.flex.FlexSupportLoader;
import com.intellij.lang.javascript.parsing.JavaScriptParser;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSLanguageUtil {
  @NotNull
  public static Language getLanguageDialect(PsiElement element) {
    // The element's own text offset picks the position used for offset-based detection.
    return getLanguageDialect(element, element.getTextOffset());
  }

  @NotNull
  public static Language getLanguageDialect(PsiElement element, final int startOffset) {
    // A PsiFile is its own file; any other element is looked up through its containing file.
    PsiFile psiFile = element instanceof PsiFile ? (PsiFile)element : element.getContainingFile();

    Language dialect = psiFile.getLanguage();
    // ECMAScript 4 files skip detection and keep their language as is.
    if (dialect == FlexSupportLoader.ECMA_SCRIPT_L4) {
      return dialect;
    }
    // A language that is a kind of JavaScript but not a JSLanguageDialect skips this block and is
    // returned unchanged.
    if (dialect instanceof JSLanguageDialect || !dialect.isKindOf(JavascriptLanguage.INSTANCE)) {
      dialect = DialectDetector.languageOfElement(psiFile);
      if (!(dialect instanceof JSLanguageDialect)) {
        // Offset-based lookup is the last resort and may yield null or a non-dialect language,
        // which the next check handles.
        dialect = getLanguage(psiFile, startOffset);
      }

      // A null result from getLanguage also ends here, because null is never an instance of
      // JSLanguageDialect.
      if (!(dialect instanceof JSLanguageDialect) || dialect instanceof JsDialectWithJavaScriptFormatterSettings) {
        //must return single instance of JavaScript because of formatting settings etc
        dialect = JavascriptLanguage.INSTANCE;
      }
    }

    return dialect;
  }

  @Nullable
  public static Language getLanguage(PsiFile psiFile, int startOffset) {
    PsiElement currentDialectElement = psiFile.findElementAt(startOffset);
    // At an offset equal to the text length there is no element, so the last character is used,
    // e.g. length 10 and offset 10 look at offset 9.
    if (currentDialectElement == null && startOffset == psiFile.getTextLength()) {
      currentDialectElement = psiFile.findElementAt(startOffset - 1);
    }
    return getLanguage(currentDialectElement);
  }

  @Nullable
  public static Language getLanguage(@Nullable PsiElement currentDialectElement) {
    // The parent's language is taken rather than the leaf token's; a null element gives null.
    Language language = currentDialectElement != null ? currentDialectElement.getParent().getLanguage() : null;
    if (language != null) {
      // Passing false lets the element itself count as the injection host.
      PsiLanguageInjectionHost host = PsiTreeUtil.getParentOfType(currentDialectElement, PsiLanguageInjectionHost.class, false);
      if (host != null) {
        // The Ref carries the result out of the visitor callback; set overwrites, so if several JS
        // files are injected the last one visited wins.
        final Ref<Language> injectedLanguageRef = new Ref<>();

        // the language of an injected JS file takes precedence
        InjectedLanguageManager.getInstance(host.getProject()).enumerateEx(host, currentDialectElement.getContainingFile(), false,
                                                                           new JSResolveUtil.JSInjectedFilesVisitor() {
                                                                             @Override
                                                                             protected void process(JSFile file) {
                                                                               injectedLanguageRef.set(file.getLanguage());
                                                                             }
                                                                           });
        // The host's own language is kept unless at least one injected JS file was visited.
        if (!injectedLanguageRef.isNull()) {
          language = injectedLanguageRef.get();
        }
      }
    }
    return language;
  }

  public static @NotNull JSLanguageDialect getLanguageForParser(final @NotNull PsiElement psi) {
    JSLanguageDialect dialect = DialectDetector.languageDialectOfElement(psi);
    // Detection on the element is refined from the file only when it found nothing or found the
    // generic JavaScript language.
    if (dialect == null || dialect == JavascriptLanguage.INSTANCE) {
      PsiFile file = psi.getContainingFile();

      VirtualFile virtualFile = file.getVirtualFile();
      // A PSI file that exists only in memory can lack a virtual file, so the view provider's
      // virtual file is tried instead.
      if (virtualFile == null) {
        virtualFile = file.getViewProvider().getVirtualFile();
      }

      final JSLanguageDialect dialectFromVirtualFile =
        DialectDetector.getLanguageDialect(virtualFile, psi.getProject());
      if (dialectFromVirtualFile != null) {
        dialect = dialectFromVirtualFile;
      }
    }
    // The result is never null; generic JavaScript is the fallback.
    return dialect != null ? dialect : JavascriptLanguage.INSTANCE;
  }

  @NotNull
  public static Collection<FileType> getFileTypesCompilableToJavaScript() {
    Set<FileType> fileTypes = new HashSet<>();

    final FileType[] registeredFileTypes = FileTypeRegistry.getInstance().getRegisteredFileTypes();
    for (FileType fileType : registeredFileTypes) {
      if (fileType instanceof LanguageFileType) {
        Language language = ((LanguageFileType)fileType).getLanguage();

        // A language qualifies when it is a kind of JavaScript and is not a dialect whose options
        // mark it as ECMAScript 4.
        if ((!(language instanceof JSLanguageDialect) ||
             !((JSLanguageDialect)language).getOptionHolder().isECMA4
            ) &&
            language.isKindOf(JavascriptLanguage.INSTANCE)) {
          fileTypes.add(fileType);
        }
      }
    }

    // The warning is based only on the registry scan, because it runs before the fixed TypeScript
    // and JavaScript file types are added.
    if (fileTypes.isEmpty()) {
      Logger.getInstance(JSLanguageUtil.class).warn(
        "No file types compilable to JavaScript: " + Arrays.toString(registeredFileTypes));
    }
    fileTypes.addAll(TypeScriptUtil.TYPESCRIPT_FILE_TYPES);
    fileTypes.addAll(DialectDetector.JAVASCRIPT_FILE_TYPES);
    // The HashSet drops duplicates between the scan and the fixed sets, and callers receive a
    // read-only view.
    return Collections.unmodifiableCollection(fileTypes);
  }

  public static JavaScriptParser createJSParser(final @NotNull JSLanguageDialect language, final @NotNull PsiBuilder builder) {
    final ParserDefinition parserDefinition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    // A dialect registered with a JavascriptParserDefinition gets that definition's parser; any
    // other definition, or none, gets a generic JavaScriptParser for the language.
    if (parserDefinition instanceof JavascriptParserDefinition) {
      return  ((JavascriptParserDefinition)parserDefinition).createJSParser(builder);
    }
    return new JavaScriptParser(language, builder);
  }

  public static @NotNull String getDefaultExtension(@Nullable Language language) {
    FileType fileType = null;
    if (language != null) {
      fileType = language.getAssociatedFileType();
    }
    // Both a null language and a language without an associated file type fall back to the
    // JavaScript file type's extension.
    if (fileType == null) {
      fileType = JavaScriptFileType.INSTANCE;
    }
    return fileType.getDefaultExtension();
  }
}
