package com.g.account.model;

/**
 * 任务参数
 */
public class ReportParams {
    /** 错误状态 */
    public int errorCode;
    /** 重试次数 */
    public int retryCount;
    /** 描述信息 */
    public String message;
}
