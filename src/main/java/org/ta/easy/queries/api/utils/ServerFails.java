package org.ta.easy.queries.api.utils;

/**
 * Why a request to the server gave no data.
 */
public enum ServerFails {
    HTTP_TIMEOUT,
    SERVER_ERROR,
    HTTP_OTHER
}
