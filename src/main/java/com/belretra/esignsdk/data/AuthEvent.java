package com.belretra.esignsdk.data;

/**
 * The business result the page reported.
 */
public class AuthEvent {
    /**
     * The string exactly as the page sent it. It is null until setResult is called.
     */
    public String result;

    public void setResult(String result) {
        this.result = result;
    }
}
