// Stand-in for the OkHttp wrapper library that the BelvaRa SDK calls (served nowhere): written from
// its callers, over OkHttp 3. Callbacks run on the main thread.
package com.network.http.client.callback;

import okhttp3.Call;

public abstract class HttpCallback {
    /** A transport failure, a cancelled call or a reply outside 2xx; id is always 0. */
    public abstract void onError(Call call, Exception e, int id);

    /** The body of a 2xx reply as text. */
    public abstract void onResponse(String response, int id);
}
