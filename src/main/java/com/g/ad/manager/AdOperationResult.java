package com.g.ad.manager;

/**
 * 广告事件执行结果
 */
public enum AdOperationResult {
    /** 没有失败返回成功 */
    SUCCEED,
    
    /** APP package文件不存在 */
    APP_FILE_NOT_EXIST,
    
    /** APP尚未安装 */
    APP_NOT_INSTALL,
    
    /** APP尚未激活 */
    APP_NOT_ACTIVE,
    
    /** H5未下载安装激活 */
    H5_NOT_DOWN_INSTALL_ACTIVE,
    
    /** 重复上报 */
    REPETITION_REPORT,
}
