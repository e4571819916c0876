/*
 * Joins the mini, application, social and user service types into one interface.
 */
package com.dormerex.services.tapler;

public interface TaplerService extends TaplerMiniService,
        TaplerApplicationService, TaplerSocialService, TaplerUserService {

}
