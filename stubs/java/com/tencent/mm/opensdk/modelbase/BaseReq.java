/*
 * Stand-in for the WeChat open SDK (the served one lacks isWXAppSupportAPI): a request handed to
 * WeChat. See stubs/ in README.
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    // Puts the request's fields into the bundle sent on to WeChat.
    public abstract void toBundle(Bundle bundle);
}
