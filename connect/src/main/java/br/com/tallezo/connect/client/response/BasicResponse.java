package br.com.tallezo.connect.client.response;

import org.springframework.http.HttpStatus;

/**
 * Status and body of a request made by RequestBuilder.
 */
public class BasicResponse<T> {

    private HttpStatus status;

    private T content;

    public BasicResponse<T> withStatus(HttpStatus status) {
        this.status = status;
        return this;
    }

    public BasicResponse<T> withContent(T content) {
        this.content = content;
        return this;
    }

    public T getContent() {
        return content;
    }

    /**
     * NO_CONTENT is what RequestBuilder answers for a request that never reached the server, so
     * it does not count as success.
     */
    public boolean isSuccess() {
        return status != null && status.is2xxSuccessful() && status != HttpStatus.NO_CONTENT;
    }
}
