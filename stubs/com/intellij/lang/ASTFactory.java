// Stand-in for the host platform: makes tree nodes for element types; a language may register its own factory.
package com.intellij.lang;

import com.intellij.lang.xml.XMLLanguage;
import com.intellij.psi.impl.source.xml.XmlTokenImpl;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.ICompositeElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.tree.ILazyParseableElementTypeBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ASTFactory {
  public @Nullable CompositeElement createComposite(@NotNull IElementType type) {
    return null;
  }

  public @Nullable LeafElement createLeaf(@NotNull IElementType type, @NotNull CharSequence text) {
    return null;
  }

  public static @NotNull CompositeElement composite(@NotNull IElementType type) {
    if (type instanceof ICompositeElementType) {
      return (CompositeElement)((ICompositeElementType)type).createCompositeNode();
    }
    if (type == TokenType.ERROR_ELEMENT) return new PsiErrorElementImpl("");
    ASTFactory factory = factoryFor(type);
    CompositeElement element = factory == null ? null : factory.createComposite(type);
    return element != null ? element : new CompositeElement(type);
  }

  public static @NotNull LeafElement leaf(@NotNull IElementType type, @NotNull CharSequence text) {
    // Unlike the platform, this stub never lets an ILeafElementType build its own leaf before the
    // language's factory is asked.
    if (type == TokenType.WHITE_SPACE) return new PsiWhiteSpaceImpl(text);
    ASTFactory factory = factoryFor(type);
    LeafElement leaf = factory == null ? null : factory.createLeaf(type, text);
    if (leaf != null) return leaf;
    // tokens of the XML language are XML tokens wherever they occur
    return type.getLanguage().isKindOf(XMLLanguage.INSTANCE) ? new XmlTokenImpl(type, text) : new LeafPsiElement(type, text);
  }

  public static @NotNull LazyParseableElement lazy(@NotNull ILazyParseableElementTypeBase type, @Nullable CharSequence text) {
    if (type instanceof ILazyParseableElementType) {
      ASTNode node = ((ILazyParseableElementType)type).createNode(text);
      if (node != null) return (LazyParseableElement)node;
    }
    if (type instanceof IFileElementType) return new FileElement((IElementType)type, text);
    return new LazyParseableElement((IElementType)type, text);
  }

  /** The factory registered for the type's language, else its parser definition when that is a factory too. */
  static @Nullable ASTFactory factoryFor(@NotNull IElementType type) {
    ASTFactory factory = LanguageASTFactory.INSTANCE.forLanguage(type.getLanguage());
    if (factory != null) return factory;
    // The parser-definition fallback is this stub's own; the platform asks only the factory
    // registered for the language, else its default factory.
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(type.getLanguage());
    return definition instanceof ASTFactory ? (ASTFactory)definition : null;
  }
}
