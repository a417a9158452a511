// Stand-in for the Umeng social SDK's CircleShareContent (a share and sign-in service, not rebuilt): content to
// share to WeChat Moments, kept as given.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
