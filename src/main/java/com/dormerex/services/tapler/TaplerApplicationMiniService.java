/*
 * Empty interface that both TaplerApplicationService and TaplerMiniService extend.
 */
package com.dormerex.services.tapler;

public interface TaplerApplicationMiniService {}
