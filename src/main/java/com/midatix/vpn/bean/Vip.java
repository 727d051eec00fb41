/*
 * Holds monthly and yearly subscription purchase state as one process-wide instance. On first
 * access it is restored from the ACache entry "vip", or created empty if that entry is missing.
 * Callers fill it through the setters and count increments. isVip() derives status from whole days
 * elapsed since purchase, the auto-renew flags, purchase counts and probation flags. isMonthlyVip
 * and isYearlyVip share purchaseSubsDay and may change counts and probation flags, so every status
 * check, toString included, can modify the object.
 */
package com.midatix.vpn.bean;

import com.midatix.vpn.app.FlashVpnApplication;
import com.midatix.vpn.utils.ACache;

import java.io.Serializable;

public class Vip implements Serializable {
    private static final long serialVersionUID = 1L;
    private static Vip instance;

    private Vip() {
    }

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both
     * passed the first test from each loading an instance.
     */
    public static Vip getInstance() {
        if (instance == null) {
            synchronized (Vip.class) {
                if (instance == null) {
                    // 获取
                    Vip vip = (Vip) ACache.get(FlashVpnApplication.getContext()).getAsObject("vip");
                    // 不存在
                    if (vip == null) {
                        // 强制new一个
                        vip = new Vip();
                    }
                    instance = vip;
                }
            }
        }
        return instance;
    }


    public long purchaseMonthlyTime = 0;
    public long purchaseYearlyTime = 0;
    public boolean autoMonthlyRenewing = false;
    public boolean autoYearlyRenewing = false;
    public String purchaseMonthlyToken = "";
    public String purchaseYearlyToken = "";
    public boolean isMonthlyProbation = false;
    public boolean isYearlyProbation = false;
    public int purchaseMonthlyCount = 0;
    public int purchaseYearlyCount = 0;

    /**
     * Day count shared by both checks. Each check overwrites it only when its own purchase time is
     * positive; otherwise it keeps the value left by the previous check.
     */
    public int purchaseSubsDay = 0;

    public boolean isVip = false;

    public void setPurchaseMonthlyTime(long purchaseTime) {
        this.purchaseMonthlyTime = purchaseTime;
    }

    public void setPurchaseYearlyTime(long purchaseTime) {
        this.purchaseYearlyTime = purchaseTime;
    }

    public void setAutoMonthlyRenewing(boolean isRenewing) {
        this.autoMonthlyRenewing = isRenewing;
    }

    public void setAutoYearlyRenewing(boolean isRenewing) {
        this.autoYearlyRenewing = isRenewing;
    }

    public void setPurchaseMonthlyToken(String purchaseToken) {
        this.purchaseMonthlyToken = purchaseToken;
    }

    public void setPurchaseYearlyToken(String purchaseToken) {
        this.purchaseYearlyToken = purchaseToken;
    }

    /**
     * The monthly check runs first, so isYearlyVip sees the day count from purchaseMonthlyTime
     * when purchaseYearlyTime is 0. Because of short-circuiting, a true monthly result skips the
     * yearly check and its side effects. The result is also stored in the public isVip field.
     */
    public boolean isVip() {
        isVip = isMonthlyVip() || isYearlyVip();
        return isVip;
    }

    private boolean isYearlyVip() {
        boolean isVip = false;
        long now = System.currentTimeMillis();
        // Whole days, truncated: a purchase made 8.9 days ago gives 8, since one day is 86,400,000
        // ms.
        if (purchaseYearlyTime > 0) purchaseSubsDay = (int) ((now - purchaseYearlyTime) / (24 * 60 * 60 * 1000));
        // While auto-renewing, the plan is VIP on any day. Reaching day 8 also sets the probation
        // flag, which later keeps VIP through days 9 to 365 after renewal stops.
        if (autoYearlyRenewing) { // 自动续费
            if (purchaseSubsDay == 8) {
                isYearlyProbation = true;
            }
            isVip = true;
        } else { // 不续费
            // With renewal off, a count of exactly 1 never gives VIP.
            if (purchaseYearlyCount > 0 && purchaseYearlyCount < 2) { // 才购买一次
                if (!autoYearlyRenewing) {
                    isVip = false;
                }
            } else { // 未购买或购买过>=2次
                if (purchaseSubsDay <= 7) {
                    if (!autoYearlyRenewing) {
                        isVip = false;
                    }
                } else if (purchaseSubsDay > 7 && purchaseSubsDay <= 365) {
                    if (purchaseSubsDay == 8) {
                        // 非自动续费
                        if (!autoYearlyRenewing) {
                            isYearlyProbation = false;
                            isVip = false;
                        }
                    } else {
                        // This is the only true result without renewal: count 0 or at least 2, day
                        // 9 to 365, and probation set earlier. Example: probation set on day 8
                        // while renewing, renewal turned off on day 20, count 2 gives VIP until
                        // day 365.
                        if (isYearlyProbation) {
                            isVip = true;
                        } else {
                            isVip = false;
                        }
                    }
                } else if (purchaseSubsDay > 365) {
                    // Past a year the count resets to 0, so a later check uses the day-based
                    // branches rather than the single-purchase branch.
                    purchaseYearlyCount = 0;
                    if (!autoYearlyRenewing) {
                        isVip = false;
                    }
                }
            }
        }
        return isVip;
    }

    /**
     * Same rules as isYearlyVip with a 30-day window. Without renewal, the result is VIP only on
     * days 9 to 30 when isMonthlyProbation is set and the count is not 1.
     */
    private boolean isMonthlyVip() {
        boolean isVip = false;
        long now = System.currentTimeMillis();
        if (purchaseMonthlyTime > 0) purchaseSubsDay = (int) ((now - purchaseMonthlyTime) / (24 * 60 * 60 * 1000));
        if (autoMonthlyRenewing) {
            if (purchaseSubsDay == 8) {
                if (autoMonthlyRenewing) {
                    isMonthlyProbation = true;
                }
            }
            isVip = true;
        } else { // 不自动续费
            if (purchaseMonthlyCount > 0 && purchaseMonthlyCount < 2) { // 才购买一次
                if (!autoMonthlyRenewing) {
                    isVip = false;
                }
            } else { // 未购买或购买过>=2次
                if (purchaseSubsDay <= 7) {
                    if (!autoMonthlyRenewing) {
                        isVip = false;
                    }
                } else if (purchaseSubsDay > 7 && purchaseSubsDay <= 30) {
                    // A non-renewing check on day 8 clears probation, so the plan stays non-VIP
                    // for the rest of that window unless probation is set again.
                    if (purchaseSubsDay == 8) {
                        if (!autoMonthlyRenewing) {
                            isMonthlyProbation = false;
                            isVip = false;
                        }
                    } else {
                        if (isMonthlyProbation) {
                            isVip = true;
                        } else {
                            isVip = false;
                        }
                    }
                } else if (purchaseSubsDay > 30) {
                    purchaseMonthlyCount = 0;
                    if (!autoMonthlyRenewing) {
                        isVip = false;
                    }
                }
            }
        }
        return isVip;
    }


    public void increasePurchaseMonthlyCount() {
        this.purchaseMonthlyCount++;
    }

    public void increaseYearlyPurchaseCount() {
        this.purchaseYearlyCount++;
    }

    /**
     * Calls both checks, so logging the object can update purchaseSubsDay, the probation flags and
     * the counts.
     */
    @Override
    public String toString() {
        return "isMonthlyVip: " + isMonthlyVip() + " isYearlyVip: " + isYearlyVip() +
                " purchaseMonthlyTime: " + purchaseMonthlyTime + " purchaseYearlyTime: " + purchaseYearlyTime + " autoRenewingMonthly: "
                + autoMonthlyRenewing + " autoRenewingYearly: " + autoYearlyRenewing + " isMonthlyProbation: " + isMonthlyProbation
                + " purchaseMonthlyCount: " + purchaseMonthlyCount + " purchaseYearlyCount: " + purchaseYearlyCount
                + " isYearlyProbation: " + isYearlyProbation + " isMonthlyProbation: " + isMonthlyProbation
                + " purchaseMonthlyToken: " + purchaseMonthlyToken + " purchaseYearlyToken: " + purchaseYearlyToken;
    }
}
