/*
 * Stands in for the OTP view library's completion listener (com.mukesh, not served here): told
 * the entered code once an OtpView holds as many characters as it has items.
 */
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
