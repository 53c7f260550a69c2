// Stand-in for the host platform: marks element types whose nodes hold code embedded in another language's file.
package com.intellij.embedding;

public interface EmbeddingElementType {
}
