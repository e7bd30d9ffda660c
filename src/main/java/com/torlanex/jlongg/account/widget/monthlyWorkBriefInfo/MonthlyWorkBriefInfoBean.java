/*
 * Holds the month a monthly work brief shows and the range of months it may move through. Only the
 * shown year and month can change after construction; the first and last months stay as given.
 * Nothing here checks that the shown month lies between them.
 */
package com.torlanex.jlongg.account.widget.monthlyWorkBriefInfo;

/** The month the brief shows (year, month) and the first and last months it may move to. */
public class MonthlyWorkBriefInfoBean {
    private int yearNum, monthNum, startYearNum, startMonthNum, endYearNum, endMonthNum;

    public MonthlyWorkBriefInfoBean(int yearNum, int monthNum, int startYearNum, int startMonthNum, int endYearNum, int endMonthNum) {
        this.yearNum = yearNum;
        this.monthNum = monthNum;
        this.startYearNum = startYearNum;
        this.startMonthNum = startMonthNum;
        this.endYearNum = endYearNum;
        this.endMonthNum = endMonthNum;
    }

    public int getYearNum() { return yearNum; }
    public void setYearNum(int yearNum) { this.yearNum = yearNum; }
    public int getMonthNum() { return monthNum; }
    public void setMonthNum(int monthNum) { this.monthNum = monthNum; }
    public int getStartYearNum() { return startYearNum; }
    public int getStartMonthNum() { return startMonthNum; }
    public int getEndYearNum() { return endYearNum; }
    public int getEndMonthNum() { return endMonthNum; }
}
