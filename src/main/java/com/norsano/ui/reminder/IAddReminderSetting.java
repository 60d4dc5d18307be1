package com.norsano.ui.reminder;

/**
 * 添加提醒设置
 */
public interface IAddReminderSetting {
    /**
     * 设置结果返回
     * @param result 返回的结果
     */
    void complementSetting(String result);
}
