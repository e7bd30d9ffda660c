package com.torlanex.jlongg.work.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jz.basic.datastore.DataStoreProxy;
import com.torlanex.userimpl.bean.dto.UserInfoExtraDto;
import com.torlanex.userimpl.repo.MineRepository;

/**
 * The signed-in user's profile as the mine page last loaded it (kept as JSON in the
 * {@code store_user_data} store): null before any was loaded or when what is kept is not a profile.
 */
public final class UserStatusUtil {

    private UserStatusUtil() {
    }

    public static UserInfoExtraDto getUserInfoStatus() {
        String json = DataStoreProxy.instance().getValue(MineRepository.KEY_USER_INFO_EXTRA, "", MineRepository.STORE_USER_DATA);
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new Gson().fromJson(json, UserInfoExtraDto.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The real-name state of the kept profile, 0 when none is kept. */
    public static int getVerified() {
        UserInfoExtraDto info = getUserInfoStatus();
        if (info == null || info.getVerifiedInfo() == null || info.getVerifiedInfo().getVerified() == null) return 0;
        return info.getVerifiedInfo().getVerified();
    }
}
