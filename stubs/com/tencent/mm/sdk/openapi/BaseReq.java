// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): common type of the requests sendReq takes.
package com.tencent.mm.sdk.openapi;

public class BaseReq {
}
