// Stand-in for the Umeng social SDK's SinaShareContent (a share and sign-in service, not rebuilt): content to share
// to Sina, kept as given.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
