package com.torlanex.workimpl.ui.groupbomb;

/**
 * What the mass-message view has picked so far (handed to its listener after each change): the
 * recruitment, the people-count package (its price in cents and the package uses it may take
 * instead), invite modes (1 greeting text, 2 exchange WeChat), the texts, ages, sex (0 any, 1 man,
 * 2 woman) and the pay type; enable once a recruitment and a count are chosen.
 */
public class SelectConfigBean {
    public long pid;
    public String pro_title = "";
    public String pro_description = "";
    public int peopleNum;
    public int beans_total;
    public String packageShowName = "";
    public Integer annualConsumeNum;
    public Integer normalEquityRestNum;
    public int[] inviteMode = new int[0];
    public String exchange_wx = "";
    public String communication_template = "";
    public int[] ages = new int[0];
    public int sex;
    public int payType;
    public boolean enable;

    public boolean isEnable() {
        return enable;
    }
}
