package com.calvidor.app.ui.widget;

/**
 * Receives the index of the page whose selection caused the change.
 */
public interface PageChangeListener {

    /**
     * 活动迁移时的响应函数
     * @param tabId 触发迁移的页标号
     */
    void onPageChange(int tabId);

}
