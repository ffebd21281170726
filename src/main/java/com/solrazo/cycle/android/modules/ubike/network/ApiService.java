package com.solrazo.cycle.android.modules.ubike.network;

import com.solrazo.cycle.android.modules.ubike.network.request.FeedbackRequestData;
import com.solrazo.cycle.android.modules.ubike.network.response.BaseResponseData;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The backend calls made through RetrofitFactory: a JSON body in, the JSON envelope
 * {errorCode, errorMsg, data} out.
 */
public interface ApiService {
    @POST("MKfeedback/feedback/helpFeedback")
    Observable<BaseResponseData> feedback(@Body FeedbackRequestData requestData);
}
