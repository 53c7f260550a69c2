/*
 * Returns one alignment for every `=` token queried through an instance, so those equals signs
 * line up. It is off when ALIGN_VAR_STATEMENTS is 0, and any other child gets null.
 */
package com.intellij.lang.javascript.formatter.blocks.alignment;

import com.intellij.formatting.Alignment;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;

import org.jetbrains.annotations.NotNull;

public class JSDefaultParameterValueAlignmentFactory implements ASTNodeBasedAlignmentFactory {

  private final Alignment eqSignAlignment;
  private final JSCodeStyleSettings myJsSettings;

  public JSDefaultParameterValueAlignmentFactory(JSCodeStyleSettings jsSettings) {
    myJsSettings = jsSettings;
    eqSignAlignment = Alignment.createAlignment(true);
  }

  @Override
  public Alignment getAlignment(@NotNull ASTNode child) {
    // 0: variable statements are not aligned
    if (myJsSettings.ALIGN_VAR_STATEMENTS != 0 &&
        child.getElementType() == JSTokenTypes.EQ
      ) {
      return eqSignAlignment;
    }
    return null;
  }
}
