// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.controllerinterface.synchroneous;

public class HMCResponse {

    private final byte[] responseData;

    public HMCResponse(byte[] responseData) {
        this.responseData = responseData;
    }

    public byte[] getResponseData() {
        return responseData;
    }
}
