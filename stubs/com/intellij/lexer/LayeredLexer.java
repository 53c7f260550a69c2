// Stand-in for the host platform: a lexer that hands the text of some base tokens to another lexer (a layer),
// whose finer tokens take their place.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LayeredLexer extends DelegateLexer {
  private final Map<IElementType, Lexer> myStartTokenToLayer = new HashMap<>();
  private final Map<Lexer, Set<IElementType>> myStopTokens = new HashMap<>();

  private Lexer myCurrentLayer;
  private IElementType myBaseTokenType;
  private int myBaseTokenEnd;
  private int myState;
  // text of the base token that is left after a layer stopped on a stop token
  private int myRestStart = -1;

  public LayeredLexer(@NotNull Lexer baseLexer) {
    super(baseLexer);
  }

  public void registerLayer(@NotNull Lexer lexer, IElementType @NotNull ... startTokens) {
    for (IElementType token : startTokens) myStartTokenToLayer.put(token, lexer);
  }

  /** The layer also ends after it yields one of the stop tokens; the rest of the base token then stays whole. */
  public void registerSelfStoppingLayer(@NotNull Lexer lexer, IElementType @NotNull [] startTokens, IElementType @NotNull [] stopTokens) {
    registerLayer(lexer, startTokens);
    myStopTokens.put(lexer, Set.of(stopTokens));
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    super.start(buffer, startOffset, endOffset, initialState);
    myCurrentLayer = null;
    myRestStart = -1;
    activateLayerIfNeeded();
  }

  private void activateLayerIfNeeded() {
    IElementType baseType = myDelegate.getTokenType();
    Lexer layer = baseType == null ? null : myStartTokenToLayer.get(baseType);
    if (layer == null) return;
    myState = myDelegate.getState();
    myBaseTokenType = baseType;
    myBaseTokenEnd = myDelegate.getTokenEnd();
    layer.start(myDelegate.getBufferSequence(), myDelegate.getTokenStart(), myBaseTokenEnd, 0);
    myCurrentLayer = layer;
    if (layer.getTokenType() == null) finishLayer(layer.getTokenEnd());
  }

  private void finishLayer(int layerEnd) {
    myCurrentLayer = null;
    if (layerEnd < myBaseTokenEnd) {
      myRestStart = layerEnd;
    }
    else {
      myDelegate.advance();
      activateLayerIfNeeded();
    }
  }

  @Override
  public int getState() {
    return myCurrentLayer != null || myRestStart >= 0 ? myState : myDelegate.getState();
  }

  @Override
  public IElementType getTokenType() {
    if (myRestStart >= 0) return myBaseTokenType;
    return myCurrentLayer != null ? myCurrentLayer.getTokenType() : myDelegate.getTokenType();
  }

  @Override
  public int getTokenStart() {
    if (myRestStart >= 0) return myRestStart;
    return myCurrentLayer != null ? myCurrentLayer.getTokenStart() : myDelegate.getTokenStart();
  }

  @Override
  public int getTokenEnd() {
    if (myRestStart >= 0) return myBaseTokenEnd;
    return myCurrentLayer != null ? myCurrentLayer.getTokenEnd() : myDelegate.getTokenEnd();
  }

  @Override
  public void advance() {
    if (myRestStart >= 0) {
      myRestStart = -1;
      myDelegate.advance();
      activateLayerIfNeeded();
      return;
    }
    Lexer layer = myCurrentLayer;
    if (layer == null) {
      myDelegate.advance();
      activateLayerIfNeeded();
      return;
    }
    IElementType type = layer.getTokenType();
    int end = layer.getTokenEnd();
    Set<IElementType> stopTokens = myStopTokens.get(layer);
    if (stopTokens != null && stopTokens.contains(type)) {
      finishLayer(end);
      return;
    }
    layer.advance();
    if (layer.getTokenType() == null) finishLayer(end);
  }
}
