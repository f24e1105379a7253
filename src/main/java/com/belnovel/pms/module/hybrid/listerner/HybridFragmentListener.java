/*
 * Two-method callback: canBack reports a boolean, doBackForward performs the step.
 */
package com.belnovel.pms.module.hybrid.listerner;

public interface HybridFragmentListener {
    public boolean canBack();
    public void doBackForward();
}
