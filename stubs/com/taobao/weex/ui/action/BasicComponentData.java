/*
 * Stand-in for the Weex host's data of one component on the page: the ref the host gives it.
 */
package com.taobao.weex.ui.action;

public class BasicComponentData {
    private final String mRef;

    public BasicComponentData(String ref) {
        mRef = ref;
    }

    public String getRef() {
        return mRef;
    }
}
