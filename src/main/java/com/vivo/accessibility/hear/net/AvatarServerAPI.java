/*
 * Retrofit call that POSTs an SRSRequestBean to the play path and returns the server's
 * SRSResponseBean.
 */
package com.vivo.accessibility.hear.net;

import com.vivo.accessibility.hear.data.SRSRequestBean;
import com.vivo.accessibility.hear.data.SRSResponseBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AvatarServerAPI {

    @POST("/rtc/v1/play/")
    Call<SRSResponseBean> sendOffer(@Body SRSRequestBean body);
}
