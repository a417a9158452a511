// Stand-in for the Umeng social SDK's SocializeEntity (a share and sign-in service, not rebuilt): the
// service's record that its answers carry, named by the service's descriptor.
package com.umeng.socialize.bean;

public class SocializeEntity {
    private final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public String toString() {
        return "SocializeEntity[" + descriptor + "]";
    }
}
