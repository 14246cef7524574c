/*
 * Carries an integer code and three strings, filled once through the constructor and exposed by
 * getters; the public fields can also be reassigned. toString prints the code unquoted and each
 * string in quotes.
 */
package com.vivo.accessibility.hear.data;

public class SRSResponseBean {

    public int code;

    public String server;

    public String sdp;

    public String sessionid;

    /**
     * Each argument is stored as is; nothing is validated, so a null string stays null.
     */
    public SRSResponseBean(int code, String server, String sdp, String sessionid) {
        this.code = code;
        this.server = server;
        this.sdp = sdp;
        this.sessionid = sessionid;
    }

    public int getCode() {
        return code;
    }

    public String getSdp() {
        return sdp;
    }

    public String getServer() {
        return server;
    }

    public String getSessionid() {
        return sessionid;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SRSResponseBean{");
        sb.append("code=").append(code);
        sb.append(", server='").append(server).append('\'');
        sb.append(", sdp='").append(sdp).append('\'');
        sb.append(", sessionid='").append(sessionid).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
