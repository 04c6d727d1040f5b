package com.nordavia.ai.lib_config;

/**
 * 配置常量的基类，ConstantValue 继承它。
 */
public class ConfigureParams {
}
