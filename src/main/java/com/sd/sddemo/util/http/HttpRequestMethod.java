package com.sd.sddemo.util.http;

/**
 * http请求方式
 */

public enum HttpRequestMethod {

    /**
     * Only GET turns request output off; the other three are configured like POST, each sent
     * with its own method.
     */
    HTTP_GET,
    HTTP_POST,
    HTTP_PUT,
    HTTP_DELETE;

}
