/*
 * Checks whether an installed package's signing certificate matches an expected SHA-1 fingerprint
 * kept in a static map keyed by package name. verifySignature looks up the expected value and
 * compares it with the colon-separated uppercase hex digest that getSha1Signature builds. Unknown
 * packages, a null context or an empty name all yield false.
 */
package app.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WhiteListChecker {
    private static final String TAG = "WhiteListChecker";

    /**
     * Maps each package name to its expected fingerprint, in the same format that getSha1Signature
     * produces.
     */
    private static Map<String, String> whiteList = new HashMap<String, String>();

    static{
        whiteList.put("com.heytap.health", "B5:8D:9A:4C:E2:94:AB:E1:AB:8E:57:7D:20:23:31:22:B1:A4:91:99");
    }

    public static boolean verifySignature(Context context, String pkgName) {
        String tip = null;
        boolean result = false;
        if(context != null && !TextUtils.isEmpty(pkgName)) {
            if(whiteList.containsKey(pkgName)) {
                String curSig = getSha1Signature(context, pkgName);
                // A null fingerprint, which comes from any lookup or hashing failure, counts as a
                // mismatch.
                if(curSig != null && curSig.equals(whiteList.get(pkgName))) {
                    tip = "verify authentication success ";
                    result =true;
                }else{
                    tip = "verify authentication fail ";
                    result =false;
                }
            }else{
                tip = "need check recognition";
                result =false;
            }
            LogUtil.debug(TAG,tip);
            // The outcome line replaces the tip, so the final log reports both the package and the
            // result.
            tip = "check packageName:" + pkgName + " result:" + result;
        }else{
            tip = "params is null";
            result =false;
        }
        LogUtil.debug(TAG,tip);
        return result;
    }

    public static String getSha1Signature(Context context, String packageName) {
        if (context == null) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return null;
            }
            // This throws for a package that is not installed, and the catch below turns that into
            // null.
            PackageInfo pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signs = pkgInfo.signatures;
            // Only the first certificate is hashed; a null or empty signature array ends in the
            // catch and returns null.
            byte[] cert = signs[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuilder signString = new StringBuilder();
            for (int i = 0; i < publicKey.length; i++) {
                // Masking with 0xFF stops sign extension, so byte -1 becomes FF rather than
                // FFFFFFFF.
                String appendString = Integer.toHexString(0xFF & publicKey[i]).toUpperCase(
                        Locale.US);
                // Single digits get a leading zero; for example, 0x0A gives A, which is written as
                // 0A.
                if (appendString.length() == 1) {
                    signString.append("0");
                }
                signString.append(appendString);
                // Colons go only between bytes, so a 20-byte SHA-1 digest yields 59 characters.
                if (i < publicKey.length - 1) {
                    signString.append(":");
                }
            }

            LogUtil.debug(TAG, "getSHA1Signature packageName:" + packageName
                    + " signature:" + signString.toString());
            return signString.toString();

        } catch (Throwable throwable) {
            LogUtil.errorWithThrowable(TAG, "getSHA1Signature error " + packageName, throwable);
        }
        return null;
    }

}
