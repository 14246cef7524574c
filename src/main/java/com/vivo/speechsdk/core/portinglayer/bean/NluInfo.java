/*
 * Wraps a single understanding-result string in a serializable, mutable holder whose toString
 * prints the string in quotes.
 */
package com.vivo.speechsdk.core.portinglayer.bean;

import java.io.Serializable;

public class NluInfo implements Serializable {

    /**
     * Explicit serial version; altering it breaks reading previously serialized instances.
     */
    private static final long serialVersionUID = 2381680658851534598L;
    private String nluInfo;

    public NluInfo(String nluInfo) {
        this.nluInfo = nluInfo;
    }

    public String getNluInfo() {
        return nluInfo;
    }

    public void setNluInfo(String nluInfo) {
        this.nluInfo = nluInfo;
    }

    @Override
    public String toString() {
        return "NluInfo{" +
                "nluInfo='" + nluInfo + '\'' +
                '}';
    }
}
