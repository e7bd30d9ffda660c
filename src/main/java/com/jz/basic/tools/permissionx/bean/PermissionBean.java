package com.jz.basic.tools.permissionx.bean;

/**
 * The texts and icon of one kind of permission (album, camera, location ...): what the reason
 * dialog says before asking, and what the settings dialog says after a refusal.
 */
public class PermissionBean {
    /** Why the app asks, shown before the system prompt. */
    private String grantedPermContent;
    /** Title of the reason dialog ("开启相册权限"). */
    private String openPermContent;
    private int openPermDrawable;
    /** Title of the dialog after a refusal ("相册服务已关闭"). */
    private String deniedPermistitle;
    private String deniedPermisContent;
    /** The refusing button's text; "取消" when unset. */
    private String deniedLeftText;
    /** The accepting button's text; "去设置" / "去开启" when unset. */
    private String grantRightText;

    public String getGrantedPermContent() { return grantedPermContent; }
    public void setGrantedPermContent(String v) { grantedPermContent = v; }
    public String getOpenPermContent() { return openPermContent; }
    public void setOpenPermContent(String v) { openPermContent = v; }
    public int getOpenPermDrawable() { return openPermDrawable; }
    public void setOpenPermDrawable(int v) { openPermDrawable = v; }
    public String getDeniedPermistitle() { return deniedPermistitle; }
    public void setDeniedPermistitle(String v) { deniedPermistitle = v; }
    public String getDeniedPermisContent() { return deniedPermisContent; }
    public void setDeniedPermisContent(String v) { deniedPermisContent = v; }
    public String getDeniedLeftText() { return deniedLeftText; }
    public void setDeniedLeftText(String v) { deniedLeftText = v; }
    public String getGrantRightText() { return grantRightText; }
    public void setGrantRightText(String v) { grantRightText = v; }
}
