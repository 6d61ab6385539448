/*
 * Callbacks reporting start, integer progress, success and error of an operation.
 */
package com.elveria.im.server;

public interface UpdateProgressListener {

    void start();

    void update(int progress);

    void success();

    void error();
}
