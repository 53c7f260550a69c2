// Stand-in for the host platform: the HTML code style options that JavaScript post-formatting reads.
package com.intellij.psi.formatter.xml;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import org.jetbrains.annotations.NotNull;

public class HtmlCodeStyleSettings extends CustomCodeStyleSettings {
  public CodeStyleSettings.QuoteStyle HTML_QUOTE_STYLE = CodeStyleSettings.QuoteStyle.Double;
  public boolean HTML_ENFORCE_QUOTES = false;

  public HtmlCodeStyleSettings(@NotNull CodeStyleSettings container) {
    super("HTMLCodeStyleSettings", container);
  }
}
