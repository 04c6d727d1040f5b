/*
 * Mutable row model for one membership subscription record, holding package, duration, validity
 * bounds, payment method and subscription type as strings. Validity start and end are stored
 * separately and joined only when getValidityPeriod is called, so a setter call on either bound is
 * reflected in the next joined value. toString labels the output MembershipPackage and lists every
 * stored field.
 */
package com.nordavia.ai.lib_ai.bean;

public class MemberSubRecordListItem {
    private String packageName;
    private String duration;
    private String validityStart;
    private String validityEnd;
    private String paymentMethod;
    private String subscriptionType;

    public MemberSubRecordListItem(String packageName, String duration, String validityStart, String validityEnd, String paymentMethod, String subscriptionType) {
        this.packageName = packageName;
        this.duration = duration;
        this.validityStart = validityStart;
        this.validityEnd = validityEnd;
        this.paymentMethod = paymentMethod;
        this.subscriptionType = subscriptionType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Concatenates the two bounds around " 至 " on each call, so start "A" and end "B" yield "A 至
     * B". A null bound shows as the text null.
     */
    public String getValidityPeriod() {
        return validityStart + " 至 " + validityEnd;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getValidityStart() {
        return validityStart;
    }

    public void setValidityStart(String validityStart) {
        this.validityStart = validityStart;
    }

    public String getValidityEnd() {
        return validityEnd;
    }

    public void setValidityEnd(String validityEnd) {
        this.validityEnd = validityEnd;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    @Override
    public String toString() {
        // The label differs from the class name, so log output reads MembershipPackage even though
        // it describes this type.
        return "MembershipPackage{" +
                "packageName='" + packageName + '\'' +
                ", duration='" + duration + '\'' +
                ", validityStart='" + validityStart + '\'' +
                ", validityEnd='" + validityEnd + '\'' +
                ", paymentMethod='" + paymentMethod + '\'' +
                ", subscriptionType='" + subscriptionType + '\'' +
                '}';
    }
}
