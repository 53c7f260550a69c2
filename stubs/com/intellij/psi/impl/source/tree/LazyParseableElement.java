// Stand-in for the host platform: a node that keeps its text and parses it into children when first opened.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementTypeBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LazyParseableElement extends CompositeElement {
  private CharSequence myText;
  private boolean myParsing;

  public LazyParseableElement(@NotNull IElementType type, @Nullable CharSequence buffer) {
    super(type);
    myText = buffer == null ? null : buffer.toString();
  }

  public boolean isParsed() {
    return myText == null;
  }

  @Override
  synchronized void ensureParsed() {
    if (myText == null || myParsing) return;
    myParsing = true;
    try {
      ASTNode parsed = ((ILazyParseableElementTypeBase)getElementType()).parseContents(this);
      CharSequence text = myText;
      myText = null;
      if (parsed != null) rawAddChildren((TreeElement)parsed);
      if (getTextLength() != text.length()) {
        throw new IllegalStateException("Parsed contents of " + this + " do not match its text: '" + getText() + "' vs '" + text + "'");
      }
    }
    finally {
      myParsing = false;
    }
  }

  @Override
  public TreeElement getFirstChildNode() {
    ensureParsed();
    return super.getFirstChildNode();
  }

  @Override
  public TreeElement getLastChildNode() {
    ensureParsed();
    return super.getLastChildNode();
  }

  @Override
  public int getTextLength() {
    CharSequence text = myText;
    return text != null ? text.length() : super.getTextLength();
  }

  @Override
  public @NotNull CharSequence getChars() {
    CharSequence text = myText;
    return text != null ? text : super.getChars();
  }

  @Override
  public @NotNull String getText() {
    CharSequence text = myText;
    return text != null ? text.toString() : super.getText();
  }

  @Override
  void appendText(@NotNull StringBuilder builder) {
    CharSequence text = myText;
    if (text != null) builder.append(text); else super.appendText(builder);
  }

  @Override
  public boolean textContains(char c) {
    CharSequence text = myText;
    return text != null ? text.toString().indexOf(c) >= 0 : super.textContains(c);
  }

  @Override
  public @NotNull Object clone() {
    LazyParseableElement clone = (LazyParseableElement)super.clone();
    clone.myParsing = false;
    return clone;
  }
}
