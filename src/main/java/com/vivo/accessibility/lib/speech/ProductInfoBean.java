/*
 * Gson-mapped product identity record whose JSON keys come from the @SerializedName values.
 * useNewAppId is kept as a string so it serializes as "true" or "false"; setUseNewAppId writes one
 * of those, and useNewAppId() reads it back ignoring case, so null or any other text means false.
 */
package com.vivo.accessibility.lib.speech;

import com.google.gson.annotations.SerializedName;

public class ProductInfoBean {

    @SerializedName("pkg")
    public String pkg;
    @SerializedName("identity")
    public String identity;
    @SerializedName("vaid")
    public String vaid;
    @SerializedName("product_name")
    public String productName;
    @SerializedName("property")
    public String property;
    @SerializedName("useNewAppId")
    public String useNewAppId;

    public String getIdentity() {
        return identity;
    }

    public String getPkg() {
        return pkg;
    }

    public String getProductName() {
        return productName;
    }

    public String getProperty() {
        return property;
    }

    public String getVaid() {
        return vaid;
    }

    public void setIdentity(String identify) {
        this.identity = identify;
    }

    public void setPkg(String packageName) {
        this.pkg = packageName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setUseNewAppId(boolean value) {
        this.useNewAppId = value ? "true" : "false";
    }

    public void setVaid(String vaid) {
        this.vaid = vaid;
    }

    public boolean useNewAppId() {
        return "true".equalsIgnoreCase(this.useNewAppId);
    }
}
