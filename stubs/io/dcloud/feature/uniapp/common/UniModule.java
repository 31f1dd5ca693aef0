// Stand-in for the uni-app host's UniModule: only the member that HrSdkModule uses. The host
// creates the module and sets mUniSDKInstance before it calls any @UniJSMethod.
package io.dcloud.feature.uniapp.common;

public class UniModule {

    public UniSDKInstance mUniSDKInstance;
}
