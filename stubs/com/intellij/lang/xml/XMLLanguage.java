// Stand-in for the host platform: the XML language, owner of the XML token and element types.
package com.intellij.lang.xml;

import com.intellij.lang.Language;

public class XMLLanguage extends Language {
  public static final XMLLanguage INSTANCE = new XMLLanguage();

  protected XMLLanguage() {
    super("XML", "application/xml", "text/xml");
  }

  protected XMLLanguage(Language baseLanguage, String id, String... mimeTypes) {
    super(baseLanguage, id, mimeTypes);
  }
}
