/*
 * Callback that ModifyNameWin calls with the edited text when the save button is tapped.
 */
package com.norsano.ui.device;

public interface IModifyName {
    /**
     * 点击保存的回调
     *
     * @param result
     */
    abstract public void complementSetting(String result);
}
