package com.draviria.recharge.network;

public interface ResponseHandler {
    void onResponse(String response);
}
