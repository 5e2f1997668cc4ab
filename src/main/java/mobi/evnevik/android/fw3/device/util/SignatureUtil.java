/*
 * Derives the lowercase hex modulus of the public key in a package's first signing certificate. It
 * parses the certificate as X.509 and cuts the modulus out of the key's text form. Any failure
 * yields an empty string.
 */
package mobi.evnevik.android.fw3.device.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SignatureUtil {

    public static String getSignatureMd5(final Context context, final String packageName) {
        String modulus = "";
        try {
            // Any failure, such as an unknown package or no signatures, is caught here; this
            // includes exceptions from extractModulus other than CertificateException.
            modulus = extractModulus(context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                    .signatures[0].toByteArray()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return modulus;
    }

    private static String extractModulus(final byte[] signatureBytes) {
        String modulus = "";
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream bais = new ByteArrayInputStream(signatureBytes);
            X509Certificate cert = (X509Certificate) cf.generateCertificate(bais);

            String key = cert.getPublicKey().toString();

            // Strips all whitespace, then commas, then lowercases, so the text between "modulus"
            // and "publicexponent" can be cut out. "modulus=ab12, publicexponent=10001" becomes
            // "modulus=ab12publicexponent=10001", and +8 skips "modulus" plus one separator
            // character, which leaves "ab12".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(key);
            key = m.replaceAll("").replace(",", "").toLowerCase();
            modulus = key.substring(key.indexOf("modulus") + 8, key.indexOf("publicexponent"));

        } catch (CertificateException e) {
        }
        return modulus;
    }

}
