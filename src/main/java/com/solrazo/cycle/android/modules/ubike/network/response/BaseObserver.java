package com.solrazo.cycle.android.modules.ubike.network.response;

import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.libcommon.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of a RetrofitFactory call. A reply with errorCode 0 goes to onSuccess; a server error
 * or a failed call is shown as a toast. onComplete ends every call, failed ones included, so a
 * subclass can release its loading view there.
 */
public abstract class BaseObserver<T extends BaseResponseData> implements Observer<T> {

    public abstract void onSuccess(T t);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        if (t.getErrorCode() == 0) {
            onSuccess(t);
        } else {
            ToastUtil.showToastGravity(t.getErrorMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        ToastUtil.showToastGravity(R.string.ubike_request_failed);
        onComplete();
    }

    @Override
    public void onComplete() {
    }
}
