// Stand-in for the host platform: the parts of template-language support the plug-in uses. This host has no
// template languages, so a chameleon holds no outer-language ranges to cut out before it is parsed.
package com.intellij.psi.templateLanguages;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.impl.source.tree.TreeElement;
import org.jetbrains.annotations.NotNull;

import java.util.function.Function;

public final class TemplateDataElementType {
  private TemplateDataElementType() {
  }

  /** A lazily parsed element type that knows how to make its node over a text, so templates can rebuild it. */
  public interface TemplateAwareElementType {
    @NotNull TreeElement createTreeElement(@NotNull CharSequence text);
  }

  /** Parses the chameleon's text with the given parser, outer-language ranges (none in this host) left out. */
  public static @NotNull ASTNode parseWithOuterAndRemoveRangesApplied(@NotNull ASTNode chameleon, @NotNull Language language,
                                                                      @NotNull Function<? super CharSequence, ? extends ASTNode> parser) {
    return parser.apply(chameleon.getChars());
  }
}
