// Stand-in for the Umeng social SDK's SHARE_MEDIA (a share and sign-in service, not rebuilt): the
// platforms the app shares to and signs in with; toString gives the platform's lower-case name.
package com.umeng.socialize.bean;

import java.util.Locale;

public enum SHARE_MEDIA {
    QQ, SINA, WEIXIN, WEIXIN_CIRCLE;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
