/*
 * Status values that parsers map from a message body's status string, matched ignoring case.
 */
package com.qualcomm.ltebc.json.base;

public enum MsdcJsonStatus {
    SUCCESS,
    CANNOT_CHANGE,
    NOT_READY,
    REQUEST_VALID,
    REQUEST_INVALID,
    URI_INVALID,
    AVAILABLE_UC,
    AVAILABLE_BC,
    IN_PROGRESS,
    PENDING
}
