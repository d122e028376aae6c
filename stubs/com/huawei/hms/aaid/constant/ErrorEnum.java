// Stand-in for the push SDK's error list: every constant the plug-in names, each with its own
// external code (numbered here, not the SDK's).
package com.huawei.hms.aaid.constant;

import com.huawei.hms.common.ApiException;

public enum ErrorEnum {
    SUCCESS(0),
    ERROR_NO_NETWORK(9001),
    ERROR_NO_TOKEN(9002),
    ERROR_NO_TOKENSIGN(9003),
    ERROR_TOKENSIGN_VALID(9004),
    ERROR_TOKEN_DECRYPT(9005),
    ERROR_NO_RIGHT(9006),
    ERROR_NOT_ALLOW_CROSS_APPLY(9007),
    ERROR_INVALID_PARAMETERS(9008),
    ERROR_MULTISENDER_NO_RIGHT(9009),
    ERROR_ARGUMENTS_INVALID(9010),
    ERROR_TOPIC_EXCEED(9011),
    ERROR_TOPIC_SEND(9012),
    ERROR_PUSH_SERVER(9013),
    ERROR_BUILD_CONTENT_ERROR(9014),
    ERROR_STORAGE_LOCATION_EMPTY(9015),
    ERROR_FETCH_DOMAIN_FAILED(9016),
    ERROR_GET_3RD_PARTY_TOKEN_FAILED(9017),
    ERROR_DELETE_3RD_PARTY_TOKEN_FAILED(9018),
    ERROR_INTERNAL_ERROR(9019);

    private final int externalCode;

    ErrorEnum(int externalCode) {
        this.externalCode = externalCode;
    }

    public int getExternalCode() {
        return externalCode;
    }

    public ApiException toApiException() {
        return new ApiException(externalCode, name());
    }
}
