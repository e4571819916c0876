package com.dormerex.util;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * HTTP과 관련한 Exception
 * <p>
 * HTTP 요청을 수행하는 부분에서 발생하는 Exception을 위한 {@link RuntimeException}이다. 예외를 일으킨 요청과 응답 객체를
 * 함께 담는다.
 * @see HttpRequest
 * @see HttpResponse
 *
 */
public class HttpException extends RuntimeException {
    private static final long serialVersionUID = 981388953881055512L;
    private final HttpRequest mRequest;
    private final HttpResponse mResponse;

    /**
     * HTTP 요청과 응답객체에 의해서 구성된다.
     *
     * @param request HTTP 요청 객체
     * @param response HTTP 응답 객체
     */
    public HttpException(HttpRequest request, HttpResponse response) {
        // Both message and cause are null here, so getMessage() and getCause() return null.
        this(request, response, null, null);
    }

    /**
     * 모든 정보를 담고 있는 HTTP예외 생성자.
     *
     * @param request HTTP 예외를 발생시킨 원인이 된 요청 객체
     * @param response 응답 객체
     * @param message 메세지
     * @param cause 예외의 원인
     */
    public HttpException(HttpRequest request, HttpResponse response, String message, Throwable cause) {
        // Nothing checks request or response, so either may be null. The getters return these same
        // objects, not copies.
        super(message, cause);
        this.mRequest = request;
        this.mResponse = response;
    }

    /**
     * 원인을 제외한 모든 정보를 담고 있는 HTTP예외 생성자.
     *
     * @param request HTTP 예외의 원인이 된 요청 객체
     * @param response 응답 객체
     * @param message 메세지
     */
    public HttpException(HttpRequest request, HttpResponse response, String message) {
        this(request, response, message, null);
    }

    /**
     * 메세지를 제외한 모든 정보를 담고 있는 HTTP예외 생성자.
     *
     * @param request HTTP 예외의 원인이 된 요청 객체
     * @param response 응답 객체
     * @param cause 예외의 원인
     */
    public HttpException(HttpRequest request, HttpResponse response, Throwable cause) {
        this(request, response, null, cause);
    }

    /**
     * HTTP 예외가 발생한 요청 객체를 반환한다.
     *
     * @return HTTP 요청 객체
     */
    public HttpRequest getRequest() {
        return mRequest;
    }

    /**
     * HTTP 예외가 발생한 응답 객체를 반환한다.
     *
     * @return HTTP 응답 객체
     */
    public HttpResponse getResponse() {
        return mResponse;
    }
}
