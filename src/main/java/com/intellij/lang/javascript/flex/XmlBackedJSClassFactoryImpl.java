/*
 * Maps an XML tag to the JavaScript class it backs by asking registered providers in order. The
 * first provider that claims the tag may move the lookup to an owner tag. The class object is then
 * cached on that tag, built by the first provider that returns one, with the default
 * implementation as the fallback.
 */
package com.intellij.lang.javascript.flex;

import com.intellij.lang.javascript.psi.ecmal4.XmlBackedJSClass;
import com.intellij.lang.javascript.psi.ecmal4.XmlBackedJSClassFactory;
import com.intellij.lang.javascript.psi.ecmal4.XmlBackedJSClassProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.xml.XmlTag;

public final class XmlBackedJSClassFactoryImpl extends XmlBackedJSClassFactory {
  @Override
  public XmlBackedJSClass getXmlBackedClass(XmlTag tag) {
    for (XmlBackedJSClassProvider provider : XmlBackedJSClassProvider.EP_NAME.getExtensionList()) {
      if (provider.canCreateClassFromTag(tag)) {
        // Only the first claiming provider's redirection is used; the remaining providers are not
        // asked.
        tag = provider.getClassOwnerTag(tag);
        return createArtificialPsi(tag);
      }
    }

    return createArtificialPsi(tag);
  }

  private static XmlBackedJSClass createArtificialPsi(final XmlTag tag) {
    // The value is cached on the tag and recomputed after project PSI changes, so repeated calls
    // give the same instance until then.
    return CachedValuesManager.getProjectPsiDependentCache(tag, ownerTag -> {
      for (XmlBackedJSClassProvider provider : XmlBackedJSClassProvider.EP_NAME.getExtensionList()) {
        final XmlBackedJSClass jsClass = provider.createClassFromTag(ownerTag);
        if (jsClass != null) return jsClass;
      }
      return new XmlBackedJSClassImpl(ownerTag);
    });
  }
}
