/*
 * Wraps a list of MyCollectBean entries under result, beside the inherited code and message, and
 * the list stays null until set.
 */
package com.elveria.im.server.response;

import java.util.List;

/**
 * 收藏列表
 */
public class GetCollectListResponse extends BaseResponse {
    private List<MyCollectBean> result;

    public List<MyCollectBean> getResult() {
        return result;
    }

    public void setResult(List<MyCollectBean> result) {
        this.result = result;
    }
}
