// Stand-in for the host platform: a group of child elements a tag's description allows.
package com.intellij.xml;

public interface XmlElementsGroup {
}
