package com.gardanex.ingenium.tca68.Activity.Model;

/**
 * The answer of getAwsCredentials: its result holds key and secret.
 */
public class SignUpResponse extends SignUpAfterOtpResponse {
}
