package com.geetest.onelogin.config;

/**
 * The style of the auth page. The page keeps its own layout and texts, so a default config is
 * all the callers pass.
 */
public class OneLoginThemeConfig {
}
