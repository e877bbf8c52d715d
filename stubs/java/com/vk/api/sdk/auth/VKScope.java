// Stand-in for the VK sign-in SDK (a sign-in service, not rebuilt). It signs nobody in by itself: the
// token comes only from the login activity's result, whose data carries "access_token" and "email"
// (a test makes that result).
package com.vk.api.sdk.auth;

/**
 * The VK SDK lists many more scopes than EMAIL.
 */
public enum VKScope {
    EMAIL
}
