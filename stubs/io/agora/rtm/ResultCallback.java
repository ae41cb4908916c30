/*
 * Stand-in for Agora's RTM SDK (not served): the answer to an asynchronous call.
 */
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(ErrorInfo errorInfo);
}
