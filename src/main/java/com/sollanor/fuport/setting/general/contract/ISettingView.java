/*
 * The presenter attaches through setPresenter and reports cache clearing through showClearing.
 */
package com.sollanor.fuport.setting.general.contract;

/**
 * The settings screen as its presenter sees it.
 */
public interface ISettingView {
    void setPresenter(ISettingPresenter presenter);

    void showClearing(boolean clearing);
}
