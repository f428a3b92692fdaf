/*
 * LoadSir state callback whose view is the layout_audit layout, shown when a load service switches
 * to it.
 */
package com.zenriren.dsmerchantplatform.loadcallback;

import com.kingja.loadsir.callback.Callback;
import com.zenriren.dsmerchantplatform.R;

public class AuditCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.layout_audit;
    }
}
