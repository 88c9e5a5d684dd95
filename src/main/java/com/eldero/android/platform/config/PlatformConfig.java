package com.eldero.android.platform.config;

/**
 * 平台配置的另一个名字：与 AppConfig 是同一套配置与目录（init、rootPath、articleDir、infoPicDir ...）。
 */
public class PlatformConfig extends AppConfig {
}
