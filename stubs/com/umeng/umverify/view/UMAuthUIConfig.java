// Stand-in for com.umeng.umverify.view.UMAuthUIConfig of Umeng's one-tap phone sign-in SDK (not
// served on Maven Central; a sign-in SDK): the look of the carrier's sign-in page, which needs the
// carrier's network and does not exist here. The settings are accepted and not used.
package com.umeng.umverify.view;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Every Builder setter drops its argument, and create() returns a new UMAuthUIConfig with no
 * fields. The order, repeats or absence of setter calls therefore change nothing here. In Umeng's
 * SDK these values shape the carrier's sign-in page.
 */
public class UMAuthUIConfig {
    public static class Builder {
        public Builder setCheckBoxHeight(int v) { return this; }
        public Builder setCheckBoxWidth(int v) { return this; }
        public Builder setDialogHeight(int v) { return this; }
        public Builder setDialogWidth(int v) { return this; }
        public Builder setLogBtnHeight(int v) { return this; }
        public Builder setLogBtnOffsetY(int v) { return this; }
        public Builder setLogBtnTextColor(int v) { return this; }
        public Builder setLogBtnTextSizeDp(int v) { return this; }
        public Builder setLogBtnWidth(int v) { return this; }
        public Builder setLogoHeight(int v) { return this; }
        public Builder setLogoOffsetY(int v) { return this; }
        public Builder setLogoWidth(int v) { return this; }
        public Builder setNumFieldOffsetY(int v) { return this; }
        public Builder setNumberSizeDp(int v) { return this; }
        public Builder setPrivacyAlertBackgroundColor(int v) { return this; }
        public Builder setPrivacyAlertBtnHeigth(int v) { return this; }
        public Builder setPrivacyAlertBtnHorizontalMargin(int v) { return this; }
        public Builder setPrivacyAlertBtnTextColor(int v) { return this; }
        public Builder setPrivacyAlertBtnVerticalMargin(int v) { return this; }
        public Builder setPrivacyAlertBtnWidth(int v) { return this; }
        public Builder setPrivacyAlertCloseImgHeight(int v) { return this; }
        public Builder setPrivacyAlertCloseImgWidth(int v) { return this; }
        public Builder setPrivacyAlertContentBaseColor(int v) { return this; }
        public Builder setPrivacyAlertContentHorizontalMargin(int v) { return this; }
        public Builder setPrivacyAlertContentTextSize(int v) { return this; }
        public Builder setPrivacyAlertContentVerticalMargin(int v) { return this; }
        public Builder setPrivacyAlertHeight(int v) { return this; }
        public Builder setPrivacyAlertTitleBackgroundColor(int v) { return this; }
        public Builder setPrivacyAlertWidth(int v) { return this; }
        public Builder setPrivacyOffsetY(int v) { return this; }
        public Builder setPrivacyTextSize(int v) { return this; }
        public Builder setSloganOffsetY(int v) { return this; }
        public Builder setSloganTextColor(int v) { return this; }
        public Builder setSloganTextSizeDp(int v) { return this; }
        public Builder setSwitchOffsetY(int v) { return this; }
        public Builder setScreenOrientation(int v) { return this; }
        public Builder setLightColor(boolean v) { return this; }
        public Builder setNavHidden(boolean v) { return this; }
        public Builder setPrivacyAlertIsNeedShow(boolean v) { return this; }
        public Builder setLogBtnToastHidden(boolean v) { return this; }
        public Builder setCheckedImgDrawable(Drawable v) { return this; }
        public Builder setLogBtnBackgroundDrawable(Drawable v) { return this; }
        public Builder setLogoImgDrawable(Drawable v) { return this; }
        public Builder setPrivacyAlertBtnBackgroundImgDrawable(Drawable v) { return this; }
        public Builder setPrivacyAlertCloseImagDrawable(Drawable v) { return this; }
        public Builder setUncheckedImgDrawable(Drawable v) { return this; }
        public Builder setLogBtnText(String v) { return this; }
        public Builder setPrivacyEnd(String v) { return this; }
        public Builder setProtocolAction(String v) { return this; }
        public Builder setSwitchAccText(String v) { return this; }
        public Builder setVendorPrivacyPrefix(String v) { return this; }
        public Builder setVendorPrivacySuffix(String v) { return this; }
        public Builder setPackageName(String v) { return this; }
        public Builder setNumberTypeface(Typeface v) { return this; }
        public Builder setPrivacyAlertCornerRadiusArray(int[] v) { return this; }
        public Builder setPrivacyConectTexts(String[] v) { return this; }
        public Builder setAppPrivacyOne(String name, String url) { return this; }
        public Builder setAppPrivacyTwo(String name, String url) { return this; }
        public Builder setAppPrivacyColor(int base, int color) { return this; }
        public UMAuthUIConfig create() { return new UMAuthUIConfig(); }
    }
}
