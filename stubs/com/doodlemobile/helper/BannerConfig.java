// Stand-in for the ads library's banner unit (no banners are configured here).
package com.doodlemobile.helper;

public class BannerConfig {
}
