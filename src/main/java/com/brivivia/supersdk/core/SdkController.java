package com.brivivia.supersdk.core;

/**
 * SDK控制器, 由SdkManager持有.
 */
public class SdkController {
}
