// Stand-in for the Alicom captcha4 slider, which the registry does not serve: only the members this app calls.
package com.alicom.gtcaptcha4;

import java.util.Map;

/**
 * Display settings of the slider; the stand-in shows no slider, so they are kept and not used.
 */
public class AlicomCaptcha4Config {
    private AlicomCaptcha4Config() {
    }

    public static class Builder {
        public Builder setParams(Map<String, Object> params) {
            return this;
        }

        public AlicomCaptcha4Config build() {
            return new AlicomCaptcha4Config();
        }
    }
}
