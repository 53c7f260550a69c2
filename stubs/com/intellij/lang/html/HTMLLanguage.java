// Stand-in for the host platform: the HTML language, a kind of XML.
package com.intellij.lang.html;

import com.intellij.lang.xml.XMLLanguage;

public final class HTMLLanguage extends XMLLanguage {
  public static final HTMLLanguage INSTANCE = new HTMLLanguage();

  private HTMLLanguage() {
    super(XMLLanguage.INSTANCE, "HTML", "text/html", "text/htmlh");
  }
}
