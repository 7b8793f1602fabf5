package com.g.ad.manager;

/**
 * 广告信息的属性类
 */
public abstract class AdEntity {
    
}
