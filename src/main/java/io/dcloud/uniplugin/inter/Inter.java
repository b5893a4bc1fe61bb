/*
 * A no-argument callback that BaseNfcUtils passes to MainHandlerUtils.backMian.
 */
package io.dcloud.uniplugin.inter;

/**
 * 回调
 */
public interface Inter {
    void back();
}
