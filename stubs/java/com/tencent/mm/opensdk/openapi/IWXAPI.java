/*
 * Stand-in for the WeChat open SDK (the served one lacks isWXAppSupportAPI). See stubs/ in README.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * The real IWXAPI has more, such as registerApp and handleIntent; this stub declares only these
 * three.
 */
public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
