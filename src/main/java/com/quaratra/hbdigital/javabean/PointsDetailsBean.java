package com.quaratra.hbdigital.javabean;

/**
 * One ledger line of data.moneylogs; accountingtype "1" is income.
 */
public class PointsDetailsBean {
    public String remark;
    public String accountingtype;
    public String money;
    public String createtime;
}
