// Stand-in for the Umeng social SDK's QQShareContent (a share and sign-in service, not rebuilt): content to share
// to QQ, kept as given.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
