/*
 * Combines the mini application, user and social-mini service types and names the service and its
 * version.
 */
package com.dormerex.services.tapler;

public interface TaplerMiniService extends TaplerApplicationMiniService,
        TaplerUserService, TaplerSocialMiniService {

    static final String SERVICE_VERSION = "v1";

    static final String SERVICE_VERSION_1 = "v1";

    static final String SERVICE_NAME = "tapler";

}
