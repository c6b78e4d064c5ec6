/*
 * Names the HTTP verbs; AsyncHttpClient submits only HTTP_GET and HTTP_POST.
 */
package com.dallalin.microbutler.net.http;

/**
 * HTTP协议提交方式分类。
 */
public enum HttpRequestMethod {
	HTTP_GET,
	HTTP_POST,
	HTTP_PUT,
	HTTP_DELETE
}
