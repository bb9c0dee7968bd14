/*
 * Callback receiving a request's result object and an int parameter.
 */
package com.fn;

public interface IRequestCallback {

    void success(Object data, int param);

}
