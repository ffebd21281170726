/*
 * Holds a user's profile, wallet, card, deposit and membership data as a plain serializable bean.
 * String fields start as empty strings and the numeric ones at zero. equals compares every field,
 * so two beans match only when all of them agree. hashCode uses the token alone, which stays
 * consistent with that equality.
 */
package com.solrazo.cycle.android.libcommon.bean;

public class GCUserInfoBean extends GCBaseBean {

    // ==========------------------ 用户基本信息

    private String name = "";

    private String email = "";

    private String phone = "";

    /**
     * The only field hashCode reads. Changing it with setToken while a bean sits in a HashSet or
     * serves as a HashMap key makes that entry unreachable.
     */
    private String token = "";

    /**
     * 是否绑定grab钱包
     */
    private int grabPayStatus;

    /**
     * 钱包额度
     * 未返回金额
     * 默认为“”
     */
    private String balance = "";

    /**
     * 钱包额度币种
     * 未返回默认为“”
     */
    private String currency = "";

    /**
     * 信用卡卡号
     * 未返回为“”
     */
    private String creditCardNo = "";

    /**
     * 信用卡icon链接
     * 未返回为“”
     */
    private String creditCardIcon = "";

    /**
     * 是否绑定押金
     */
    private int depositStatus;

    /**
     * 绑定押金额度
     * 未返回为“”
     */
    private String depositPaid = "";

    /**
     * 绑定押金币种
     * 未返回为“”
     */
    private String depositCurrency = "";

    /**
     * 是否是会员
     */
    private int membershipStatus;

    /**
     * 会员开始的时间戳
     */
    private double membershipStart;

    /**
     * 会员结束的时间戳
     */
    private double membershipEnd;

    /**
     * 会员结束的合规天数(相差的天数)
     */
    private int membershipLeftDays;

    /**
     * 会员倒计时通知天数
     */
    private int membershipNotifyDays;

    /**
     * Compared in equals like every other field. A field added here also has to be added to
     * equals, or beans that differ only in it would count as equal.
     */
    private String leanplumId = "";

    /**
     * Returns true only when no field differs: the chain lists each possible mismatch, and the
     * outer negation turns "no mismatch" into true. For example, two beans identical except that
     * balance is "5" in one and "" in the other give false. The doubles are compared with !=, so
     * membership timestamps must match exactly.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GCUserInfoBean)) {
            return false;
        }
        GCUserInfoBean target = (GCUserInfoBean) obj;

        return !(!getName().equals(target.getName())
                || !getEmail().equals(target.getEmail())
                || !getPhone().equals(target.getPhone())
                || !getToken().equals(target.getToken())
                || getGrabPayStatus() != target.getGrabPayStatus()
                || !getBalance().equals(target.getBalance())
                || !getCurrency().equals(target.getCurrency())
                || !getCreditCardNo().equals(target.getCreditCardNo())
                || !getCreditCardIcon().equals(target.getCreditCardIcon())
                || getDepositStatus() !=  target.getDepositStatus()
                || !getDepositPaid().equals(target.getDepositPaid())
                || !getDepositCurrency().equals(target.getDepositCurrency())
                || getMembershipStatus() != target.getMembershipStatus()
                || getMembershipStart() != target.getMembershipStart()
                || getMembershipEnd() != target.getMembershipEnd()
                || getMembershipLeftDays() != target.getMembershipLeftDays()
                || getMembershipNotifyDays() != target.getMembershipNotifyDays()
                || !getLeanplumId().equals(target.getLeanplumId()));
    }

    /** Equal beans share their token, so the token's hash serves as theirs. */
    @Override
    public int hashCode() {
        return getToken() == null ? 0 : getToken().hashCode();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    /**
     * Also changes hashCode; see the token field.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public int getGrabPayStatus() {
        return grabPayStatus;
    }

    public void setGrabPayStatus(int grabPayStatus) {
        this.grabPayStatus = grabPayStatus;
    }

    public String getBalance() {
        return balance;
    }

    /**
     * Balance is kept as the text received rather than as a number, so "5" and "5.00" make two
     * beans unequal.
     */
    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Paired with balance but set separately, so between the two calls a bean holds the new
     * balance with the previous currency.
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCreditCardNo() {
        return creditCardNo;
    }

    public void setCreditCardNo(String creditCardNo) {
        this.creditCardNo = creditCardNo;
    }

    public String getCreditCardIcon() {
        return creditCardIcon;
    }

    public void setCreditCardIcon(String creditCardIcon) {
        this.creditCardIcon = creditCardIcon;
    }

    public int getDepositStatus() {
        return depositStatus;
    }

    public void setDepositStatus(int depositStatus) {
        this.depositStatus = depositStatus;
    }

    public String getDepositPaid() {
        return depositPaid;
    }

    /**
     * Amount kept as text like balance, with its currency held in depositCurrency.
     */
    public void setDepositPaid(String depositPaid) {
        this.depositPaid = depositPaid;
    }

    public String getDepositCurrency() {
        return depositCurrency;
    }

    public void setDepositCurrency(String depositCurrency) {
        this.depositCurrency = depositCurrency;
    }

    public int getMembershipStatus() {
        return membershipStatus;
    }

    public void setMembershipStatus(int membershipStatus) {
        this.membershipStatus = membershipStatus;
    }

    public double getMembershipStart() {
        return membershipStart;
    }

    public void setMembershipStart(double membershipStart) {
        this.membershipStart = membershipStart;
    }

    public double getMembershipEnd() {
        return membershipEnd;
    }

    public void setMembershipEnd(double membershipEnd) {
        this.membershipEnd = membershipEnd;
    }

    public int getMembershipLeftDays() {
        return membershipLeftDays;
    }

    /**
     * Stored as given. Nothing here derives it from membershipStart and membershipEnd, so the
     * caller keeps the three consistent.
     */
    public void setMembershipLeftDays(int membershipLeftDays) {
        this.membershipLeftDays = membershipLeftDays;
    }

    public int getMembershipNotifyDays() {
        return membershipNotifyDays;
    }

    public void setMembershipNotifyDays(int membershipNotifyDays) {
        this.membershipNotifyDays = membershipNotifyDays;
    }

    public String getLeanplumId() {
        return leanplumId;
    }

    public void setLeanplumId(String leanplumId) {
        this.leanplumId = leanplumId;
    }
}
