/*
 * Holds fixed string constants and turns a compact JSON string, given to the constructor, into
 * public configuration fields. The constructor stores the string and runs the parser at once, so
 * the fields are already filled (or left at their defaults) before any getter is called. Each
 * getter returns the current public field, which callers can also read or overwrite directly.
 */
package com.galrebex.commontool.constant;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConstantValue {
    public static final boolean DEBUG = false;
    public static final String LOG_TAG = "galrebex";
    /**
     * These key constants are fixed hex strings; extractKey and jumpDecryptKey hold identical
     * text.
     */
    public static final String jumpEncryptKey = "139fa5134fee5ae439a6ba13068eb592dda6df680edbce0b4e69d77b11fdeacdbb2fd4d097151c40d4e862938cde66f277993e63cca227b7231a253010132c168a32c260d21454c656d07e6b8dbf8cbbb1742fa6a864163bb0ee685446e79e9b52178041b78d2d8053d27184b0090f288e6c6140a1cccdcadff9d7a90d0b46f6cd49b0647fafd5359781162ed20fdf47a2f95c9100fd6440b4e9adf839af798e495728b73567683c4f6fdbaf2722c64d10d0fbb4";
    public static final String extractKey = "ffba45fe5c6ef437484ccd9eff887ee40703bd60dcbab0b82ec5d3481f8b979f3a72c7ef18bab60e2e05ada13957483e107af2a0dd5726d58e3ca3a8c9140400d08c56cec36fdfd99cf60ac7f5bba2773c5fbb68c9f281b4ce960d6d640388a6fbbf0e990866e3b66936cf7130fac7a07299c1a9ac4724a7dda3d032ddc9358d6f5519f6fba0329f467281e87c7c0d5a414713290f7e040e0734034ce91bb235cf4672d041cc997a39cfa0fb30bafbcfd5d18525";
    public static final String localEncryptKey = "edd1c3ed86bb9695d4604d9002334cee8b13f5d3b4623128b3eaf3a22b0b94d63cce3ca160c80a723c229322d40e17951562c3f353b14f64f663fed7b22400112fca9d3bf24449376c24743d8d1d5619f290226c3cf6e4d788c5ab22e6dcf5728fb6dfe879f069dc78edac94000be1c2bd3252ca1bcb0be371612c10d8b0512b466544ffbb9db0557499ec6b36dc28d341a09c44315825e30f1332194e3c1851dc1b5605bbfd63f46d735703430a6d4f628e4fbf";
    public static final String jumpDecryptKey = "ffba45fe5c6ef437484ccd9eff887ee40703bd60dcbab0b82ec5d3481f8b979f3a72c7ef18bab60e2e05ada13957483e107af2a0dd5726d58e3ca3a8c9140400d08c56cec36fdfd99cf60ac7f5bba2773c5fbb68c9f281b4ce960d6d640388a6fbbf0e990866e3b66936cf7130fac7a07299c1a9ac4724a7dda3d032ddc9358d6f5519f6fba0329f467281e87c7c0d5a414713290f7e040e0734034ce91bb235cf4672d041cc997a39cfa0fb30bafbcfd5d18525";
    public static final String deviceTagFile = "ccb_galrebex_dt";
    public static final String localDecryptKey = "17d3861678effad2b5a537afb03753b15dc0028ca91bacf2ac61fdb8640fb496a870ea4f06f9a9bac5c6f3c3d20b4723ccf5b25df2d5a8f827c67f3a51445bdc06db674b228fce14d76ae4a1769065372e4c3e76c9295bc4648d020b05f16df654f20fb4e271c7cf5cc53b66150467e51ae3f7d9b2bfb88961762c33d63da8be0f8512feca58fd79b4c51a0b7f4f953390a7c548ef7a4c44d3eeca6ef83ff4e6d7e2a1ebf339ece6e2362038e04d963e6d38134d";


    /**
     * Raw JSON text; it is final and only getElement reads it.
     */
    private final String appkey;
    /**
     * These public fields are mutable and stay false or null when parsing is skipped or fails.
     */
    public boolean TEST;
    public String stringEncryptKey;
    public String stringEncryptIv;
    public String stringDecryptKey;
    public String key_sha1;
    public String SYS_CODE;
    public String MP_CODE;
    public String APP_NAME;
    public String appVersion;
    public String sig_raw;
    public String sig;


    public ConstantValue(String appkey) {
        this.appkey = appkey;
        getElement();
    }

    /**
     * Returns with nothing set on null or empty input. Malformed JSON makes the JSONObject
     * constructor throw, and a missing key makes getString throw. Because the fields are assigned
     * in order, the ones before the failing key keep their values and the rest stay null. For
     * example, if "mc" is absent, TEST through SYS_CODE are set and MP_CODE through sig_raw stay
     * null. The exception is only printed, so the constructor never throws.
     */
    private void getElement() {
        try {
            if (appkey == null || appkey.length() == 0) {
                return;
            }
            JSONObject jsonObject = new JSONObject(appkey);
            // The value is read as text and parsed; only "true" in any letter case gives true, and
            // any other text gives false.
            TEST = Boolean.parseBoolean(jsonObject.getString("t"));
            stringEncryptKey = jsonObject.getString("e");
            stringEncryptIv = jsonObject.getString("i");
            stringDecryptKey = jsonObject.getString("d");
            key_sha1 = jsonObject.getString("ks");
            SYS_CODE = jsonObject.getString("sc");
            MP_CODE = jsonObject.getString("mc");
            APP_NAME = jsonObject.getString("an");
            appVersion = jsonObject.getString("av");
            // sig is read before sig_raw, so a missing "sr" leaves sig set and sig_raw null.
            sig = jsonObject.getString("s");
            sig_raw = jsonObject.getString("sr");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isTEST() {
        return TEST;
    }

    public String getStringEncryptKey() {
        return stringEncryptKey;
    }

    public String getStringEncryptIv() {
        return stringEncryptIv;
    }

    public String getStringDecryptKey() {
        return stringDecryptKey;
    }

    public String getKey_sha1() {
        return key_sha1;
    }

    public String getSYS_CODE() {
        return SYS_CODE;
    }

    public String getMP_CODE() {
        return MP_CODE;
    }

    public String getAPP_NAME() {
        return APP_NAME;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getSig_raw() {
        return sig_raw;
    }

    public String getSig() {
        return sig;
    }
}
