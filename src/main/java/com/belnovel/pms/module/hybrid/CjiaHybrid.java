/*
 * Empty activity class; all its behaviour is inherited from BaseCjiaHybridActivity, and the hybrid
 * routes target it.
 */
package com.belnovel.pms.module.hybrid;

import com.belnovel.pms.module.hybrid.base.BaseCjiaHybridActivity;

public class CjiaHybrid extends BaseCjiaHybridActivity {
}
