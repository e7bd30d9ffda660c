package com.jz.common.utils.oaid;

/** Told the device's OAID once OAIDHelper has it (null when it could not be read). */
public interface OAIDCallbackListener {
    void onOAIDListener(String oaid);
}
