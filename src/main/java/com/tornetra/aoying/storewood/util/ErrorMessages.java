/*
 * Turns a numeric error code into a user-facing message by mapping it to a string resource and
 * reading that resource's text through the application context. The listed codes fall in groups:
 * 4001 to 4018, 2993 to 2999, 3001 and 3002, plus 4204 and 502. Any value not listed, including
 * gaps such as 4010 and 4012, gets the unknown_error text.
 */
package com.tornetra.aoying.storewood.util;

import android.content.Context;

import com.tornetra.aoying.storewood.R;

public class ErrorMessages {
    public static CharSequence getErrorMessage(Context context, int code) {
        int id;
        switch (code) {
            case 4001:
                id = R.string.body_is_null;
                break;
            case 4002:
                id = R.string.invalid_appKey;
                break;
            case 4003:
                id = R.string.invalid_source;
                break;
            case 4004:
                id = R.string.body_decryption_failed;
                break;
            case 4005:
                id = R.string.aes_key_decryption_failed;
                break;
            case 4006:
                id = R.string.timestamp_conversion_failed;
                break;
            case 4007:
                id = R.string.body_format_is_not_correct;
                break;
            case 4008:
                id = R.string.invalid_timestamp;
                break;
            case 4009:
                id = R.string.no_sms_verification_rights;
                break;
            case 4011:
                id = R.string.has_reached_the_number_of_times_a_day_to_get_verification_code;
                break;
            case 4013:
                id = R.string.template_does_not_exist;
                break;
            case 4014:
                id = R.string.extra_is_null;
                break;
            case 4015:
                id = R.string.verification_code_is_not_correct;
                break;
            case 4016:
                id = R.string.jpush_sms_no_balance;
                break;
            case 4017:
                id = R.string.verification_code_timeout;
                break;
            case 4018:
                id = R.string.repeated_verification;
                break;
            case 2993:
                id = R.string.verification_failure;
                break;
            case 2994:
                id = R.string.local_data_is_incorrect;
                break;
            case 2995:
                id = R.string.data_parsing_error;
                break;
            case 2996:
                id = R.string.no_more_than_one_minutes_two_minutes;
                break;
            case 2997:
                id = R.string.did_not_obtain_the_verification_code;
                break;
            case 2998:
                id = R.string.network_error;
                break;
            case 2999:
                id = R.string.other_errors;
                break;
            case 3001:
                id = R.string.request_timeout;
                break;
            case 3002:
            // 3002 and 4204 share one message, invalid_cell_phone_number.
            case 4204:
                id = R.string.invalid_cell_phone_number;
                break;
            case 502:
                id = R.string.request_error;
                break;
            // Every code not matched above, including 0 and negative values, falls here, so an
            // unmatched code still yields the unknown_error text.
            default:
                id = R.string.unknown_error;
                break;
        }
        // getText returns the resource as a CharSequence and keeps any styling markup it has.
        return context.getApplicationContext()
                      .getText(id);
    }
}
