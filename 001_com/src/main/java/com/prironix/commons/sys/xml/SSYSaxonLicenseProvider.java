/*
 * Hands a Saxon ProfessionalConfiguration its license key. The stored encoded text is decoded into
 * the plain key and supplied through supplyLicenseKey as a BufferedReader. The class has only
 * static members and a private constructor.
 */
package com.prironix.commons.sys.xml;

import com.saxonica.config.ProfessionalConfiguration;

import java.io.BufferedReader;
import java.io.StringReader;

public final class SSYSaxonLicenseProvider
{
    /**
     * Encoded key text: every two characters become one key character, read from the end.
     */
    private static String key = "v03b3bkbk0k0009b9bfb90j0k0j0a0v0a0a0bb3bj0bb0bj000v0j0f090b00bbbv090f03bv000k090b0f0k0a030b0v0k0q0f030j0v0009bfbq0bb90a0309bk000j0fbbba0v0kb00j090kbfbq000v00b00v0k00000b0f0k0a00bk0a000r093kj9jbjf3w3j3q309zaza303000r00jqjf3bb9303w3f3w393bjw3q3f3rbza303000r00jqjf3bb93b3f3kjj3aj99zakj933j93w3r0w3d3q3bjf3kjq3ajvj9bzad3w3r0w3d3q3bjf39j$3f33j9bzaf0a0a0a0a9r0kj930j99zaq0k0j0q0a0a039r0$3f3q3kj9309za39r00j93q3kj9309zaq0a0rkj0a0rkf0k0a0k0r0b3939j0j0jqbzad3w3r039fb09zad3w3r0f9fb09zad3w3r0b9fb09za9ba9r0w3d3q3bjq3b39bzar3d303wk0jr393bj0jqj0jw3w3f3r3j393bj0jabw3w3f3r3j393bj0jwk33$3f3kjr0$3q3f3r39bzavbk3r3jbak0jr393bj0jqj09akw3w3f3r3j393bj09akrb9bdbr0qjw3f3ajr3d30bzaw3w3f3r3j393bj09ak33$3f3k9r093930jw39303q3$bzaf303q3w3d3vjf309r0kjd30jw39303q3$b";

    private SSYSaxonLicenseProvider ()
    {}

    public static void initLicense (final ProfessionalConfiguration aConfig)
    {
        // The key is decoded again on each call; nothing is cached between calls.
        aConfig.supplyLicenseKey (new BufferedReader (new StringReader (deobfuscate (key))));
    }

    private static String deobfuscate (final String strObfuscatedKey)
    {
        // Deobfuscate the key
        final String strObfuscatedValues = "afk0b93jvqz;$rwd";
        final StringBuilder sbKeyPlain = new StringBuilder (strObfuscatedKey.length ());
        // The loop walks backwards two characters at a time, so the output is half as long and in
        // reverse order. An even length is required, or the last step reads index -1.
        for (int i = strObfuscatedKey.length () - 1; i >= 0; i -= 2)
        {
            // Each loop iteration reads the high and the low 4 bits of one character, walking backwards
            final int nH = strObfuscatedValues.indexOf (strObfuscatedKey.charAt (i));
            final int nL = strObfuscatedValues.indexOf (strObfuscatedKey.charAt (i - 1));

            // Build the output character
            final char c = (char) ((nH << 4) | nL);
            sbKeyPlain.append (c);
        }
        return sbKeyPlain.toString ();
    }
}
