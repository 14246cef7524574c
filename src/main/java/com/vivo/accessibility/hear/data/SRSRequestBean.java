/*
 * Holds five string values set once by the constructor and read through getters; the fields are
 * public, so callers may also assign them directly. toString renders every field, quoted, in
 * declaration order, so a null field shows up as null inside the quotes.
 */
package com.vivo.accessibility.hear.data;

public class SRSRequestBean {

    public String api;
    public String tid;
    public String streamurl;
    public String clientip;
    public String sdp;

    /**
     * Arguments are stored exactly as given, with no null or format checks.
     */
    public SRSRequestBean(String api, String tid, String streamurl, String clientip, String sdp) {
        this.api = api;
        this.tid = tid;
        this.streamurl = streamurl;
        this.clientip = clientip;
        this.sdp = sdp;
    }

    public String getApi() {
        return api;
    }

    public String getClientip() {
        return clientip;
    }

    public String getSdp() {
        return sdp;
    }

    public String getStreamurl() {
        return streamurl;
    }

    public String getTid() {
        return tid;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SRSRequestBean{");
        sb.append("api='").append(api).append('\'');
        sb.append(", tid='").append(tid).append('\'');
        sb.append(", streamurl='").append(streamurl).append('\'');
        sb.append(", clientip='").append(clientip).append('\'');
        sb.append(", sdp='").append(sdp).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
