// Stand-in for the Umeng social SDK's WeiXinShareContent (a share and sign-in service, not rebuilt): content to
// share to WeChat, kept as given.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
