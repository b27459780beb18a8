package com.calmerio.app;

/**
 * 全局config
 */
public class AppConfig {
}
