// Stand-in for the WeChat SDK's SendMessageToWX: sharing a message to a WeChat chat or to Moments.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendMessageToWX {
  public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

  public static class Req extends BaseReq {
    public static final int WXSceneTimeline = 1;

    public WXMediaMessage message;
    public int scene;
  }

  public static class Resp extends BaseResp {
    @Override
    public int getType() {
      return COMMAND_SENDMESSAGE_TO_WX;
    }
  }
}
