/*
 * Getter and setter for one Glide Request, so a caller can swap or read it later.
 */
package com.mivorio.dev468896.app500418;

import com.bumptech.glide.request.Request;

/**
 * Something that keeps one Glide request.
 */
public interface RequestHolder {
    Request getRequest();

    void setRequest(Request request);
}
