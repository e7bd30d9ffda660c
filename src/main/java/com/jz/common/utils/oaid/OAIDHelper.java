/*
 * Keeps a device identifier in the APP_OAID preferences file, using a random UUID as a fallback.
 * init takes the last segment of the application id as a hash prefix, makes sure a UUID is stored,
 * then asks UMConfigure for the OAID. The first non-empty OAID is stored twice, once as MD5(prefix
 * + oaid) and once raw. Later init callbacks find that stored value, keep it, and pass null to the
 * listener. getOAID prefers the hashed OAID and falls back to the stored UUID value;
 * getUnencryptedOaidOrUuid prefers the raw OAID unless it is empty or all zeros.
 */
package com.jz.common.utils.oaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jz.basic.log.LogProxy;
import com.jz.basic.tools.EncryptUtils;
import com.jz.common.AppGlobal;
import com.umeng.commonsdk.UMConfigure;

import java.util.UUID;

public final class OAIDHelper {

    /**
     * 共享参数  OAID
     */
    private final static String FILE_NAME = "APP_OAID";

    private final static String TAG = "OAIDHelper";

    /**
     * 对应的MSA回传OAID通用
     */
    private String msaOaid;

    /**
     * 未加密的OAID
     */
    private String unencryptedOaid;

    /**
     * applicationId 的最后一段
     */
    private String prefix;

    /**
     * 共享参数键名
     */
    private final static String sp_key_unencrypted_oaid = "unencrypted_oaid";

    /**
     * 存储的UUID
     */
    private String uuid;

    private OAIDCallbackListener oaidCallbackListener;

    private static volatile OAIDHelper oaidHelper;

    /**
     * Double-checked locking; the volatile field makes sure other threads see the fully built
     * instance.
     */
    public static OAIDHelper get() {
        if (null == oaidHelper) {
            synchronized (OAIDHelper.class) {
                if (null == oaidHelper) {
                    oaidHelper = new OAIDHelper();
                }
            }
        }
        return oaidHelper;
    }

    private OAIDHelper() {
    }
    /**
     * For example "com.jz.app" gives the prefix "app", and a name with no dot gives the whole
     * name. On first run the uuid field keeps the raw random UUID while the preferences hold
     * MD5(prefix + uuid); on later runs the field holds that stored value.
     */
    private void handleApplicationId(String name) {
        String[] s = name.split("\\.");
        prefix = s[s.length - 1];
        uuid = getUuid();
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            putUUid(uuid);
        }
    }

    public void init(Context context, String applicationId, Boolean isDebug, OAIDCallbackListener oaidCallbackListener) {
        this.oaidCallbackListener = oaidCallbackListener;
        // Sets the prefix before the OAID callback can call putMSAOaid, which hashes with it.
        handleApplicationId(applicationId);
        UMConfigure.getOaid(context, s -> {
            LogProxy.instance().d(TAG, "origin oaid: " + s);
            msaOaid = getMSAOaid();
            unencryptedOaid = getUnencryptedOaid();

            // Once an OAID is stored it is kept, so a different OAID reported later is ignored.
            if (!TextUtils.isEmpty(msaOaid)) {
                LogProxy.instance().e(TAG, ":已保存OAID>>" + "oaid:" + msaOaid + "," + new Gson().toJson(unencryptedOaid));
                setOAIDCallbackListener(null);
                return;
            }
            LogProxy.instance().e(TAG, ":获取到OAID>>" + "oaid:" + s + ",uuid:" + uuid);

            // 获取到OAID就存储
            if (!TextUtils.isEmpty(s)) {
                putMSAOaid(s);
                msaOaid = getMSAOaid();
                unencryptedOaid = getUnencryptedOaid();
            }
            setOAIDCallbackListener(s);
        });
    }

    /**
     * Caches the result in msaOaid, including the UUID fallback. A later call keeps returning that
     * cached UUID until an init callback overwrites msaOaid with a stored OAID.
     */
    public String getOAID() {
        if (TextUtils.isEmpty(msaOaid)) {
            msaOaid = getMSAOaid();
            if (TextUtils.isEmpty(msaOaid)) {
                // 取不到OAID，就返回UUID
                msaOaid = getUuid();
            }
        }
        return msaOaid;
    }

    /**
    *  获取存储的MD5后的oaid，优先采用
    * */
    public String getMSAOaid() {
        SharedPreferences sp = AppGlobal.getInstance().getApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString("msa_ad_oaid", "");
    }

    /**
     * 获取未加密处理的OAID
     * */
    public String getUnencryptedOaid() {
        SharedPreferences sp = AppGlobal.getInstance().getApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(sp_key_unencrypted_oaid, "");
    }

    /**
     * 获取未加密处理的OAID或者UUID
     * */
    public String getUnencryptedOaidOrUuid() {
        try {
            String oaid = getUnencryptedOaid();
            // An empty value or the all-zero UUID string counts as invalid and falls back to the
            // stored UUID value.
            if (oaidIsInvalid(oaid)) {
                LogProxy.instance().d(TAG, "获取的UUID: " + getUuid());
                return getUuid();
            } else {
                LogProxy.instance().d(TAG, "获取的OAID: " + oaid);
                return oaid;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returns an empty string if reading the preferences throws.
            return "";
        }
    }

    private boolean oaidIsInvalid(String oaidHistory) {
        return TextUtils.isEmpty(oaidHistory) || "00000000-0000-0000-0000-000000000000".equals(oaidHistory);
    }

    /**
     * 获取存储的UUID
     * */
    private String getUuid() {
        SharedPreferences sp = AppGlobal.getInstance().getApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Returns the value written by putUUid, or "" if none was written.
        return sp.getString("msa_oaid", "");
    }

    /**
     * 存储OAID，有前缀时经过MD5处理
     * */
    private void putMSAOaid(String oaid) {
        SharedPreferences.Editor editor = AppGlobal.getInstance().getApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        // With prefix "app" and oaid "X", the stored value is MD5 of "appX"; an empty prefix
        // stores the OAID unchanged.
        String oaidMd5 = TextUtils.isEmpty(prefix) ? oaid : EncryptUtils.getMd5(prefix + oaid);
        editor.putString("msa_ad_oaid", oaidMd5);
        LogProxy.instance().e(TAG, "putOaid  " + oaidMd5 + ",oaid  " + oaid);
        // 原始未加密的OAID也一并存储
        editor.putString(sp_key_unencrypted_oaid, oaid);
        // apply updates the in-memory preferences immediately and writes to disk later, so the
        // read right after the call sees the new values.
        editor.apply();
    }

    /**
     * 存储UUID
     * */
    private void putUUid(String uuid) {
        SharedPreferences.Editor editor = AppGlobal.getInstance().getApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        // Hashed the same way as the OAID, so with a non-empty prefix the raw UUID is not stored.
        String oaidMd5 = TextUtils.isEmpty(prefix) ? uuid : EncryptUtils.getMd5(prefix + uuid);
        editor.putString("msa_oaid", oaidMd5);
        LogProxy.instance().e(TAG, "putUUid  " + oaidMd5 + ",uuid  " + uuid);
        editor.apply();
    }

    /**
     * Passes the value to the listener from the most recent init, if one was given.
     */
    private void setOAIDCallbackListener(String oaid) {
        if (oaidCallbackListener != null) {
            oaidCallbackListener.onOAIDListener(oaid);
        }
    }
}
